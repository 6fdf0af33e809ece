/*
 * Wraps android.util.Log for the debug, error, verbose and info levels. Each method writes the
 * message only while BaseAppUtils reports the "isPublish" flag as false, so all four go silent
 * when that flag is set.
 */
package com.renmelio.log.terminal;

import android.util.Log;

import com.renmelio.acquiring.BaseAppUtils;

public class CustomLog {
    public static void d(String tag, String msg) {
        if (!BaseAppUtils.getBoolValue("isPublish")) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!BaseAppUtils.getBoolValue("isPublish")) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (!BaseAppUtils.getBoolValue("isPublish")) {
            Log.v(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (!BaseAppUtils.getBoolValue("isPublish")) {
            Log.i(tag, msg);
        }
    }
}
