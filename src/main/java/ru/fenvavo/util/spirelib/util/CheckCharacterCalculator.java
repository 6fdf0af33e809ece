/*
 * Computes an XOR check character over a string's bytes in the platform default charset. It is
 * seeded with the ETX code, so the result equals the XOR of the text followed by ETX.
 */
package ru.fenvavo.util.spirelib.util;

import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;

public class CheckCharacterCalculator {

    public static byte calculateCheckCharacter(String str) {
        byte res = SpireSpecialSymbolCode.ETX.getCode();

        byte[] strAsBytes = str.getBytes();
        for (byte b : strAsBytes) {
            res = (byte) (res ^ b);
        }

        return res;
    }

}
