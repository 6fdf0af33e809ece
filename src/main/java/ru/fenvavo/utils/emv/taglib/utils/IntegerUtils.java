/*
 * Formats an int as lowercase hex with at least two digits, and int2HexZeroPad then adds one
 * leading zero when the digit count is odd, so 0x123 becomes "0123".
 */
package ru.fenvavo.utils.emv.taglib.utils;

public class IntegerUtils {

    public static String int2Hex(int i) {
        String s = Integer.toHexString(i);
        if (s.length() < 2) {
            s = "0" + s;
        }
        return s;
    }

    public static String int2HexZeroPad(int i) {
        String s = int2Hex(i);
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        return s;
    }
}
