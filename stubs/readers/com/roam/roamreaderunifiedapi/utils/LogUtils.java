// Stand-in for the card-reader SDK's log helper.
package com.roam.roamreaderunifiedapi.utils;

import android.util.Log;

public class LogUtils {
    public static void write(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
