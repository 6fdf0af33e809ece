/*
 * Prepares a fraction input field: for a positive digit count it caps the field length at that
 * count and pre-fills it with zeros, so 2 gives a two-character limit and "00"; zero or less
 * leaves the field untouched.
 */
package com.renmelio.acquiring.payment.mobile;

import android.text.InputFilter;
import android.widget.EditText;

public class ExponentaCop {

    public void appendExponent(EditText view, int fractionDigits) {
        if (fractionDigits > 0) {
            String nullChars = "";
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(fractionDigits);
            view.setFilters(FilterArray);
            for(int i = 0; i < fractionDigits; i++) {
                nullChars = nullChars + "0";
            }
            view.setText(nullChars);
        }
    }

}
