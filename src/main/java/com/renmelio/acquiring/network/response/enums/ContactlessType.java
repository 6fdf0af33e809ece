/*
 * Enumerates contactless types by string code, each carrying emv and msd flags that are read after
 * getByCode resolves the code.
 */
package com.renmelio.acquiring.network.response.enums;

public enum ContactlessType {
        /**
         * UNKNOWN carries emv true and msd false, so an unmatched code such as "NFC" resolves to a
         * type that reports isEmv true and isMsd false.
         */
        UNKNOWN("", true, false),
        MAGNETIC("MAGNETIC", false, true),
        CHIP("CHIP", true, false),
        MAGNETIC_AND_CHIP("MAGNETIC/CHIP", true, true);

    private final String code;
    private final boolean emv;
    private final boolean msd;

    ContactlessType(String code, boolean emv, boolean msd) {
        this.code = code;
        this.emv = emv;
        this.msd = msd;
    }

    public String getCode() {
        return code;
    }

    public boolean isEmv() {
        return emv;
    }

    public boolean isMsd() {
        return msd;
    }

    public static ContactlessType getByCode(String code) {
        for (ContactlessType contactlessType : values()) {
            if (contactlessType.getCode().equals(code)) {
                return contactlessType;
            }
        }

        return UNKNOWN;
    }
}
