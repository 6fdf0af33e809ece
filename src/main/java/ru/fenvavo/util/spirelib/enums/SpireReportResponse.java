package ru.fenvavo.util.spirelib.enums;

/**
 * Answer the application gives to a status report.
 */
public enum SpireReportResponse {
    ACCEPT("0");

    private final String code;

    SpireReportResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
