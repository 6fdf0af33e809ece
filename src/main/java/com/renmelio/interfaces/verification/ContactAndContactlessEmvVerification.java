/*
 * Turns a hex CVM result string into a VerificationType. It reads the first byte, has CvmResults
 * classify it by bitmask, then maps that category to PIN, signature, both, no CVM, or failure.
 */
package com.renmelio.interfaces.verification;

public class ContactAndContactlessEmvVerification {

    public VerificationType getVerificationType(String cvmHex) {
        // A null or empty input returns null, not CVM_FAIL, so callers must handle both outcomes.
        if (cvmHex == null || cvmHex.equals("")) { return null; }
        // Only the first two hex digits are read: "1E0300" gives 0x1E = 30, which classifies as
        // Sign. A one-character string throws StringIndexOutOfBoundsException, and non-hex digits
        // throw NumberFormatException.
        int cvmDec = Integer.parseInt(cvmHex.substring(0, 2), 16);

        VerificationType verificationType = null;
        CvmResults results = CvmResults.getByFirstByte(cvmDec);
        if (results == null) {
            return VerificationType.CVM_FAIL;
        }
        switch (results) {
            case Fail:
                verificationType = VerificationType.CVM_FAIL;
                break;
            case PlainPinPerformed:
                verificationType = VerificationType.PIN;
                break;
            case PlainPinAndSign:
                verificationType = VerificationType.PIN_AND_SIGN;
                break;
            // Online enciphered PIN maps to PIN, the same as the offline PIN cases.
            case EncipherPinOnline:
                verificationType = VerificationType.PIN;
                break;
            case EncipherPinPerformed:
                verificationType = VerificationType.PIN;
                break;
            case EncipherPinAndSign:
                verificationType = VerificationType.PIN_AND_SIGN;
                break;
            case NoCvm:
                verificationType = VerificationType.NO_CVM;
                break;
            case Sign:
                verificationType = VerificationType.SIGN;
                break;

            default:
                break;
        }
        return verificationType;
    }

}
