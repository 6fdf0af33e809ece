/*
 * Enumerates CVM types keyed by a string code, which getByCode resolves back to a constant.
 */
package com.renmelio.acquiring.network.response.enums;

public enum CVMType {
    UNKNOWN(""),
    PIN("PIN"),
    PIN_SIGN("PIN/SIGN"),
        SIGN("SIGN"),
        PINBYPASS("PINBYPASS"),
        PIN_PINBYPASS("PIN/PINBYPASS"),;

    private final String code;

    CVMType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matching is exact and case-sensitive over the whole string: "PIN/SIGN" gives PIN_SIGN, while
     * "pin" or null gives UNKNOWN.
     */
    public static CVMType getByCode(String code) {
        for (CVMType cvmType : values()) {
            if (cvmType.getCode().equals(code)) {
                return cvmType;
            }
        }

        return UNKNOWN;
    }
}
