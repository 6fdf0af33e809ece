/*
 * Narrows a parameter list to the params of one barcode screen. It uses two fixed name lists: the
 * bcp_1_ names for the first screen and the bcp_2_ names for the second.
 */
package com.renmelio.acquiring.workflow.scaner.manager;

import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.workflow.scaner.data.ScreenCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControlScreenData {

    private static final List<String> groupFirstScreen = Arrays.asList(
            "bcp_1_region",
            "bcp_1_city",
            "bcp_1_recipient",
            "bcp_1_check_digit"
    );

    private static final List<String> groupSecondScreen = Arrays.asList(
            "bcp_2_payment_type",
            "bcp_2_account",
            "bcp_2_date",
            "bcp_2_number",
            "bcp_2_amount",
            "bcp_2_check_digit"
    );

    /**
     * Returns a new list, in the original order, holding only the params that match the screen.
     * For a screen other than FIRST or SECOND the result is empty, and a null or empty input is
     * returned as is.
     */
    public static List<Param> getBlockScreenData(ScreenCode screen, List<Param> params){
        if(params != null && params.size() >= 1){
            List<Param> paramsNew = new ArrayList<>();
            for (Param p : params) {
                if (reconciliationItem(screen, p)) {
                    paramsNew.add(p);
                }
            }
            return paramsNew;
        }
        return params;
    }

    /**
     * True only when the param name is in the name group of the given screen.
     */
    private static boolean reconciliationItem(ScreenCode screen, Param p){
        boolean noEnable = false;
        if(screen == ScreenCode.FIRST){
            if(groupFirstScreen.contains(p.getName())){
                noEnable = true;
            }
        } else if(screen == ScreenCode.SECOND){
            if(groupSecondScreen.contains(p.getName())){
                noEnable = true;
            }
        }
        return noEnable;
    }

}
