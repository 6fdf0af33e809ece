/*
 * Converts strings to lower-case hex over their Cp1251 bytes and back, two hex characters per
 * byte.
 */
package com.renmelio.interfaces.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class DecodeCp866ToHex {
    public String stringToHex(String message) throws UnsupportedEncodingException {
        byte[] bytes = message.getBytes("Cp1251");
        return asHex(bytes);
    }

    /**
     * Each byte fills two slots of hexChars: the first digit at 2j and the low nibble at 2j+1.
     */
    private String asHex(byte buf[]) {
        char[] hexChars = new char[buf.length * 2];
        char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
        for (int j = 0; j < buf.length; j++) {
            int v =     (buf[j] & 0xf0) >>> 4;
            if (buf[j] < 0) v--;
            hexChars[j * 2] = HEX_ARRAY[v];
            // The mask keeps only the low four bits, so negative bytes still index 0–15.
            v = buf[j] & 0x0F;
            hexChars[j * 2 + 1] = HEX_ARRAY[v];
        }
        return new String(hexChars);
    }

    public String hexToString(String txtInHex) {
        // Input needs an even length, and each pair must be 00–ff.
        // Bytes are decoded with the Cp1251 charset.
        byte[] txtInByte = new byte[txtInHex.length() / 2];
        int j = 0;
        for (int i = 0; i < txtInHex.length(); i += 2) {
            // Each two-character slice is parsed in base 16 and narrowed to a byte, so "e0" (224)
            // is stored as -32.
            txtInByte[j++] = (byte) Integer.parseInt(txtInHex.substring(i, i + 2), 16);
        }
        return new String(txtInByte, Charset.forName("Cp1251"));
    }
}
