/*
 * Supplies fallback strings for terminal capabilities, the three TACs, and DF07 to DF09. Each
 * getter that takes an argument returns it unchanged unless it is null or empty, in which case it
 * returns the built-in constant. The DF getters always return their constant.
 */
package com.renmelio.interfaces.roam.tlv;

public class InitializationDefaultValue {

    private static final String defaultTc = "E0F8C8";
    private static final String defaultTacDefault = "FC50808800";
    private static final String defaultTacDenial = "0000000000";
    private static final String defaultTacOnline = "FC50808800";
    private static final String defaultDf07 = "00000000";
    private static final String defaultDf08 = "00";
    private static final String defaultDf09 = "00";


    /**
     * For example, null or "" yields the default constant, while any other string, even
     * whitespace, is passed through without checks.
     */
    public static String getDefaultTerminalCapabilities(String tlv) {
        if (tlv == null || "".equals(tlv)) {
            return defaultTc;
        } else {
            return tlv;
        }
    }

    public static String getDefaultTacDefault(String tlv) {
        if (tlv == null || "".equals(tlv)) {
            return defaultTacDefault;
        } else {
            return tlv;
        }
    }

    public static String getDefaultTacDenial(String tlv) {
        if (tlv == null || "".equals(tlv)) {
            return defaultTacDenial;
        } else {
            return tlv;
        }
    }
    public static String getDefaultTacOnline(String tlv) {
        if (tlv == null || "".equals(tlv)) {
            return defaultTacOnline;
        } else {
            return tlv;
        }
    }
    public static String getDefaultDf07() {
        return defaultDf07;
    }
    public static String getDefaultDf08() {
        return defaultDf08;
    }
    public static String getDefaultDf09() {
        return defaultDf09;
    }
}
