package ru.fenvavo.util.spirelib.api.enums;

/**
 * Issuer decision passed to the terminal after going online.
 */
public enum SpireIccIssuerResponse {
    APPROVED("0"),
    DECLINED("1");

    private final String code;

    SpireIccIssuerResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
