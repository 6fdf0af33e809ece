/*
 * Times the gap between a start call (flag 0) and a stop call (flag 1) to managerPinByPass, and
 * getMessage returns an error text when that gap exceeds the limit set by typeTimeOut; until
 * typeTimeOut runs, the limit is zero.
 */
package com.renmelio.util;

import android.content.Context;

import com.renmelio.acquiring.R;
import com.renmelio.log.terminal.CustomLog;

public class PinByPass {

    private long prevDateFormat, currentDateFormat, difference = 0;
    private long timeoutNfc = 30000;
    private long timeoutOld = 55000;
    private long timeout = 0;

    public PinByPass() {
    }

    public long managerPinByPass(int flg) {
        switch (flg) {
            case 0:
                prevDateFormat = createNewDate();
                break;

            case 1:
                // A stop with no pending start keeps the previous difference; clearing the start
                // makes a repeated stop do nothing.
                if (prevDateFormat != 0) {
                    currentDateFormat = createNewDate();
                    difference = currentDateFormat - prevDateFormat;
                    prevDateFormat = 0;
                }
                break;
        }
        CustomLog.d("difference", String.valueOf(difference));
        return difference;
    }

    private long createNewDate() {
        return System.currentTimeMillis();
    }

    public String getMessage(Context context) {
        // For example, a 40000 ms gap exceeds the 30000 ms NFC limit but not the 55000 ms one.
        if (difference > timeout) {
            String errorText = context.getString(R.string.timeout_error_transaction);
            return errorText;
        }
        return null;
    }

    public long typeTimeOut(boolean NFCFormat) {

        timeout = 0;
        if (NFCFormat) timeout = timeoutNfc;
        else timeout = timeoutOld;

return timeout;
    }
}
