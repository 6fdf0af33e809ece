/*
 * Helpers around the private "demopref" shared preferences file, plus a lookup in a transaction
 * list. Each save overload writes its own set of string keys and calls commit, which writes
 * synchronously, so the values are persisted when the call returns. Keys that an overload does not
 * write keep their earlier values. searchTr finds a transaction by its number, and also by its
 * operation day when a day is given.
 */
package com.renmelio.acquiring.vitrina;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmelio.acquiring.data.Transaction;

import java.util.ArrayList;

public class TransactionUtil {
    /**
     * Returns the index of the first entry whose transNum equals numberOp and, when operDayNum is
     * not null, whose operDayNum also matches. Returns -1 for a null or empty list, or when
     * nothing matches. numberOp must not be null, because equals is called on it. Example: with
     * numbers ["5","5"] and days ["1","2"], searching for "5" and day "2" returns 1.
     */
    public static int searchTr(ArrayList<Transaction> result, String numberOp, String operDayNum) {
        int index = -1;
        if (result != null && result.size() > 0) {
            for (int k = 0; k < result.size(); k++) {
                if (numberOp.equals(result.get(k).getTransNum())) {
                    if (operDayNum != null) {
                        if (operDayNum.equals(result.get(k).getOperDayNum()))
                            return k;
                    } else
                        return k;
                }
            }
        }
        return index;
    }

    public static void saveDataInWorldPrefs(Context context, String resultCode, String resultStr, String hostResultCode, String hostResultDesc, String resultData) {
        SharedPreferences sPref = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("result_code", resultCode);
        ed.putString("result_str", resultStr);
        ed.putString("host_result_code", hostResultCode);
        ed.putString("host_result_desc", hostResultDesc);
        ed.putString("result_data", resultData);
        // The boolean that commit returns is ignored, so a failed write does not reach the caller.
        ed.commit();
    }

    public static void saveDataInWorldPrefs(Context context, String resultData) {
        SharedPreferences sPref = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("result_data", resultData);
        ed.commit();
    }


    public static void saveDataInWorldPrefs(Context context, String resultCode, String resultStr, String hostResultCode, String hostResultDesc) {
        SharedPreferences sPref = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("result_code", resultCode);
        ed.putString("result_str", resultStr);
        ed.putString("host_result_code", hostResultCode);
        ed.putString("host_result_desc", hostResultDesc);
        ed.commit();
    }

    public static void saveStatusTransactionSuccess(Context context) {
        SharedPreferences sPref = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        // The value "ok" under the key demostring records that the transaction succeeded.
        ed.putString("demostring", "ok");
        ed.commit();
    }

}
