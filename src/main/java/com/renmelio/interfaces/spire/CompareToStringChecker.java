/*
 * Tests whether one string sorts at or after another, ignoring case. The result is false if either
 * string is null.
 */
package com.renmelio.interfaces.spire;

public class CompareToStringChecker {

    public boolean checkCurrentValueAboveMinValue(final String currentValue, final String minValue){
        if(currentValue == null || minValue == null){
            return false;
        } else {
            return currentValue.compareToIgnoreCase(minValue) >= 0;
        }
    }
}
