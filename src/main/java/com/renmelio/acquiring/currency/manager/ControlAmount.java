/*
 * Checks an entered amount against a maximum, and formats that maximum with a fixed number of
 * minor-unit digits.
 */
package com.renmelio.acquiring.currency.manager;

public class ControlAmount {

    public boolean getAccessAmount(String amountOne, String amountTwo, long constMax) {
        
        boolean access = false;
        long valueAmount = 0; // сумма, вводимая пользователем
        
        if ( (amountTwo != null) && !"".equals(amountTwo) && (amountTwo.length() > 0) ) {
            
            // The two parts are joined as text before parsing, so "12" and "34" give 1234.
            // Non-digit or empty input makes Long.valueOf throw NumberFormatException.
            valueAmount = Long.valueOf(amountOne + amountTwo);
        } else {
        
            valueAmount = Long.valueOf(amountOne);
        }
        
        if (valueAmount <= constMax)
            access = true;
        
        return access;
    }
    
    public String getConstMaxCurrency(long constMax, int cents) {
        
        String constMaxCurrency = "";
        
        if (cents > 0) {
            
            // With constMax 150000 and cents 2 this gives 1500 and the result "1500.00". The
            // fractional digits are always zeros.
            long number = constMax / (long) Math.pow(10, cents);
            
            constMaxCurrency = number + "." + getExpCurrency(cents);
        } else {
            
            constMaxCurrency = constMax + "";
        }
        
        return constMaxCurrency;
    }

    private String getExpCurrency(int cents) {
        
        String nulls = "";
        for (int i = 0; i < cents; i++) {
            nulls += "0";
        }
        
        return nulls;
    }
}
