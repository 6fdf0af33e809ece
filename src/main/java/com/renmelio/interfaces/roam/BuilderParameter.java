/*
 * Holds an optional snapshot of transaction data and merges its non-null values into an EMV
 * parameter table. addAdditionalDataInformationRoam must be called first; it builds a fresh
 * AdditionalDataInformationRoam from the given map. addParameters then copies each non-null value
 * into the caller's table under the same Parameter key, overwriting existing entries. If no
 * snapshot was added, the table is left untouched.
 */
package com.renmelio.interfaces.roam;

import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.EnumMap;
import java.util.Map;

public class BuilderParameter {
    /**
     * Stays null until addAdditionalDataInformationRoam is called; addParameters treats null as
     * the signal to skip merging.
     */
    private AdditionalDataInformationRoam additionalDataInformationRoam;

    {
        this.additionalDataInformationRoam = null;
    }

    /**
     * Replaces any previously stored snapshot rather than combining with it.
     */
    public void addAdditionalDataInformationRoam(EnumMap<Parameter, Object> roamObj) {
        this.additionalDataInformationRoam = new AdditionalDataInformationRoam();
        this.additionalDataInformationRoam.buildData(roamObj);
    }

    /**
     * Mutates and returns the same map instance it receives, so callers may ignore the return
     * value. If a snapshot exists and the table is null, the first put of a non-null value throws
     * NullPointerException.
     */
    public Map<Parameter, Object> addParameters(Map<Parameter, Object> emvParameterTable) {
        if (this.additionalDataInformationRoam != null) {
            emvParameterTable = appendData(emvParameterTable);
        }
        return emvParameterTable;
    }

    /**
     * Null values are skipped, so they never erase an entry already in the table. For example, if
     * the table holds a TransactionDate and the snapshot's date is null, the table keeps its date,
     * while a non-null AmountAuthorizedNumeric overwrites the existing amount.
     */
    private Map<Parameter, Object> appendData(Map<Parameter, Object> emvParameterTable) {
        if (this.additionalDataInformationRoam.getAmountAuthorizedNumeric() != null) {
            emvParameterTable.put(Parameter.AmountAuthorizedNumeric, this.additionalDataInformationRoam.getAmountAuthorizedNumeric());
        }
        if (this.additionalDataInformationRoam.getTransactionCurrencyCode() != null) {
            emvParameterTable.put(Parameter.TransactionCurrencyCode, this.additionalDataInformationRoam.getTransactionCurrencyCode());
        }
        if (this.additionalDataInformationRoam.getTransactionDate() != null) {
            emvParameterTable.put(Parameter.TransactionDate, this.additionalDataInformationRoam.getTransactionDate());
        }
        if (this.additionalDataInformationRoam.getTransactionType() != null) {
            emvParameterTable.put(Parameter.TransactionType, this.additionalDataInformationRoam.getTransactionType());
        }
        if (this.additionalDataInformationRoam.getTransactionCurrencyExponent() != null) {
            emvParameterTable.put(Parameter.TransactionCurrencyExponent, this.additionalDataInformationRoam.getTransactionCurrencyExponent());
        }
        if (this.additionalDataInformationRoam.getTerminalCountryCode() != null) {
            emvParameterTable.put(Parameter.TerminalCountryCode, this.additionalDataInformationRoam.getTerminalCountryCode());
        }
        if (this.additionalDataInformationRoam.getTerminalCapabilities() != null) {
            emvParameterTable.put(Parameter.TerminalCapabilities, this.additionalDataInformationRoam.getTerminalCapabilities());
        }
        if (this.additionalDataInformationRoam.getAdditionalTerminalCapabilities() != null) {
            emvParameterTable.put(Parameter.AdditionalTerminalCapabilities, this.additionalDataInformationRoam.getAdditionalTerminalCapabilities());
        }
        if (this.additionalDataInformationRoam.getAmountOtherNumeric() != null) {
            emvParameterTable.put(Parameter.AmountOtherNumeric, this.additionalDataInformationRoam.getAmountOtherNumeric());
        }

        return emvParameterTable;
    }
}
