/*
 * Reversal modes, each carrying the short string code that getCode returns.
 */
package com.renmelio.acquiring.enums;

public enum AutoReversalType {
    UNKNOWN(""),
    MAIN("0"),
    TERMINAL("1");

    private String code;

    AutoReversalType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
