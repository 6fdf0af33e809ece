/*
 * Maps integer response values from the terminal to enum values, with UNKNOWN for any code outside
 * 0 to 6.
 */
package ru.fenvavo.util.spirelib.data.enums;

public enum SpireResponseValue {
    UNKNOWN(-1),
    REQUEST_SUCCESSFULLY_PROCESSED(0),
    FAILED_TO_PROCESS_REQUEST(1),
    REQUIRE_SUPPLEMENTARY_INFORMATION(2),
    ABORT_OPERATION(3),
    REQUIRE_SUPPLEMENTARY_MAC_GENERATION(4),
    REQUIRE_SUPPLEMENTARY_MAC_VERIFICATION(5),
    KEY_UPDATE_VERIFICATION_FAILED(6);

    private final int code;

    SpireResponseValue(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order; -1 matches UNKNOWN's own code, and a code such as 7
     * falls through to the same UNKNOWN result.
     */
    public static SpireResponseValue getByCode(int code) {
        for (SpireResponseValue result : SpireResponseValue.values()) {
            if (result.getCode() == code) {
                return result;
            }
        }
        return UNKNOWN;
    }
}
