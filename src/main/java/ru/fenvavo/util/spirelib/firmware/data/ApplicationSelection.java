/*
 * Maps application identifier hex strings to a payment-system name. getApplicationSelection does a
 * case-insensitive scan over the constants and falls back to UNKNOWN, so callers always get a
 * non-null constant back.
 */
package ru.fenvavo.util.spirelib.firmware.data;

public enum ApplicationSelection {

    VISA_CREDIT_AND_DEBIT("A0000000031010", "VISA"),
    VISA_ELECTRON("A0000000032010", "ELECTRON"),
    VISA_VPAY("A0000000032020", "VPAY"),
    VISA_DEBIT("A000000003010101", "VISA"),
    VISA("A0000000033010", "VISA"),
    MASTERCARD_CREDIT_AND_DEBIT("A0000000041010", "MASTERCARD"),
    MASTERCARD("A0000000049999", "MASTERCARD"),
    MAESTRO("A0000000043060", "MAESTRO"),
    CIRRUS("A0000000046000", "CIRRUS"),
    MASTERCARD_UK("A0000000050001", "MASTERCARD"),
    AMEX("A00000002501", "AMEX"),
    UNIONPAY_DEBIT("A000000333010101", "UNIONPAY"),
    UNIONPAY_CREDIT("A000000333010102", "UNIONPAY"),
    UNIONPAY_QUASI_CREDIT("A000000333010103", "UNIONPAY"),
    UNIONPAY_ELECTRONIC_CASH("A000000333010106", "UNIONPAY"),
    MIR_DEBIT("A0000006582010", "MIR"),
    MIR_CREDIT("A0000006581010", "MIR"),

    /**
     * The empty aid only equals an empty lookup string, but UNKNOWN is also returned for null or
     * unmatched input.
     */
    UNKNOWN("", "UNKNOWN"),

    ;

    private String aid;
    private String paymentSystemName;

    ApplicationSelection(String aid, String paymentSystemName) {
        this.aid = aid;
        this.paymentSystemName = paymentSystemName;
    }

    /**
     * Only whole-string equality counts, so a longer or shorter identifier is not matched by
     * prefix. For example, "a0000000031010" returns VISA_CREDIT_AND_DEBIT, while
     * "A000000003101001" returns UNKNOWN.
     */
    public static ApplicationSelection getApplicationSelection(String aid){
        if (aid != null) {
            for (ApplicationSelection app : ApplicationSelection.values()) {
                if (app.aid.equalsIgnoreCase(aid)) {
                    return app;
                }
            }
        }
        return UNKNOWN;
    }


    public String getPaymentSystemName(){
        return paymentSystemName;
    }

    public String getAid() {
        return aid;
    }

}
