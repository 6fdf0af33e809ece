/*
 * Text watcher that formats a field as a grouped phone number such as "123 456-78-90". On each
 * edit it strips spaces and hyphens, inserts the separators again, writes the result back and
 * moves the cursor to the end. lastValue holds the text it last wrote, so the nested
 * afterTextChanged call triggered by setText sees the same string and stops.
 */
package com.renmelio.acquiring.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneWatcher implements TextWatcher {

    private EditText edtField;

    private String lastValue="";

    private int phoneLength;

    public PhoneWatcher(EditText edtField, int phoneLength){
        this.edtField=edtField;
        this.phoneLength=phoneLength;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String stringToCompare = s.toString();
        // Text of 14 or more characters is left as typed. For example, "123 456-78-90" is 13
        // characters, and typing one more digit gives 14, which is not reformatted.
        if ( stringToCompare.length() < 14) {
            if (!lastValue.equals(stringToCompare)) {
                stringToCompare = s.toString().replaceAll("\\s+", "");
                stringToCompare = stringToCompare.replaceAll("-", "");
                int len = stringToCompare.length();
                String outString = new String();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // Separators go into the growing string at fixed positions: a space after
                        // 3 digits, a hyphen at index 7 and a hyphen at index 10. "1234567890"
                        // becomes "123 4567890", then "123 456-7890", then "123 456-78-90". Each
                        // separator needs the digit count to be above its index, so "123456"
                        // becomes only "123 456".
                        if(i == 3 ) {
                            stringToCompare = stringToCompare.substring(0, 3) + " " + stringToCompare.substring(3,stringToCompare.length());
                        }
                        if(i == 6) {
                            stringToCompare = stringToCompare.substring(0, 7) + "-" + stringToCompare.substring(7,stringToCompare.length());
                        }
                        if(i == 8) {
                            stringToCompare = stringToCompare.substring(0, 10) + "-" + stringToCompare.substring(10,stringToCompare.length());
                        }
                    }
                    outString = stringToCompare;
                }
                // An emptied field gives an empty string, which is also remembered as lastValue.
                lastValue = outString;
                edtField.setText(outString);
                edtField.setSelection(outString.length());
            }
        }
    }
}
