/*
 * Enumerates app id types by string code; getByCode matches the code exactly and falls back to
 * UNKNOWN.
 */
package com.renmelio.acquiring.network.response.enums;

public enum AppIdType {
    UNKNOWN(""),
    CONTACT("0"),
    CONTACTLESS("1");

    private final String code;

    AppIdType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * A null or unmatched code, such as "2", returns UNKNOWN.
     */
    public static AppIdType getByCode(String code) {
        for (AppIdType appIdType : values()) {
            if (appIdType.getCode().equals(code)) {
                return appIdType;
            }
        }

        return UNKNOWN;
    }
}
