/*
 * Tests whether a PAN's first eight digits fall in the inclusive range 22000000 to 22049999.
 */
package com.renmelio.util.pan;

public class NumberCardBin {

    public static boolean isCardMir(String pan) {
        boolean result = false;

        Integer intBoolean = 0;

        try
        {
            // A null PAN, one shorter than eight characters, or non-digits throws here. intBoolean
            // then stays 0 and the result is false. For example "2200123412341234" parses to
            // 22001234, which gives true.
            intBoolean = Integer.parseInt(pan.substring(0, 8));
        }catch (Exception ex)
        {

        }

        if(intBoolean != null && intBoolean >= 22000000 && intBoolean <= 22049999) { //Выделить в константы
            result = true;
        }

        return result;
    }
}
