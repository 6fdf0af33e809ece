/*
 * Wraps android.util.Log so that each level writes only while the static debug flag is true. The
 * flag starts true and is shared by every caller, so setDebug(false) silences all logging through
 * this class at once.
 */
package ru.fenvavo.utils.network.log;

import android.util.Log;

public class CustomLog {

    public static boolean debug = true;

    public static void d(String TAG, String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void e(String TAG, String message) {
        if (debug) {
            Log.e(TAG, message);
        }
    }

    public static void v(String TAG, String message) {
        if (debug) {
            Log.v(TAG, message);
        }
    }

    public static void i(String TAG, String message) {
        if (debug) {
            Log.i(TAG, message);
        }
    }

    public static void w(String TAG, String message) {
        if (debug) {
            Log.w(TAG, message);
        }
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
