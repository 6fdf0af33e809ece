/*
 * Decodes hex two digits at a time into characters, so "4142" gives "AB"; null gives an empty
 * string.
 */
package com.renmelio.util;

public class HexUtil {

public static String hexToAscii(String hex) {
    StringBuilder sb = new StringBuilder("");

    if (hex != null) {
        for (int i = 0; i < hex.length(); i += 2) {
            String str = hex.substring(i, i + 2);
            sb.append((char) Integer.parseInt(str, 16));
        }
    }

    return sb.toString();
}
}
