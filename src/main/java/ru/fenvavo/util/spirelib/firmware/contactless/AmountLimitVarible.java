/*
 * Names the entries of an amount limit block, one for each AmountLimit field except id, in the
 * same order as that class declares them.
 */
package ru.fenvavo.util.spirelib.firmware.contactless;

/**
 * Entry names of an amount limit block in contactless.cfg; each header ends with its "=".
 */
public enum AmountLimitVarible {
    /**
     * A value is appended straight after the header, e.g. FloorLimit= followed by 1000 gives
     * FloorLimit=1000.
     */
    ALLOW_MOBILE_DEVICES("AllowMobileDevices="),
    ALLOW_CARDS("AllowCards="),
    ALLOW_SALE("AllowSale="),
    ALLOW_CASH("AllowCash="),
    ALLOW_CASH_BACK("AllowCashBack="),
    ALLOW_REFUND("AllowRefund="),
    FLOOR_LIMIT("FloorLimit="),
    TRANSACTION_LIMIT("TransactionLimit="),
    CVM_REQUIRED_LIMIT("CvmRequiredLimit="),
    ON_DEVICE_CVM_TRANSACTION_LIMIT("OnDeviceCvmTransactionLimit="),
    TERMINAL_FLOOR_LIMIT("TerminalFloorLimit=");

    private final String header;

    AmountLimitVarible(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
