/*
 * Converts between barcode amounts written as plain digits and amounts shown with a decimal point.
 */
package com.renmelio.acquiring.workflow.scaner.manager;

public class UtilPointAmount {

    /**
     * E.g. "0012345" with fractNum 2 becomes "123.45"; the input comes back unchanged when it is
     * null, when fractNum is null or not above zero, or when the string is no longer than
     * fractNum.
     */
    public static String addPointInSumm(String valueOut, Integer fractNum){
        if(valueOut != null && fractNum != null && fractNum > 0 && valueOut.length() > fractNum){
            int len = valueOut.length();
            String value1 = valueOut.substring(0, len - fractNum);
            String value2 = valueOut.substring(len - fractNum , len);
            return UtilPointAmount.roundIntNumber(value1) + "." + value2;
        }
        return valueOut;
    }

    public static String clearPointInSumm(String value) {
        return value!=null ? value.replace(".", "") : value;
    }

    /**
     * Drops leading zeros through parseInt; text that is not an int, or is too large for one, is
     * returned as is.
     */
    public static String roundIntNumber(String value){
        try {
            int i = Integer.parseInt(value);
            return i + "";

        } catch(Exception e){
            return value;
        }
    }

}
