/*
 * Lists verification kinds, each paired with pin and sign flags. CVM_FAIL carries null for both
 * flags.
 */
package com.renmelio.interfaces.verification;

public enum VerificationType {

    PIN(true, false),
    SIGN(false, true),
    PIN_AND_SIGN(true, true),
    NO_CVM(false, false),
    CVM_FAIL(null, null);

    private Boolean pin;
    private Boolean sign;

    VerificationType(Boolean pin, Boolean sign) {
        this.pin = pin;
        this.sign = sign;
    }

    /**
     * Returns the first constant whose flags compare equal with == to the arguments. If none
     * matches, it returns SIGN, so (true, true) gives PIN_AND_SIGN and (null, null) gives
     * CVM_FAIL.
     */
    public static VerificationType getVerificationType(Boolean pin, Boolean sign) {
        for (com.renmelio.interfaces.verification.VerificationType type : values()) {
            if (type.getPin() == pin && type.getSign() == sign) {
                return type;
            }
        }
        return SIGN;
    }

    public Boolean getPin() {
        return pin;
    }

    public Boolean getSign() {
        return sign;
    }
}
