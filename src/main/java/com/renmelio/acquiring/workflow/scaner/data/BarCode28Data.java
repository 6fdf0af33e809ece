/*
 * Holds seven string fields of a scanned bar code: an operation type code, a personal account
 * number, month, year, an invoice number, an amount and a digit code. All are kept as text, so
 * month, year and amount are never parsed or range-checked here. Each setter simply overwrites its
 * field, and any field that is never set stays null, so a partly filled object is possible.
 */
package com.renmelio.acquiring.workflow.scaner.data;

public class BarCode28Data {

    private String operationTypeCode;
    private String numberPersonalAccount;
    private String month;
    private String year;
    private String numberInvoices;
    private String amount;
    private String digitCode;

    public String getOperationTypeCode() {
        return operationTypeCode;
    }

    public void setOperationTypeCode(String operationTypeCode) {
        this.operationTypeCode = operationTypeCode;
    }

    public String getNumberPersonalAccount() {
        return numberPersonalAccount;
    }

    public void setNumberPersonalAccount(String numberPersonalAccount) {
        this.numberPersonalAccount = numberPersonalAccount;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getNumberInvoices() {
        return numberInvoices;
    }

    public void setNumberInvoices(String numberInvoices) {
        this.numberInvoices = numberInvoices;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDigitCode() {
        return digitCode;
    }

    public void setDigitCode(String digitCode) {
        this.digitCode = digitCode;
    }
}
