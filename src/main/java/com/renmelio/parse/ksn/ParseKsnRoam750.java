/*
 * Helpers for a hex-encoded reader response. A regex finds the segment from the last "0200" marker
 * to the next "DF8223". getKsnEmv decodes the hex between those markers as characters, and
 * getTlvComplete returns whatever follows the match. Both re-run the same search on their own, so
 * they share no state. The class also has hex/ASCII converters and a Java-serialization helper.
 */
package com.renmelio.parse.ksn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseKsnRoam750 {

    public static String convertHexToString(String hex) {

        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        // Reads the string two hex digits at a time and ignores a trailing odd digit, so "41424"
        // becomes "AB".
        for (int i = 0; i < hex.length() - 1; i += 2) {
            String output = hex.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);

            temp.append(decimal);
        }
        return sb.toString();
    }

    public static String asciiToHex(String string) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            // toHexString does not pad, so a character below 0x10 gives one digit ('\n' gives
            // "a"). Such output does not round-trip through convertHexToString.
            result.append(Integer.toHexString(string.charAt(i)));
        }
        return result.toString();
    }

    public static String getKsnEmv(String hexAnswer) {
        int[] arr = regularFunc(hexAnswer);
        // Adding 4 skips the four characters of the "0200" marker. The offsets are computed before
        // the -1 check but used only after it.
        int startIndexKSN = arr[0] + 4;

        // Subtracting 6 drops the trailing "DF8223". For "xx02003132DF8223", start is 2 and end is
        // 16, so substring(6, 10) is "3132", which decodes to "12".
        int finishIndexKSN = arr[1] - 6;

        String result;

        if (arr[0] != -1 && arr[1] != -1) {
            result = hexAnswer.substring(startIndexKSN, finishIndexKSN);
            result = convertHexToString(result);
        } else {
            return null;
        }
        return new String(result).trim();
    }

    public static String getTlvComplete(String hexAnswer) {
        int[] arr = regularFunc(hexAnswer);
        // When nothing matched, arr[1] is -1 and finishIdex is 1, which is the sentinel tested
        // below. Otherwise two more characters after "DF8223" are skipped before the tail is
        // returned.
        int finishIdex = arr[1] + 2;
        return (finishIdex != 1) ? hexAnswer.substring(finishIdex) : null;
    }

    private static int[] regularFunc(String hexAnswer) {
        int[] arr = {-1, -1};
        // The negative lookahead keeps only a "0200" that has no later "0200" after it. The lazy
        // group then stops at the first "DF8223" after that marker.
        String patternString = "0200(?!.*0200)(.+?)DF8223";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(hexAnswer);

        if (matcher.find()) {
            arr[0] = matcher.start();
            arr[1] = matcher.end();
        }
        return arr;
    }

    /**
     * Serializes obj with standard Java serialization. An object that is not Serializable throws
     * NotSerializableException. The finally block closes both streams on success or failure.
     */
    public static byte[] toByteArrayObject(Object obj) throws IOException {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream out = null;
        try {
            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            out.flush();
            return bos.toByteArray();
        } finally {
            if (out != null) { out.close(); }
            if (bos != null) { bos.close(); }
        }
    }
}
