/*
 * Maps a system requirement to one of the PinPadVerificationManager strategies and returns that
 * strategy's result for the given PAC flag. The boolean is the same value CVMManagementUtil
 * receives as isCVMReaderFlag, under another name here.
 */
package com.renmelio.util.card.management.pinpad;

import com.renmelio.util.card.management.CVMManagementResult;
import com.renmelio.util.card.management.ReaderCVMManager;
import com.renmelio.util.card.management.SystemCVMRequirement;

public class PinPadCVMManager implements ReaderCVMManager {

    @Override
    public CVMManagementResult manage(SystemCVMRequirement systemCVMRequirement, boolean isPacFilled) {
        PinPadVerificationManager pinPadCVMManager;

        // A fresh strategy object is created on each call, and no state is kept between calls. NO,
        // and any value without its own case, uses DefaultManager.
        switch (systemCVMRequirement) {
            case PIN:
                pinPadCVMManager = new PinPadVerificationManager.PinManager();
                break;
            case SIGN:
                pinPadCVMManager = new PinPadVerificationManager.PinPadVerificationSignManager();
                break;
            case PIN_SIGN:
                pinPadCVMManager = new PinPadVerificationManager.PinSignManager();
                break;
            case PINBYPASS:
                pinPadCVMManager = new PinPadVerificationManager.PinByPassManager();
                break;
            case PIN_PINBYPASS:
                pinPadCVMManager = new PinPadVerificationManager.PinPinByPassManager();
                break;
            default:
                pinPadCVMManager = new PinPadVerificationManager.DefaultManager();
                break;
        }

        // Only the PIN_SIGN, PINBYPASS and default strategies look at isPacFilled. The others
        // ignore it.
        return pinPadCVMManager.manage(isPacFilled);
    }

}
