/*
 * Assembles the receipt data for a mobile payment as a string map and saves merchant and terminal
 * details to preferences. Response values fill the map first; caller input, when present, then
 * overrides the amount and location and adds the operation code.
 */
package com.renmelio.acquiring.payment.mobile;

import android.content.SharedPreferences;

import com.renmelio.acquiring.network.response.MobilePaymentResponse;
import com.renmelio.acquiring.payment.mobile.data.InputDataCheck;

import java.util.HashMap;

public class BuildDataCheck {
    public HashMap<String, String> createMap(MobilePaymentResponse mpr, InputDataCheck inputDataCheck, SharedPreferences.Editor ed) {
        HashMap<String, String> dataCheck = new HashMap<String, String>();
        dataCheck.put("summ", mpr.getAmount());
        dataCheck.put("RRN", mpr.getRrn());
        dataCheck.put("TransGeoLocation", mpr.getTransactionGeoLocation());
        dataCheck.put("TransServerTime", mpr.getTransactionServerTime());
        dataCheck.put("ResultCode", mpr.getResultCode());
        dataCheck.put("HostResultCode", mpr.getHostResultCode());
        dataCheck.put("MerchantPhone", mpr.getMerchantPhone());
        dataCheck.put("MerchantWeb", mpr.getMerchantWeb());
        dataCheck.put("MerchantID", mpr.getMerchantId());
        dataCheck.put("TerminalName", mpr.getTerminalName());
        dataCheck.put("TerminalID", mpr.getTerminalId());
        dataCheck.put("AuthCode", mpr.getAuthCode());

        // Overwrites the response's summ and TransGeoLocation, so the caller's amount and location
        // win over the server values.
        if (inputDataCheck != null) {
            dataCheck.put("summ", inputDataCheck.getAmount());
            dataCheck.put("TransGeoLocation", inputDataCheck.getGeoCoordinates());
            dataCheck.put("operation", Integer.toString(inputDataCheck.getOperation()));
        }

        // These keys go only to the editor; MerchantAddress and both merchant names are not in the
        // returned map.
        ed.putString("MerchantAddress", mpr.getMerchantAddress());
        ed.putString("MerchantPhone", mpr.getMerchantPhone());
        ed.putString("MerchantWeb", mpr.getMerchantWeb());
        ed.putString("TerminalID", mpr.getTerminalId());
        ed.putString("TerminalName", mpr.getTerminalName());
        ed.putString("MerchantJName", mpr.getMerchantJName());
        ed.putString("MerchantName", mpr.getMerchantName());

        // commit writes synchronously before the map is returned.
        ed.commit();

        return dataCheck;
    }
}
