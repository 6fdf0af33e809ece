/*
 * Compares the last four characters of two card numbers. It returns true when they match, when
 * either number is null, or when taking the suffix throws, as happens for a number shorter than
 * four characters.
 */
package com.renmelio.interfaces.roam.validating;

public class ValidatingPan {
    public static boolean validate(String pan1, String pan2) {
        boolean result = true;

        try {
            if ((pan1 != null) && (pan2 != null)) {
                String tmp1 = pan1.subSequence((pan1.length() - 4), pan1.length()).toString();
                String tmp2 = pan2.subSequence((pan2.length() - 4), pan2.length()).toString();

                result = tmp1.equals(tmp2);
            }
        } catch (Exception ex) {
        }

        return result;
    }
}
