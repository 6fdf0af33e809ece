/*
 * Checks reader responses. validate compares the XOR check character of the text between the first
 * character and the first ETX with the single character that follows that ETX. checkConsistency
 * and checkIfACKIsFirst inspect only STX, ETX and ACK positions.
 */
package ru.fenvavo.util.spirelib.validation;

import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.util.CheckCharacterCalculator;

public class SpireResponseValidator {

    private static final int MINIMAL_CORRECT_LENGTH = 4;

    public boolean validate(String response) {
        // The ETX byte code widens to an int, so indexOf searches for that character. If ETX is
        // absent or at position 0, validate returns false.
        int indexOfETX = response.indexOf(SpireSpecialSymbolCode.ETX.getCode());
        String[] splitedResponse = new String[2];
        boolean result = false;

        if (indexOfETX > 0) {
            splitedResponse[0] = response.substring(0, indexOfETX);
        } else {
            return result;
        }

        if (indexOfETX < response.length()) {
            splitedResponse[1] = response.substring(indexOfETX + 1);
        } else {
            return result;
        }

        // substring(1) skips the leading frame character. For STX A B ETX x, the value covers A
        // and B seeded with ETX and must equal x.
        byte calculatedLRC = CheckCharacterCalculator.calculateCheckCharacter(splitedResponse[0].substring(1));
        char lastChar = splitedResponse[0].charAt(splitedResponse[0].length() - 1);
        if (lastChar == SpireSpecialSymbolCode.ETX.getCharCode()) {
            if (calculatedLRC == SpireSpecialSymbolCode.ETX.getCharCode()) {
                result = true;
            } else {
                result = false;
            }

        } else if ((splitedResponse.length > 1) && (splitedResponse[1].length() == 1)
                && (calculatedLRC == splitedResponse[1].charAt(0))) {
            result = true;
        }
        return result;
    }

    public boolean checkConsistency(String data) {
        if (data == null || data.length() < MINIMAL_CORRECT_LENGTH) {
            return false;
        }
        if (data.charAt(0) != SpireSpecialSymbolCode.STX.getCharCode()) {
            return false;
        }
        if (!data.contains(String.valueOf(SpireSpecialSymbolCode.ETX.getCharCode()))) {
            return false;
        }
        // Counts ETX characters by the length lost when they are removed. The method returns false
        // only when exactly one ETX ends the string, so STX A B ETX C gives true.
        int etxAmount = data.length() - data.replace(String.valueOf(SpireSpecialSymbolCode.ETX.getCharCode()), "").length();
        char lastSymbol = data.charAt(data.length() - 1);
        return etxAmount != 1 || lastSymbol != SpireSpecialSymbolCode.ETX.getCharCode();
    }

    public boolean checkIfACKIsFirst(String data) {
        if (data == null || data.length() == 0) {
            return false;
        }
        return data.charAt(0) == SpireSpecialSymbolCode.ACK.getCharCode();
    }
}
