/*
 * Supplies an Android InputFilter that lets text in only when every inserted character is a digit.
 */
package com.renmelio.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DigitFilterUtil {
    /** Фильтр входного символа в экран ввода портового Номера телефона */
    public static InputFilter getFilterPhone() {
        return new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // One non-digit rejects the whole inserted chunk, so pasting "12a" inserts
                    // nothing; returning null keeps the input unchanged.
                    if (!Character.isDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    public static final int panLength = 4;
}
