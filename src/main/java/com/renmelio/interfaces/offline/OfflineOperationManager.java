/*
 * Completes an offline card operation by filling the transaction map with result fields and
 * opening the Mannual activity with that map and the amount from the calling activity. It sets
 * Config.emvResultString to approved and tags the map as offline. It picks the host and result
 * codes from the decline data, the given result code or the TVR, in that order. The caller must be
 * a Reader instance, because the rouble and kopeck amounts are read through a cast.
 */
package com.renmelio.interfaces.offline;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.core.Config;
import com.renmelio.interfaces.util.EmvProcessAnalyzer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OfflineOperationManager {

    public static void complete(Activity activity, HashMap<String, String> map, String appId, String appLabel, String dataResultCode, String tvr, EmvProcessAnalyzer.DeclineData declineData) {
        Config.emvResultString = "approved";
        Intent data = new Intent(activity, Mannual.class);
        if (appId != null)
            map.put("AppId", appId);
        if (appLabel != null)
            map.put("AppLabel", appLabel);
        map.put("OfflineOperation", "true");
        if (declineData != null) {
            map.put("HostResultCode", declineData.getResultCode());
            map.put("ResultCode", declineData.isDecline() == true ? null : "00");
            Log.d("RSB_OFFLINE_BUILD", "12");
        } else if (dataResultCode != null && dataResultCode.equals("00") || EmvProcessAnalyzer.isTvrDeclined(tvr)) {
            map.put("HostResultCode", "Z1");
            map.put("ResultCode", null);
            Log.d("RSB_OFFLINE_BUILD", "13");
        } else {
            map.put("HostResultCode", "Y1");
            map.put("ResultCode", "00");
            Log.d("RSB_OFFLINE_BUILD", "14");
        }
        map.put("TerminalID", null);
        map.put("TerminalCode", "22");
        String transServerTime = "";
        try {
            // Stamps the device's local time; if formatting fails, an empty string is stored.
            transServerTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
        } catch (Exception e) {
        }
        map.put("TransServerTime", transServerTime);

        data.putExtra("com.renmelio.acquiring.activity.Mannual.map", map);

        data.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader) activity).summRub);

        data.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader) activity).summCop);

        activity.startActivityForResult(data, 1);
    }
}
