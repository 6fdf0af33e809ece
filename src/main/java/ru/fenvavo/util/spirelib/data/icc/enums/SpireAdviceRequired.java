/*
 * Maps an integer advice flag to one of two constants and back.
 */
package ru.fenvavo.util.spirelib.data.icc.enums;

public enum SpireAdviceRequired {

    REQUIRED(1),
    NOT_REQUIRED(0);

    private final int code;

    SpireAdviceRequired(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only 1 gives REQUIRED; every other value, such as 0, 2 or -1, falls through to NOT_REQUIRED,
     * so there is no unknown result.
     */
    public static SpireAdviceRequired getByCode(int code) {
        switch (code) {
            case 1:
                return SpireAdviceRequired.REQUIRED;
            case 0:
            default:
                return SpireAdviceRequired.NOT_REQUIRED;
        }
    }

}
