/*
 * Maps integer secure-mode codes 1 to 3 from the terminal to enum values.
 */
package ru.fenvavo.util.spirelib.data.enums;

public enum SpireSecureMode {
    UNKNOWN(-1),
    DUKPT(1),
    DUKPT_MODE2(2),
    MASTER_KEY_SESSION_KEY(3),;

    private final int code;

    SpireSecureMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any other code, including 0 and -1, yields UNKNOWN.
     */
    public static SpireSecureMode getByCode(int code) {
        for (SpireSecureMode result : SpireSecureMode.values()) {
            if (result.getCode() == code) {
                return result;
            }
        }
        return UNKNOWN;
    }
}
