/*
 * Maps integer fallback codes to constants; getByCode never returns null.
 */
package ru.fenvavo.util.spirelib.data.swiped.enums;

public enum SpireICCFallbackMark {

    UNKNOWN(-1),
    NO_FALLBACK(0),
    FALLBACK(1);    // Фалбек с ICC карт, проведенный по стриму

    private final int code;

    SpireICCFallbackMark(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans every constant in declaration order, so getByCode(1) gives FALLBACK, while -1 or an
     * unlisted code such as 7 gives UNKNOWN.
     */
    public static SpireICCFallbackMark getByCode(int value) {
        for (SpireICCFallbackMark iccFallbackMark : values()) {
            if (iccFallbackMark.getCode() == value) {
                return iccFallbackMark;
            }
        }
        return UNKNOWN;
    }
}
