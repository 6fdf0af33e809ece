/*
 * Maps each termination code to the side that ended the transaction and a readable description.
 * getByCode resolves a received code string to its constant by exact match. Codes that are not
 * listed resolve to UNKNOWN.
 */
package ru.fenvavo.util.spirelib.enums;

public enum SpireTransactionTerminationReason {

    /**
     * UNKNOWN has code "-1" and null initiator and description, so anything that shows these two
     * values must handle null.
     */
    UNKNOWN("-1", null, null),
    GENERAL_FAILURE ("00", "mPOS", "General Failure"),
    APPLICATION_SELECTION_FAILURE ("01", "Chip", "Application Selection Failure"),
    INITIATE_APPLICATION_PROCESSING_FAILURE ("02", "Chip", "Initiate Application Processing Failure"),
    READ_APPLICATION_DATA_FAILURE ("03", "Chip", "Read Application Data Failure"),
    OFFLINE_DATA_AUTHENTICATION_FAILURE ("04", "Chip", "Offline Data Authentication Failure"),
    PROCESS_RESTRICTIONS_FAILURE ("05", "Chip", "Process Restrictions Failure"),
    TERMINAL_RISK_MANAGEMENT_FAILURE ("06", "Chip", "Terminal Risk Management Failure"),
    CARDHOLDER_VERIFICATION_METHOD_FAILURE ("07", "Chip", "Cardholder Verification Method Failure"),
    TERMINAL_ACTION_ANALYSIS_FAILURE ("08", "Chip", "Terminal Action Analysis Failure"),
    CARD_ACTION_ANALYSIS_FAILURE ("09", "Chip", "Card Action Analysis Failure"),
    COMPLETION_FAILURE ("10", "Chip", "Completion Failure"),
    TRANSACTION_TERMINATED ("11", "EPOS", "Transaction Terminated"),
    NO_ANSWER_TO_RESET ("12", "Chip", "No Answer to Reset"),
    /**
     * This and CHIP_READ_FAILURE share the description "Read Failure" and differ only in code and
     * initiator, so the description alone cannot tell them apart.
     */
    SWIRE_READ_FAILURE ("13", "Swipe", "Read Failure"),
    CARD_REMOVED ("14", "Chip", "Card Removed"),
    USER_CANCELLED ("15", "mPOS", "User Cancelled"),
    NO_SUPPORTED_APPLICATIONS ("16", "Chip", "No Supported Applications"),
    CARD_BLOCKED ("17", "Chip", "Card Blocked"),
    CHIP_READ_FAILURE ("18", "Chip", "Read Failure"),
    USER_TIME_OUT ("19", "mPOS", "User Time Out"),
    DUKPT_KEY_FAILURE ("20", "mPOS", "DUKPT Key Failure"),
    MKSK_KEY_FAILURE ("21", "mPOS", "MK/SK Key Failure"),
    NOT_ALLOWED ("22", "Contactless", " Not Allowed");

    private final String digitalCode;
    private final String terminationInitiator;
    private final String description;

    SpireTransactionTerminationReason(String digitalCode, String terminationInitiator,
                                      String description) {
        this.digitalCode = digitalCode;
        this.terminationInitiator = terminationInitiator;
        this.description = description;
    }

    public String getDigitalCode() {
        return digitalCode;
    }

    public String getTerminationInitiator() {
        return terminationInitiator;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Compares strings exactly, so "5" does not match "05" and returns UNKNOWN, while "14" returns
     * CARD_REMOVED. A null code matches nothing and also gives UNKNOWN.
     */
    public static SpireTransactionTerminationReason getByCode(String code) {
        for (SpireTransactionTerminationReason enumVal : SpireTransactionTerminationReason.values()) {
            if (enumVal.getDigitalCode().equals(code)) {
                return enumVal;
            }
        }
        return UNKNOWN;
    }
}
