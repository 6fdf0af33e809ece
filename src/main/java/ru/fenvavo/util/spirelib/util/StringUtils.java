/*
 * Returns the text before the first end-of-text match, minus its first character. When nothing
 * precedes that match, substring(1) throws StringIndexOutOfBoundsException.
 */
package ru.fenvavo.util.spirelib.util;

import android.support.annotation.NonNull;

import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;

public class StringUtils {

    @NonNull
    public static String cutCheckCharacters(String response) {
        String dataToValidate = response.split(SpireSpecialSymbolCode.END_OF_TEXT_REGEXP)[0];
        dataToValidate = dataToValidate.substring(1);
        return dataToValidate;
    }
}
