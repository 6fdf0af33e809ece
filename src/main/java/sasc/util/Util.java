package sasc.util;

import ru.fenvavo.utils.emv.taglib.utils.StringUtils;

public class Util {

    /**
     * Big-endian value of the bytes.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * bitPos runs from 1 (0x01) to 8 (0x80).
     */
    public static boolean isBitSet(byte b, int bitPos) {
        return (b & (1 << (bitPos - 1))) != 0;
    }

    public static byte[] fromHexString(String hex) {
        return StringUtils.hexStringToByteArray(hex);
    }

    /**
     * The bytes as text, with every byte outside printable ASCII shown as '.'; null for null.
     */
    public static String getSafePrintChars(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder chars = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            chars.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
        }
        return chars.toString();
    }
}
