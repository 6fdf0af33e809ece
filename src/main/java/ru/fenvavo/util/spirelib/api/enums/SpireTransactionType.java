package ru.fenvavo.util.spirelib.api.enums;

/**
 * Transaction type as the two-digit EMV transaction type written into the terminal messages.
 */
public enum SpireTransactionType {
    UNKNOWN("00"),
    PAYMENT("00"),
    REFUND("20"),
    REVERSAL("20");

    private final String code;

    SpireTransactionType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
