package ru.fenvavo.util.spirelib.enums;

/**
 * Card entry the terminal offers when a transaction starts.
 */
public enum SpireProcessType {
    CONTACTLESS_FAIL_FORWARD_TO_ICC_OR_SWIPED("0");

    private final String code;

    SpireProcessType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
