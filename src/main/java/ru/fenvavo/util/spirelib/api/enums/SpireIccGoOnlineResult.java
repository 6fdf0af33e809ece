package ru.fenvavo.util.spirelib.api.enums;

/**
 * Whether the host could be reached for a chip or contactless authorisation.
 */
public enum SpireIccGoOnlineResult {
    AUTHORIZATION_SUCCESS("0"),
    UNABLE_TO_GO_ONLINE("1");

    private final String code;

    SpireIccGoOnlineResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
