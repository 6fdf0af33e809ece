/*
 * Classifies a CVM byte by testing bit patterns from the widest code down to Fail, so the first
 * constant whose bits are all present wins.
 */
package com.renmelio.interfaces.verification;

public enum CvmResults {

    Fail(0),
    PlainPinPerformed(1),
    EncipherPinOnline(2),
    PlainPinAndSign(3),
    EncipherPinPerformed(4),
    EncipherPinAndSign(5),
    Sign(30),
    NoCvm(31);

    private int code;

    CvmResults(int code) {
        this.code = code;
    }

    /**
     * The order of checks matters. 0x42 fails NoCvm, Sign, EncipherPinAndSign, PlainPinAndSign and
     * EncipherPinPerformed, then matches EncipherPinOnline because 0x42 & 2 = 2.
     */
    public static CvmResults getByFirstByte(int cvmDec) {
        if (verify(cvmDec, NoCvm)) {
            return NoCvm;
        } else if (verify(cvmDec, Sign)) {
            return Sign;
        } else if (verify(cvmDec, EncipherPinAndSign)) {
            return EncipherPinAndSign;
        } else if (verify(cvmDec, PlainPinAndSign)) {
            return PlainPinAndSign;
        } else if (verify(cvmDec, EncipherPinPerformed)) {
            return EncipherPinPerformed;
        } else if (verify(cvmDec, EncipherPinOnline)) {
            return EncipherPinOnline;
        } else if (verify(cvmDec, PlainPinPerformed)) {
            return PlainPinPerformed;
        } else if (verify(cvmDec, Fail)) {
            return Fail;
        }
        return null;
    }

    /**
     * A constant matches when every bit of its code is set in cvmDec. Fail's code 0 matches any
     * value, so it is the last fallback.
     */
    private static boolean verify(int cvmDec, CvmResults cvmResult) {
        return ((cvmDec & cvmResult.getCode()) == cvmResult.getCode());
    }

    public int getCode() {
        return code;
    }

}
