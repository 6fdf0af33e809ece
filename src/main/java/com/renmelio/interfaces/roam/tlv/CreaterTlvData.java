/*
 * Builds a tag-length-value string whose length is the byte count of a hex value, written in hex
 * and padded to an even number of digits.
 */
package com.renmelio.interfaces.roam.tlv;

public class CreaterTlvData {

    public String create(String tag, String value) {
        String tlv = null;
        // For value "E0F8C8" (six characters) the length is 3, hex "3", padded to "03", giving tag
        // + "03E0F8C8". Values shorter than two characters yield null.
        if (value != null && value.length() > 1) {
            tlv = tag + appendZero(Integer.toHexString(value.length() / 2)) + value;
        }
        return tlv;
    }

    private String appendZero(String length) {
        if (length != null && length.length() > 0 && length.length() % 2 == 1) {
            return "0" + length;
        } else {
            return length;
        }
    }
}
