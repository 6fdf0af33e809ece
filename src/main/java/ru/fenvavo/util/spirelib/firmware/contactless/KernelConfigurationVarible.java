/*
 * Names the 41 entries of a kernel configuration block, one for each field of KernelConfiguration
 * except id and declared in the same order, so the two lists can be read side by side.
 */
package ru.fenvavo.util.spirelib.firmware.contactless;

/**
 * Entry names of a kernel configuration block in contactless.cfg; each header ends with its "=".
 */
public enum KernelConfigurationVarible {
    /**
     * PriorityIndicator pairs with a String field of KernelConfiguration; the entries from
     * PerformStatusCheck through AllowLOA pair with its Boolean fields.
     */
    PRIORITY_INDICATOR("PriorityIndicator="),
    PERFORM_STATUS_CHECK("PerformStatusCheck="),
    ALLOW_STATUS_CHECK("AllowStatusCheck="),
    PERFORM_ZERO_AMOUNT_CHECK("PerformZeroAmountCheck="),
    ALLOW_ZERO_AMOUNT("AllowZeroAmount="),
    ONLINE_CRYPTOGRAM_ON_ZERO_AMOUNT("OnlineCryptogramOnZeroAmount="),
    PERFORM_FLOOR_LIMIT_CHECK("PerformFloorLimitCheck="),
    PERFORM_TRANSACTION_LIMIT_CHECK("PerformTransactionLimitCheck="),
    PERFORM_CVM_REQUIRED_LIMIT_CHECK("PerformCvmRequiredLimitCheck="),
    EMV_SUPPORTED("EmvSupported="),
    MSD_SUPPORTED("MsdSupported="),
    ALLOW_PARTIAL_MATCH("AllowPartialMatch="),
    ON_DEVICE_CVM_SUPPORTED("OnDeviceCvmSupported="),
    VISA_TTQ_PRESENT("VisaTTQPresent="),
    VISA_PRE_PROCESSING_REQUIRED("VisaPreProcessingRequired="),
    AMEX_PROCESSING_REQUIRED("AmexProcessingRequired="),
    MASTERCARD_PROCESSING_REQUIRED("MastercardProcessingRequired="),
    REBOOT_AFTER_GPO("RebootAfterGPO="),
    NO_CARDHOLDER_CONFIRMATION("NoCardholderConfirmation="),
    ALLOW_LOA("AllowLOA="),
    /**
     * From here to the end each entry pairs with a String field of KernelConfiguration; add any
     * new entry to both types at the same position so the orders stay matched.
     */
    TERMINAL_CAPABILITIES("TerminalCapabilities="),
    TERMINAL_CAPABILITIES_NO_CVM("TerminalCapabilitiesNoCvm="),
    MASTERCARD_MAG_STRIPE_CVM_CAPABILITY("MastercardMagStripeCvmCapability="),
    MASTERCARD_MAG_STRIPE_NO_CVM_CAPABILITY("MastercardMagStripeNoCvmCapability="),
    ADDITIONAL_TERMINAL_CAPABILITIES("AdditionalTerminalCapabilities="),
    EMV_APPLICATION_VERSION_LIST("EmvApplicationVersionList="),
    MSD_APPLICATION_VERSION_LIST("MsdApplicationVersionList="),
    TERMINAL_TRANSACTION_QUALIFIER("TerminalTransactionQualifier="),
    TERMINAL_TRANSACTION_QUALIFIER_CASH("TerminalTransactionQualifierCash="),
    TERMINAL_TRANSACTION_QUALIFIER_REFUND("TerminalTransactionQualifierRefund="),
    TERMINAL_TRANSACTION_QUALIFIER_CASHBACK("TerminalTransactionQualifierCashback="),
    TERMINAL_ACTION_CODE_ONLINE("TerminalActionCodeOnline="),
    TERMINAL_ACTION_CODE_DEFAULT("TerminalActionCodeDefault="),
    TERMINAL_ACTION_CODE_DENIAL("TerminalActionCodeDenial="),
    ADDITIONAL_TAGS("AdditionalTags="),
    DEFAULT_TDOL("DefaultTDOL="),
    DEFAULT_DDOL("DefaultDDOL="),
    DEFAULT_UDOL("DefaultUDOL="),
    /**
     * The three ExpressPay entries close the list and pair with the last three String fields of
     * KernelConfiguration.
     */
    EXPRESS_PAY_TERMINAL_CAPABILITIES("ExpressPayTerminalCapabilities="),
    EXPRESS_PAY_RANDOM_NUMBER_SCOPE("ExpressPayRandomNumberScope="),
    EXPRESS_PAY_TERMINAL_TRANSACTION_CAPABILITIES("ExpressPayTerminalTransactionCapabilities=");

    private final String header;

    KernelConfigurationVarible(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
