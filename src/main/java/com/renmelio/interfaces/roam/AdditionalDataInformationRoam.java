/*
 * Captures nine EMV transaction and terminal values from a Parameter-keyed EnumMap and exposes
 * each one through a getter. buildData must run before the getters return anything; until then,
 * and for any key absent from the map, a getter returns null. BuilderParameter reads these getters
 * to decide which entries to copy into a parameter table.
 */
package com.renmelio.interfaces.roam;

import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.EnumMap;

public class AdditionalDataInformationRoam {
    /**
     * Values are kept as Object because the map's values are untyped; nothing here converts or
     * validates them.
     */
    private Object amountAuthorizedNumeric;
    private Object transactionCurrencyCode;
    private Object transactionDate;
    private Object transactionType;
    private Object transactionCurrencyExponent;
    private Object terminalCountryCode;
    private Object terminalCapabilities;
    private Object additionalTerminalCapabilities;
    private Object amountOtherNumeric;

    /**
     * Overwrites all nine fields on every call, so a second call with a map lacking a key resets
     * that field to null. Keys other than these nine are ignored.
     */
    public void buildData(EnumMap<Parameter, Object> mapObj) {
        this.amountAuthorizedNumeric = mapObj.get(Parameter.AmountAuthorizedNumeric);
        this.transactionCurrencyCode = mapObj.get(Parameter.TransactionCurrencyCode);
        this.transactionDate = mapObj.get(Parameter.TransactionDate);
        this.transactionType = mapObj.get(Parameter.TransactionType);
        this.transactionCurrencyExponent = mapObj.get(Parameter.TransactionCurrencyExponent);
        this.terminalCountryCode = mapObj.get(Parameter.TerminalCountryCode);
        this.terminalCapabilities = mapObj.get(Parameter.TerminalCapabilities);
        this.additionalTerminalCapabilities = mapObj.get(Parameter.AdditionalTerminalCapabilities);
        this.amountOtherNumeric = mapObj.get(Parameter.AmountOtherNumeric);
    }

    public Object getAmountAuthorizedNumeric() {
        return amountAuthorizedNumeric;
    }

    public Object getTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    public Object getTransactionDate() {
        return transactionDate;
    }

    public Object getTransactionType() {
        return transactionType;
    }

    public Object getTransactionCurrencyExponent() {
        return transactionCurrencyExponent;
    }

    public Object getTerminalCountryCode() {
        return terminalCountryCode;
    }

    public Object getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public Object getAdditionalTerminalCapabilities() {
        return additionalTerminalCapabilities;
    }

    public Object getAmountOtherNumeric() {
        return amountOtherNumeric;
    }
}
