/*
 * Holds four string parts of a scanned bar code: regionCode, cityCode, recipientCode and
 * digitCode. Values are stored as given, and nothing here checks their length, their characters or
 * the digit code.
 */
package com.renmelio.acquiring.workflow.scaner.data;

public class BarCode12Data {

    private String regionCode;
    private String cityCode;
    private String recipientCode;
    private String digitCode;

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getRecipientCode() {
        return recipientCode;
    }

    public void setRecipientCode(String recipientCode) {
        this.recipientCode = recipientCode;
    }

    public String getDigitCode() {
        return digitCode;
    }

    public void setDigitCode(String digitCode) {
        this.digitCode = digitCode;
    }
}
