/*
 * Builds a display line as upper-case hex: the text, then space padding, the currency's letter
 * code, a space and the amount, encoded through DecodeCp866ToHex. It also supplies a fixed hex run
 * of spaces.
 */
package com.renmelio.interfaces.util;

import java.io.UnsupportedEncodingException;

public class BuilderHexText {
    public String createText(String text, String currency_code, String amount) {
        String result = null;
        DecodeCp866ToHex method = new DecodeCp866ToHex();
        String data = "";
        data = text + appendZero(16, currency_code.length(), amount.length()) + getCurrencyName(currency_code) + " " + amount;
        try {
            result = method.stringToHex(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // result stays null only when the Cp1251 charset is unavailable and the exception above
        // was swallowed.
        if (result != null) {
            result = result.toUpperCase();
        }

        return result;
    }

    public String createSpaceHexArray() {
        String str = "";
        // Each "20" is the hex of one space, so 84 spaces give 168 hex characters.
        for (int i = 0; i < 84; i++) {
            str += "20";
        }
        return str;
    }


    private String appendZero(int total, int currency_code_length, int amount_length) {
        // Width is measured from the numeric code's length, not the letter code's: code "0643" and
        // amount "10.00" give 16-1-4-5 = 6 spaces. A negative delta adds none.
        int delta = total - 1 - currency_code_length - amount_length;
        String result = "";
        for (int i = 0; i < delta; i++) {
            result += " ";
        }
        return result;
    }

    private String getCurrencyName(String currency_code) {
        String result = null;

        // Codes are ISO 4217 numeric codes with a leading zero. Any other code returns null, which
        // the concatenation in createText writes as the text "null".
        if (currency_code == null) {
            return "RUB";
        } else if (currency_code.equals("0643")) {
            result = "RUB";
        } else if (currency_code.equals("0840")) {
            result = "USD";
        } else if (currency_code.equals("0978")) {
            result = "EUR";
        } else if (currency_code.equals("0974")) {
            result = "BYR";
        } else if (currency_code.equals("0496")) {
            result = "MNT";
        } else if (currency_code.equals("0398")) {
            result = "KZT";
        } else if (currency_code.equals("0981")) {
            result = "GEL";
        } else if (currency_code.equals("0933")) {
            result = "BYN";
        }
        return result;
    }
}
