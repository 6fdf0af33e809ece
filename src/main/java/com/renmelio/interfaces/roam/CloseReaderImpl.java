/*
 * Runnable that finishes a reader session after its data has been injected through the setters,
 * which must all be called before run. Each run increments the message and transaction counters in
 * Login. With genAc2 set, it hands the transaction info and reversal flag to the controller.
 * Otherwise it either sends a reversal through the Reader activity or, for result code "11",
 * starts the result screen; it then stops the device and closes the activity with result 105.
 */
package com.renmelio.interfaces.roam;

import android.app.Activity;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.interfaces.Controller;
import com.renmelio.interfaces.check.ManagerStartActivity;

import java.util.HashMap;

public class CloseReaderImpl implements Runnable {
    private Activity activity;
    private Controller controller;

    private boolean isReversal = false;
    private HashMap<String, String> trInfo = null;
    private HashMap<String, String> mapReversal = null;
    private boolean genAc2 = false;
    private String resultCode;

    @Override
    public void run() {
        Login.incMsgNum();
        Login.incTransNum();
        // Without both a controller and an activity nothing else happens, although the counters
        // have already been incremented.
        if (controller != null && activity != null) {
            if (!genAc2) {
                // Reversal takes priority, so the result screen is not started even when
                // resultCode is "11". The activity must be a Reader here or the cast throws
                // ClassCastException.
                if (isReversal) {
                    ((Reader) activity).sendReverseRequest(mapReversal, true, AutoReversalType.MAIN);
                } else if ("11".equals(resultCode)) {
                    new ManagerStartActivity(activity).startResult(trInfo);
                }
                // Stopping the device and finishing the activity happen on every non-GenAC2 path,
                // whichever branch above ran.
                controller.stopDevice();
                activity.setResult(105);
                activity.finish();
            } else {
                controller.setGenAC2(trInfo, isReversal);
            }
        }
    }

    public void setDataReversal(boolean reversal) {
        this.isReversal = reversal;
    }

    public void setDataGenAc2(boolean flag) {
        this.genAc2 = flag;
    }

    public void setDataInfo(HashMap<String, String> map) {
        this.trInfo = map;
    }

    public void setDataActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDataController(Controller controller) {
        this.controller = controller;
    }

    public void setDataInfoReversal(HashMap<String, String> mapReversal) {
        this.mapReversal = mapReversal;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
