/*
 * Describes each device message type by its code string, an optional note on which card entry
 * modes it applies to, and an optional callback handler method name. The three fields are set once
 * by one of the two constructors. getByCode turns a received code back into a constant, falling
 * back to UNKNOWN when nothing matches.
 */
package ru.fenvavo.util.spirelib.enums;

public enum SpireMessageType {

    /**
     * UNKNOWN is declared first and is also what getByCode returns for any code that matches no
     * constant, including null.
     */
    UNKNOWN("", null, "onReceiveEmptyResult"),
    TRANSACTION_MODE_INITIALISATION("12", null, "onReceiveEnablingTransactionModeData"),
    /**
     * Constants built with two arguments, such as RESTART and START_PROCESS, get a null handler
     * name, so callers of getCallbackHandlerMethodName must handle null.
     */
    RESTART("14", null),
    GET_INFORMATION("15", null, "onReceiveDeviceInformationData"),
    CONTROL_INITIALISATION("16", null, "onControlCommandComplete"),
    LOAD_FILE("62", null, "onReceiveFileUploadData"),
    STAND_BY("13", null, "onReceiveEnablingStandByModeData"),

    /**
     * The second argument records the card entry modes for the message; it is stored in comments,
     * which has no getter.
     */
    START_PROCESS("41", "ICC or Swipe or Contactless"),
    GET_TRANSACTION_AND_APPLICATION_DATA("42", "ICC Only", "onReceiveTransactionAndApplicationData"),
    @Deprecated CHECK_EXCEPTION_FILE("43", "Deprecated"),
    @Deprecated CHECK_TRANSACTION_LOG("44", "Deprecated"),
    REFERRAL_PERFORMED("45", "ICC or Swipe or Contactless"),
    GO_ONLINE("46", "ICC or Contactless", "onReceiveBeforeGoOnlineData"),
    COMPLETE_TRANSACTION("47", "ICC or Contactless", "onCompleteTransaction"),
    TERMINATE_TRANSACTION("48", "ICC or Swipe or Contactless or Logon", "onReceiveTerminationData"),
    STATUS_MESSAGE("49", "ICC or Swipe or Contactless", "onReceiveStatusReport"),
    GET_CASHBACK_AMOUNT("50", "ICC Only"),
    GET_DCC_AMOUNT("51", "ICC or Swipe"),
    PROCESS_SWIPED_CARD("52", "Swipe Only", "onReceiveProcessSwipedCardData"),
    GET_SWIPED_TRANSACTION_DATA("53", "Swipe Only", "onReceiveSwipedTransactionData"),
    SIGNATURE_VERIFIED("54", "ICC or Swipe", "onReceiveSignatureVerifiedData"),
    LOGON_TRANSACTION("55", "Logon Only"),
    CARD_DETAILS("56", "ICC or Swipe");

    SpireMessageType(String code, String comments) {
        this.code = code;
        this.comments = comments;
        this.callbackHandlerMethodName = null;
    }

    SpireMessageType(String code, String comments, String callbackHandlerMethodName) {
        this.code = code;
        this.comments = comments;
        this.callbackHandlerMethodName = callbackHandlerMethodName;
    }

    private final String code;
    private final String callbackHandlerMethodName;
    private final String comments;

    public String getCode() {
        return code;
    }

    public String getCallbackHandlerMethodName() {
        return callbackHandlerMethodName;
    }

    /**
     * Scans values() in declaration order with equals on each stored code, which is never null, so
     * a null argument falls through to UNKNOWN. For example "46" returns GO_ONLINE and "99"
     * returns UNKNOWN.
     */
    public static SpireMessageType getByCode(String code) {
        for (SpireMessageType mesType : values()) {
            if (mesType.getCode().equals(code)) {
                return mesType;
            }
        }
        return UNKNOWN;
    }
}
