package ru.fenvavo.util.spirelib.api.enums;

/**
 * Host result of a swiped transaction, sent back to the terminal.
 */
public enum SpireSwipedTransactionResult {
    APPROVED("0"),
    DECLINED("1"),
    CANCELLED("2");

    private final String code;

    SpireSwipedTransactionResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
