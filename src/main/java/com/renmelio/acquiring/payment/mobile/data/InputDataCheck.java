/*
 * Holds amount, geoCoordinates, tramounttime, gmt and an int operation code as plain properties.
 * tramounttime and gmt have setters but no getters in this class. Nothing is validated or
 * converted, so amount and coordinates stay strings exactly as given.
 */
package com.renmelio.acquiring.payment.mobile.data;

public class InputDataCheck {

    private String amount;
    private String geoCoordinates;
    private String tramounttime;
    private String gmt;
    private int operation;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGeoCoordinates() {
        return geoCoordinates;
    }

    public void setGeoCoordinates(String geoCoordinates) {
        this.geoCoordinates = geoCoordinates;
    }

    public void setTramounttime(String tramounttime) {
        this.tramounttime = tramounttime;
    }

    public void setGmt(String gmt) {
        this.gmt = gmt;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
