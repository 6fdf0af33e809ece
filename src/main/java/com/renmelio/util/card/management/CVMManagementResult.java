/*
 * Immutable result of a verification choice: the chosen method, the PIN bypass setting and a
 * required flag, all stored as given without null checks.
 */
package com.renmelio.util.card.management;

public class CVMManagementResult {

    private final VerificationMethod verificationMethod;
    private final PinByPass pinByPass;
    private final boolean verificationMethodRequired;

    public CVMManagementResult(VerificationMethod verificationMethod, PinByPass pinByPass, boolean verificationMethodRequired) {
        this.verificationMethod = verificationMethod;
        this.pinByPass = pinByPass;
        this.verificationMethodRequired = verificationMethodRequired;
    }

    /**
     * Gives verificationMethodRequired the value false, so callers that omit the flag get a
     * not-required result.
     */
    public CVMManagementResult(VerificationMethod verificationMethod, PinByPass pinByPass) {
        this(verificationMethod, pinByPass, false);
    }

    public VerificationMethod getVerificationMethod() {
        return verificationMethod;
    }

    public PinByPass getPinByPass() {
        return pinByPass;
    }

    public boolean isVerificationMethodRequired() {
        return verificationMethodRequired;
    }
}
