/*
 * Maps an integer completion-action code to a constant, with UNKNOWN for codes that match nothing.
 */
package ru.fenvavo.util.spirelib.data.icc.enums;

public enum SpireCompletionAction {

    UNKNOWN(-1),
    NO_REQUIRES(0),
    ADVICE_REQUIRED(1),
    REVERSAL_REQUIRED(2),
    CAPTURE_REQUIRED(4),
    /**
     * Its code 6 equals 2 plus 4, the two codes above.
     */
    REVERSAL_AND_CAPTURE_REQUIRED(6);

    private final int code;

    SpireCompletionAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Matches whole codes only: 6 gives REVERSAL_AND_CAPTURE_REQUIRED, but 3 or 5 match no
     * constant and return UNKNOWN.
     */
    public static SpireCompletionAction getByCode(int code) {
        for (SpireCompletionAction currentResult : values()) {
            if (currentResult.getCode() == code) {
                return currentResult;
            }
        }
        return SpireCompletionAction.UNKNOWN;
    }

}
