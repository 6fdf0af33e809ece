/*
 * Static helpers for personal-account payments: they clean up input, trim currency codes, make
 * random codes and build the input receipt data.
 */
package com.renmelio.acquiring.payment.mobile;

import com.renmelio.acquiring.payment.mobile.data.InputDataCheck;

public class UtilPersonalAccount {

    public static String clearNumberPhone(String stringNumber) {
        // Removes all whitespace and hyphens, so "12 34-56" becomes "123456".
        return stringNumber.replaceAll("\\s+","").replaceAll("-","");
    }

    public static String getCurrencyCode(String currencyCode) {
        // A four-character code loses its first character, so "0978" becomes "978"; any other
        // length is returned as is.
        if (currencyCode.length() == 4) {
            return currencyCode.substring(1, currencyCode.length());
        } else {
            return  currencyCode;
        }
    }

    public static String randomAlphaNumeric(int number) {
        StringBuilder builder = new StringBuilder();
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Emits that many characters drawn from upper-case letters and digits, and 0 gives an
        // empty string.
        while (number-- != 0) {
            int character = (int)(Math.random()*characters.length());
            builder.append(characters.charAt(character));
        }
        return builder.toString();
    }

    public static InputDataCheck createInputDataCheck (String amount,String geo, String date, String number, int operation) {
        InputDataCheck inputDataCheck = new InputDataCheck();
        inputDataCheck.setAmount(amount);
        inputDataCheck.setGeoCoordinates(geo);
        inputDataCheck.setTramounttime(date);
        inputDataCheck.setGmt(number);
        inputDataCheck.setOperation(operation);
        return  inputDataCheck;
    }

}
