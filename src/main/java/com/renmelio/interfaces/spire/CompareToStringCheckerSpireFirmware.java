/*
 * Checks a firmware version string by comparing its last three characters, ignoring case, against
 * a fixed minimum. Strings shorter than three characters fail.
 */
package com.renmelio.interfaces.spire;

public class CompareToStringCheckerSpireFirmware extends CompareToStringChecker{

    private String constMinValue ="69J";

    public boolean checkCurrentValueAboveMinValue(final String currentValue){
        if(currentValue == null || currentValue.isEmpty() || currentValue.length() < 3){
            return false;
        } else {
            // For example, "ABC70A" gives "70A", which sorts after "69J" because '7' > '6', so the
            // result is true.
            return super.checkCurrentValueAboveMinValue(currentValue.substring(currentValue.length() - 3, currentValue.length()),constMinValue);
        }
    }
}
