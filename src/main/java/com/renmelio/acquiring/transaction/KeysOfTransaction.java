/*
 * Maps each transaction field to the exact string key used in transaction maps. Card number and
 * owner each have two constants that differ only in the case of the first letter, and AppenderData
 * reconciles them.
 */
package com.renmelio.acquiring.transaction;

public enum KeysOfTransaction {
    UNKNOWN(""),
    CARD_NUMBER("cardNumber"),
    CARD_NUMBER_UPPER_CASE("CardNumber"),
    OPERATION("operation"),
    OWNER("owner"),
    OWNER_UPPER_CASE("Owner"),
    AMOUNT("summ"),
    SIGNATURE("signature"),
    PHONE("phone"),
    EMAIL("email"),
    GEO_LOCATION("TransGeoLocation"),
    SERVER_TIME("TransServerTime"),
    RESULT_CODE("ResultCode"),
    HOST_RESULT_CODE("HostResultCode"),
    APPLICATION_IDENIFIER("AppId"),
    APPLICATION_LABEL("AppLabel"),
    MERCHANT_PHONE("MerchantPhone"),
    MERCHANT_WEB("MerchantWeb"),
    MERCHANT_ID("MerchantID"),
    TERMINAL_NAME("TerminalName"),
    TERMINAL_ID("TerminalID"),
    TERMINAL_CODE("TerminalCode"),
    OFFLINE_OPERATION("OfflineOperation"),
    RRN("RRN"),
    REVERSAL_TRANSACTION_NUMBER("ReversalTransNum"),
    AUTH_CODE("AuthCode"),
    TYPE_CARD("TypeCard"),
    MONTH("month"),
    YEAR("year"),
    TLV("TLV")
    ;
    private String name;

    public String getName(){
        return name;
    }

    KeysOfTransaction(String name){
        this.name=name;
    }

    /**
     * Scans linearly in declaration order with a case-sensitive equals. Any name matching no
     * constant, including null, yields UNKNOWN; for example, "cardnumber" gives UNKNOWN, while
     * "CardNumber" gives CARD_NUMBER_UPPER_CASE.
     */
    public static KeysOfTransaction getByName(String name){
        KeysOfTransaction[] values = KeysOfTransaction.values();
        for(KeysOfTransaction key : values)
            if(key.getName().equals(name))
                return key;
        return UNKNOWN;
    }

}
