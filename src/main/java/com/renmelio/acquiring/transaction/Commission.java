/*
 * Computes a surcharge such that sum plus surcharge, reduced by the percentage, gives back sum. It
 * then adds the surcharge's integer part and the text after its point to string amounts.
 */
package com.renmelio.acquiring.transaction;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Commission {

    /**
     * percent is a fraction. For example, (1000, 0.02) gives 1000/98*100-1000 = 20.408…, which
     * rounds half-up to 20.41.
     */
    public static double getCommission(double sum, double percent) {
        double commission = sum / (100 - percent * 100) * 100 - sum;
        BigDecimal bigDecimal = new BigDecimal(commission).setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();

    }
    private static double getRubCommission(double commission){
        BigDecimal bigDecimal = new BigDecimal(commission).setScale(0,RoundingMode.DOWN);
        return bigDecimal.doubleValue();
    }
    private static String getCopCommission(String commission)
    {
        int index = commission.indexOf(".");
        return commission.substring(index+1);
    }
    /**
     * Example: ("50", "20.41") adds 41 to give "91". Without a point, indexOf returns -1 and the
     * whole string is added.
     */
    public static String getFinalCop(String sum,String commission)
    {
        int result = Integer.parseInt(sum)+Integer.parseInt(getCopCommission(commission));
        return String.valueOf(result);
    }
    /**
     * Truncates toward zero: ("1000", 20.41) gives "1020".
     */
    public static String getFinalRub(String sum,double commission)
    {
        int result = Integer.parseInt(sum)+(int)getRubCommission(commission);
        return String.valueOf(result);
    }

}
