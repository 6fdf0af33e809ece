/*
 * Collects error records into one growing string. buildError joins four fields with hyphens,
 * writing the text "null" for any missing field, and appends the result as one item.
 */
package com.renmelio.log.error;

public class ErrorLogHandler {

    private String error = "";

    public void buildError(String codeTransaction, String date, String time, String punycode) {
        if (codeTransaction == null) { codeTransaction = "null"; }
        if (date == null ) { date = "null"; }
        if (time == null ) { time = "null"; }
        if (punycode == null ) { punycode = "null"; }
        String errorNew = codeTransaction + "-" + date + "-" + time + "-" + punycode;
        if (errorNew.equals("")) {errorNew = null;}
        if (errorNew != null) {
            addErrorItem(errorNew);
        }
    }

    public void addErrorItem(String error) {
        // Each item ends with ";", so two calls give "A-B-C-D;E-F-G-H;".
        this.error += error + ";";
    }

    public String getAllError() {
        return error;
    }

}
