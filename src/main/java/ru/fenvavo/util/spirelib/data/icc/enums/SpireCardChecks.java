/*
 * Maps an integer card-check code to a constant, with UNKNOWN for codes that match nothing.
 */
package ru.fenvavo.util.spirelib.data.icc.enums;

public enum SpireCardChecks {

    UNKNOWN(-1),
    NO_CHECKS_REQUIRED(0),
    SIGNATURE_CHECK_REQUIRED(1);

    private final int code;

    SpireCardChecks(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * A linear scan over values(); for example 1 gives SIGNATURE_CHECK_REQUIRED, while 5 matches
     * nothing and returns UNKNOWN, just as -1 does by matching UNKNOWN itself.
     */
    public static SpireCardChecks getByCode(int code) {
        for (SpireCardChecks currentResult : values()) {
            if (currentResult.getCode() == code) {
                return currentResult;
            }
        }
        return SpireCardChecks.UNKNOWN;
    }

}
