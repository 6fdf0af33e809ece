// Stand-in for the reader SDK's log helper used by VPosBluetooth_VER2: writes to logcat.
package com.gardazo.xpos;

import android.util.Log;

class VPosLog {
    private static final String TAG = "VPos";

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void trace(String message) {
        Log.v(TAG, message);
    }
}
