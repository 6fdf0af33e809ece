/*
 * Calls CVMManagementUtil.manage with a SystemCVMRequirement and two boolean flags and checks the
 * resulting VerificationMethod and PinByPass. The first test uses codes parsed by getByCode with
 * the last flag true. The second uses enum constants with the last flag false and also checks
 * isVerificationMethodRequired.
 */
package com.renmelio.util.card.management;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CVMManagementUtilTest {

    private final CVMManagementUtil util = new CVMManagementUtil();

    @Test
    public void pinPadChoosesPinAndBypassFromTheSystemRequirement() {
        CVMManagementResult pinOrBypass = util.manage(SystemCVMRequirement.getByCode("PIN/PINBYPASS"), false, true);
        assertEquals(VerificationMethod.PIN, pinOrBypass.getVerificationMethod());
        assertEquals(PinByPass.ALLOWED, pinOrBypass.getPinByPass());

        // Unlike PIN/PINBYPASS, "PIN/SIGN" with the second flag false gives UNDEFINED and BANNED.
        CVMManagementResult pinOrSignWithoutPac = util.manage(SystemCVMRequirement.getByCode("PIN/SIGN"), false, true);
        assertEquals(VerificationMethod.UNDEFINED, pinOrSignWithoutPac.getVerificationMethod());
        assertEquals(PinByPass.BANNED, pinOrSignWithoutPac.getPinByPass());

        // Lowercase "pin" is treated as an unknown code here, yet with the second flag true it
        // still yields PIN with bypass ALLOWED.
        CVMManagementResult unknownWithPac = util.manage(SystemCVMRequirement.getByCode("pin"), true, true);
        assertEquals(VerificationMethod.PIN, unknownWithPac.getVerificationMethod());
        assertEquals(PinByPass.ALLOWED, unknownWithPac.getPinByPass());
    }

    @Test
    public void oldReaderNeedsAMethodOnlyWhenTheReaderDidNotVerify() {
        CVMManagementResult sign = util.manage(SystemCVMRequirement.SIGN, true, false);
        assertEquals(VerificationMethod.SIGN, sign.getVerificationMethod());
        assertTrue(sign.isVerificationMethodRequired());

        // With the last flag false, PIN_SIGN requires a method only when the second flag is false,
        // and in that case PinByPass stays UNDEFINED.
        assertFalse(util.manage(SystemCVMRequirement.PIN_SIGN, true, false).isVerificationMethodRequired());
        assertTrue(util.manage(SystemCVMRequirement.PIN_SIGN, false, false).isVerificationMethodRequired());
        assertEquals(PinByPass.UNDEFINED, util.manage(SystemCVMRequirement.PIN_SIGN, false, false).getPinByPass());
    }
}
