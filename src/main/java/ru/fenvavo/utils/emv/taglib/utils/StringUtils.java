/*
 * Converts between byte arrays and hex strings in several variants, and reads a whole stream into
 * uppercase hex. bytesToHex builds on byteToHex, and hexInputStreamToString chains readFully into
 * bytesToHex.
 */
package ru.fenvavo.utils.emv.taglib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {
    public static String bytesToHex(byte[] bytes) {
        StringBuffer resultStr = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // byteToHex yields lowercase digits, so each pair is uppercased here and the output
            // matches toHexString.
            resultStr.append(byteToHex(bytes[i]).toUpperCase());
        }
        return resultStr.toString();
    }

    public static String hexInputStreamToString(InputStream is) {
        String answer = null;
        byte[] bytes = null;
        try {
            bytes = readFully(is);
        } catch (Exception e) {
        }
        // answer stays null when reading throws, because the catch leaves bytes null.
        if (bytes != null)
            answer = bytesToHex(bytes);
        return answer;
    }

    public static byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];

        for (int i = 0; i < len; i+=2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        }
        return bytes;
    }

    public static String byteToHex(byte b) {
        char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        // The shift works on the sign-extended int, so the 0x0f mask is what keeps a negative byte
        // such as -1 at "ff".
        char[] array = { hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f] };
        return new String(array);
    }

    public static byte[] parseHexStr2Byte(String hexStr) {
        byte result[] = new byte[hexStr.length() >> 1];
        // j is recomputed from the already incremented i, so pair i starts at char 2*i; a trailing
        // odd char is ignored because result holds only length/2 bytes.
        for (int i = 0, j = 0; i < result.length; i++, j = i << 1) {
            result[i] = (byte) Integer.parseInt(hexStr.substring(j, j + 2), 16);
        }
        return result;
    }

    private static final String ucHexToChar = "0123456789ABCDEF";

    public static String toHexString(byte b[]) {
        int pos = 0;
        char[] c = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            c[pos++] = ucHexToChar.charAt((b[i] & 0xFF) >> 4);
            c[pos++] = ucHexToChar.charAt(b[i] & 0x0F);
        }
        return new String(c);
    }

    private static byte[] readFully(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int readNum = 0; (readNum = is.read(buf)) != -1;) {
            baos.write(buf, 0, readNum);
        }
        return baos.toByteArray();
    }
    public static char toHexChar(int i)
    {
        // 48 and 97 are the codes of '0' and 'a', so 11 maps to 97+1, which is 'b'; values above
        // 15 run on past 'f'.
        if(0 <= i && i <= 9)
            return (char)(48 + i);
        else
            return (char)((97 + i) - 10);
    }

}
