/*
 * Defines the strategies the pin pad path uses to turn the PAC flag into a verification method
 * plus a PIN-bypass policy. Each nested class is stateless and builds its result with the
 * two-argument CVMManagementResult constructor. PinPadCVMManager picks one class per system
 * requirement and calls manage once.
 */
package com.renmelio.util.card.management.pinpad;

import com.renmelio.util.card.management.CVMManagementResult;
import com.renmelio.util.card.management.PinByPass;
import com.renmelio.util.card.management.VerificationMethod;

public interface PinPadVerificationManager {

    CVMManagementResult manage(boolean isPacFilled);

    /**
     * Used for SIGN. It returns signature with bypass UNDEFINED whatever the flag says.
     */
    class PinPadVerificationSignManager implements PinPadVerificationManager {

        @Override
        public CVMManagementResult manage(boolean isPacFilled) {
            return new CVMManagementResult(VerificationMethod.SIGN, PinByPass.UNDEFINED);
        }
    }

    /**
     * Used for PIN_SIGN. Bypass is always BANNED, and the method is PIN only when the PAC is
     * filled, otherwise UNDEFINED.
     */
    class PinSignManager implements PinPadVerificationManager {

        @Override
        public CVMManagementResult manage(boolean isPacFilled) {
            return isPacFilled
                    ? new CVMManagementResult(VerificationMethod.PIN, PinByPass.BANNED)
                    : new CVMManagementResult(VerificationMethod.UNDEFINED, PinByPass.BANNED);
        }
    }

    /**
     * Used for PIN. It always returns PIN with bypass BANNED.
     */
    class PinManager implements PinPadVerificationManager {
        @Override
        public CVMManagementResult manage(boolean isPacFilled) {
            return new CVMManagementResult(VerificationMethod.PIN, PinByPass.BANNED);
        }
    }

    /**
     * Used for PIN_PINBYPASS. It always returns PIN with bypass ALLOWED, even when no PAC is
     * filled.
     */
    class PinPinByPassManager implements PinPadVerificationManager {
        @Override
        public CVMManagementResult manage(boolean isPacFilled) {
            return new CVMManagementResult(VerificationMethod.PIN, PinByPass.ALLOWED);
        }
    }

    /**
     * Used for PINBYPASS. Bypass is always ALLOWED, and the method is PIN when the PAC is filled,
     * else UNDEFINED.
     */
    class PinByPassManager implements PinPadVerificationManager {
        @Override
        public CVMManagementResult manage(boolean isPacFilled) {
            return isPacFilled
                    ? new CVMManagementResult(VerificationMethod.PIN, PinByPass.ALLOWED)
                    : new CVMManagementResult(VerificationMethod.UNDEFINED, PinByPass.ALLOWED);
        }
    }

    /**
     * Used for NO and unmatched requirements. Its results match PinByPassManager for both flag
     * values.
     */
    class DefaultManager implements PinPadVerificationManager {
        @Override
        public CVMManagementResult manage(boolean isPacFilled) {
            return isPacFilled
                    ? new CVMManagementResult(VerificationMethod.PIN, PinByPass.ALLOWED)
                    : new CVMManagementResult(VerificationMethod.UNDEFINED, PinByPass.ALLOWED);
        }
    }

}
