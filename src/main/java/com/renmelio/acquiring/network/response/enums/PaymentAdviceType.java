/*
 * Enumerates payment advice types, each with a string code matched by getByCode and a separate
 * numeric code.
 */
package com.renmelio.acquiring.network.response.enums;

public enum PaymentAdviceType {
    /**
     * The numeric codes do not follow declaration order (1, 0, 2), so use getNumberCode rather
     * than ordinal().
     */
    ALWAYS("ALWAYS", 1),
    NEVER("NEVER", 0),
    OPTIONAL("9F27", 2);

    private final String code;
    private final int numberCode;

    PaymentAdviceType(String code, int numberCode) {
        this.code = code;
        this.numberCode = numberCode;
    }

    public String getCode() {
        return code;
    }

    public int getNumberCode() {
        return numberCode;
    }

    /**
     * Unmatched or null codes fall back to ALWAYS, as there is no separate unknown value.
     */
    public static PaymentAdviceType getByCode(String code) {
        for (PaymentAdviceType paymentAdviceType : values()) {
            if (paymentAdviceType.getCode().equals(code)) {
                return paymentAdviceType;
            }
        }

        return ALWAYS;
    }
}
