/*
 * Resolves verification for the older reader path from the system requirement and the reader flag.
 * It always reports PIN bypass as UNDEFINED and sets a concrete method only for SIGN.
 */
package com.renmelio.util.card.management.old;

import com.renmelio.util.card.management.CVMManagementResult;
import com.renmelio.util.card.management.PinByPass;
import com.renmelio.util.card.management.ReaderCVMManager;
import com.renmelio.util.card.management.SystemCVMRequirement;
import com.renmelio.util.card.management.VerificationMethod;

public class OldReaderCVMManager implements ReaderCVMManager {

    @Override
    public CVMManagementResult manage(SystemCVMRequirement systemCVMRequirement, boolean isCVMReaderFlag) {
        VerificationMethod verificationMethod = VerificationMethod.UNDEFINED;
        boolean isVerificationMethodRequired;

        // Passing a null requirement throws NullPointerException here, because Java switches on an
        // enum through its ordinal.
        switch (systemCVMRequirement) {
            case SIGN:
                verificationMethod = VerificationMethod.SIGN;
                isVerificationMethodRequired = true;
                break;
            case PIN:
                isVerificationMethodRequired = false;
                break;
            case PIN_PINBYPASS:
                isVerificationMethodRequired = false;
                break;
            // NO, PIN_SIGN and PINBYPASS land here. For them verification is required only when
            // the reader flag is false: with isCVMReaderFlag false the result is UNDEFINED with
            // required true.
            default:
                isVerificationMethodRequired = !isCVMReaderFlag;
                break;
        }

        return new CVMManagementResult(verificationMethod, PinByPass.UNDEFINED, isVerificationMethodRequired);
    }

}
