/*
 * Maps an integer transaction-result code to a constant, with UNKNOWN for codes that match
 * nothing.
 */
package ru.fenvavo.util.spirelib.data.icc.enums;

public enum SpireTransactionResult {

    UNKNOWN(-1),
    APPROVED(0),
    DECLINED(1),
    APPROVED_AFTER_REFERRAL(2),
    DECLINED_AFTER_REFERRAL(3);

    private final int code;

    SpireTransactionResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans values() for an equal code; for example 2 gives APPROVED_AFTER_REFERRAL, while 4 or -7
     * fall through to UNKNOWN.
     */
    public static SpireTransactionResult getByCode(int code) {
        for (SpireTransactionResult currentResult : values()) {
            if (currentResult.getCode() == code) {
                return currentResult;
            }
        }
        return SpireTransactionResult.UNKNOWN;
    }

}
