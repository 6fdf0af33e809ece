/*
 * Text watcher that formats an amount into groups of three digits from the right, separated by
 * spaces, so "1234567" becomes "1 234 567". It removes whitespace, parses the digits as a Long and
 * rebuilds the text from right to left. It then writes the text back and puts the cursor at the
 * end. Comparing with lastValue stops the nested pass that setText triggers.
 */
package com.renmelio.acquiring.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.renmelio.log.terminal.CustomLog;

public class SummaWatcher implements TextWatcher {

    EditText edtField;
    private String lastValue="";
    public static final String TAG = "SummaWatcher";
    public SummaWatcher(EditText edtField) {
        this.edtField = edtField;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String toString = s.toString();
        String stringToCompare;
        CustomLog.d(TAG, "SummaWatcher() afterTextChanged() lastValue = " + lastValue);
        CustomLog.d(TAG, "SummaWatcher() afterTextChanged() toString = " + toString);
        // Text of 16 or more characters is left unformatted.
        if ( toString.length() < 16) {
            CustomLog.d(TAG, "SummaWatcher() afterTextChanged() yes , toString < lastValue");
            if (!lastValue.equals(toString)) {
                CustomLog.d(TAG, "SummaWatcher() afterTextChanged() lastValue != toString");
                stringToCompare = s.toString().replaceAll("\\s+", "");// убрать пробелы
                CustomLog.d(TAG, "SummaWatcher() afterTextChanged() after replacement = " + stringToCompare);
                int len = stringToCompare.length();
                if (len > 0) {
                    // Parsing drops leading zeros, so "007" becomes "7". A non-digit character
                    // makes parseLong throw NumberFormatException, which this method does not
                    // catch.
                    Long pan = Long.parseLong(stringToCompare);
                    stringToCompare = pan.toString();
                    len = stringToCompare.length();
                }
                CustomLog.d(TAG, "SummaWatcher() afterTextChanged() lenght = " + len);
                String outString = new String();
                if (len > 0) {
                    // Digits are added to the front one at a time, starting from the last. After
                    // the digit at offset 3, 6, 9, 12 or 15 from the right, a space goes in after
                    // the new first character. Example for "1234": "4", "34", "234", "1234", then
                    // "1 234".
                    for (int i = 0; i < len - 0; i++) {
                        outString = stringToCompare.substring(len - i - 0 - 1, len - i - 0) + outString;
                        if (i == 3 || i == 6 || i == 9 || i == 12 || i == 15) {
                            outString = outString.substring(0, 1) + " " +
                                    outString.substring(1, outString.length());
                        }
                    }
                    CustomLog.d(TAG, "SummaWatcher() afterTextChanged() after for loop = outString = " + outString);
                }
                lastValue = outString;
                edtField.setText(outString);
                edtField.setSelection(outString.length());
                CustomLog.d(TAG, "SummaWatcher() afterTextChanged() has left the building");
            }
        }
    }

}
