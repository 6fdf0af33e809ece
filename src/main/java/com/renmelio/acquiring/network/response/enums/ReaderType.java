/*
 * Enumerates reader types by numeric string code, resolved by getByCode with UNKNOWN ("0") as the
 * fallback.
 */
package com.renmelio.acquiring.network.response.enums;

public enum ReaderType {
    UNKNOWN("0"),
    DEFTUN("1"),
    SINGULAR("2"),
    CCT_RED("4"),
    ROAM_DATA("5"),
    RP350N("6"),
    WISE_PAD("7"),
    ROAM_PAD("8"),
    QPOS("9"),
    ICMP("10"),
    SPIRE("11"),
    ROAM_PAD_NFC("13");

    private final String code;

    ReaderType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Codes are not contiguous: "3" and "12" have no constant and resolve to UNKNOWN just like
     * "0", and " 5" with a space does not match.
     */
    public static ReaderType getByCode(String code) {
        for (ReaderType readerType : values()) {
            if (readerType.getCode().equals(code)) {
                return readerType;
            }
        }

        return UNKNOWN;
    }
}
