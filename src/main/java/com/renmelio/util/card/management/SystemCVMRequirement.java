/*
 * Lists the system cardholder-verification requirements, each tied to the text code used to look
 * it up.
 */
package com.renmelio.util.card.management;

public enum SystemCVMRequirement {

    NO(""),
    PIN("PIN"),
    PIN_SIGN("PIN/SIGN"),
    SIGN("SIGN"),
    PINBYPASS("PINBYPASS"),
    PIN_PINBYPASS("PIN/PINBYPASS");

    private final String code;

    SystemCVMRequirement(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Scans the values in declaration order for an exact code match. A null or unknown code falls
     * back to NO, and so does the empty string, which is NO's own code.
     */
    public static SystemCVMRequirement getByCode(String code) {
        for (SystemCVMRequirement cvmRequirement : values())
            if (cvmRequirement.getCode().equals(code)) return cvmRequirement;

        return NO;
    }


}
