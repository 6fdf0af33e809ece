/*
 * Collects transaction fields from successive input maps into one accumulating map, copying only a
 * fixed list of KeysOfTransaction names. Each append adds or overwrites entries whose input value
 * is non-null, so the latest call wins for a key. Two upper-case input keys, CardNumber and Owner,
 * are stored under their lower-case names. getData hands out the live map, which
 * TransactionInformation.fillMap then shares.
 */
package com.renmelio.acquiring.transaction;

import java.util.HashMap;

public class AppenderData {
    /**
     * The map is never cleared in this class, so every append accumulates into it for the life of
     * the instance.
     */
    private HashMap<String,String> transactionMap = new HashMap<String,String>();

    public void append(HashMap<String,String> inputData)
    {
        // Null or empty input returns without touching the map. A key whose value is null is
        // skipped as well, so it never erases a value stored earlier.
        if(inputData!=null && !inputData.isEmpty()){

        // For example, appending {summ=100} and then {summ=250, AuthCode=null} leaves summ=250 and
        // no AuthCode entry.
        if(inputData.get(KeysOfTransaction.AMOUNT.getName())!=null){
            transactionMap.put(KeysOfTransaction.AMOUNT.getName(),inputData.get(KeysOfTransaction.AMOUNT.getName()));
        }
        if(inputData.get(KeysOfTransaction.APPLICATION_IDENIFIER.getName())!=null){
            transactionMap.put(KeysOfTransaction.APPLICATION_IDENIFIER.getName(),inputData.get(KeysOfTransaction.APPLICATION_IDENIFIER.getName()));
        }
        if(inputData.get(KeysOfTransaction.APPLICATION_LABEL.getName())!=null){
            transactionMap.put(KeysOfTransaction.APPLICATION_LABEL.getName(),inputData.get(KeysOfTransaction.APPLICATION_LABEL.getName()));
        }
        if(inputData.get(KeysOfTransaction.AUTH_CODE.getName())!=null){
            transactionMap.put(KeysOfTransaction.AUTH_CODE.getName(),inputData.get(KeysOfTransaction.AUTH_CODE.getName()));
        }
        // This check reads the upper-case CardNumber key but stores under cardNumber. An input
        // holding only a lower-case cardNumber is not copied at all.
        if(inputData.get(KeysOfTransaction.CARD_NUMBER_UPPER_CASE.getName())!=null){
            transactionMap.put(KeysOfTransaction.CARD_NUMBER.getName(),inputData.get(KeysOfTransaction.CARD_NUMBER_UPPER_CASE.getName()));
        }
        if(inputData.get(KeysOfTransaction.EMAIL.getName())!=null){
            transactionMap.put(KeysOfTransaction.EMAIL.getName(),inputData.get(KeysOfTransaction.EMAIL.getName()));
        }
        if(inputData.get(KeysOfTransaction.GEO_LOCATION.getName())!=null){
            transactionMap.put(KeysOfTransaction.GEO_LOCATION.getName(),inputData.get(KeysOfTransaction.GEO_LOCATION.getName()));
        }
        if(inputData.get(KeysOfTransaction.HOST_RESULT_CODE.getName())!=null){
            transactionMap.put(KeysOfTransaction.HOST_RESULT_CODE.getName(),inputData.get(KeysOfTransaction.HOST_RESULT_CODE.getName()));
        }
        if(inputData.get(KeysOfTransaction.MERCHANT_ID.getName())!=null){
            transactionMap.put(KeysOfTransaction.MERCHANT_ID.getName(),inputData.get(KeysOfTransaction.MERCHANT_ID.getName()));
        }
        if(inputData.get(KeysOfTransaction.MERCHANT_PHONE.getName())!=null){
            transactionMap.put(KeysOfTransaction.MERCHANT_PHONE.getName(),inputData.get(KeysOfTransaction.MERCHANT_PHONE.getName()));
        }
        if(inputData.get(KeysOfTransaction.MERCHANT_WEB.getName())!=null){
            transactionMap.put(KeysOfTransaction.MERCHANT_WEB.getName(),inputData.get(KeysOfTransaction.MERCHANT_WEB.getName()));
        }
        if(inputData.get(KeysOfTransaction.OFFLINE_OPERATION.getName())!=null){
            transactionMap.put(KeysOfTransaction.OFFLINE_OPERATION.getName(),inputData.get(KeysOfTransaction.OFFLINE_OPERATION.getName()));
        }
        if(inputData.get(KeysOfTransaction.OPERATION.getName())!=null){
            transactionMap.put(KeysOfTransaction.OPERATION.getName(),inputData.get(KeysOfTransaction.OPERATION.getName()));
        }
        // The key is renamed here the same way: input Owner is stored as owner, and a lower-case
        // owner in the input is ignored.
        if(inputData.get(KeysOfTransaction.OWNER_UPPER_CASE.getName())!=null){
            transactionMap.put(KeysOfTransaction.OWNER.getName(),inputData.get(KeysOfTransaction.OWNER_UPPER_CASE.getName()));
        }
        if(inputData.get(KeysOfTransaction.PHONE.getName())!=null){
            transactionMap.put(KeysOfTransaction.PHONE.getName(),inputData.get(KeysOfTransaction.PHONE.getName()));
        }
        if(inputData.get(KeysOfTransaction.RESULT_CODE.getName())!=null){
            transactionMap.put(KeysOfTransaction.RESULT_CODE.getName(),inputData.get(KeysOfTransaction.RESULT_CODE.getName()));
        }
        if(inputData.get(KeysOfTransaction.REVERSAL_TRANSACTION_NUMBER.getName())!=null){
            transactionMap.put(KeysOfTransaction.REVERSAL_TRANSACTION_NUMBER.getName(),inputData.get(KeysOfTransaction.REVERSAL_TRANSACTION_NUMBER.getName()));
        }
        if(inputData.get(KeysOfTransaction.RRN.getName())!=null){
            transactionMap.put(KeysOfTransaction.RRN.getName(),inputData.get(KeysOfTransaction.RRN.getName()));
        }
        if(inputData.get(KeysOfTransaction.SERVER_TIME.getName())!=null){
            transactionMap.put(KeysOfTransaction.SERVER_TIME.getName(),inputData.get(KeysOfTransaction.SERVER_TIME.getName()));
        }
        if(inputData.get(KeysOfTransaction.SIGNATURE.getName())!=null){
            transactionMap.put(KeysOfTransaction.SIGNATURE.getName(),inputData.get(KeysOfTransaction.SIGNATURE.getName()));
        }
        if(inputData.get(KeysOfTransaction.TERMINAL_CODE.getName())!=null){
            transactionMap.put(KeysOfTransaction.TERMINAL_CODE.getName(),inputData.get(KeysOfTransaction.TERMINAL_CODE.getName()));
        }
        if(inputData.get(KeysOfTransaction.TERMINAL_ID.getName())!=null){
            transactionMap.put(KeysOfTransaction.TERMINAL_ID.getName(),inputData.get(KeysOfTransaction.TERMINAL_ID.getName()));
        }
        if(inputData.get(KeysOfTransaction.TERMINAL_NAME.getName())!=null){
            transactionMap.put(KeysOfTransaction.TERMINAL_NAME.getName(),inputData.get(KeysOfTransaction.TERMINAL_NAME.getName()));
        }
        if(inputData.get(KeysOfTransaction.TYPE_CARD.getName())!=null){
            transactionMap.put(KeysOfTransaction.TYPE_CARD.getName(),inputData.get(KeysOfTransaction.TYPE_CARD.getName()));
        }
        // Any key not checked above, such as month and year, is dropped.
        if(inputData.get(KeysOfTransaction.TLV.getName())!=null){
            transactionMap.put(KeysOfTransaction.TLV.getName(),inputData.get(KeysOfTransaction.TLV.getName()));
        }
    }
    }

    /**
     * Returns the field itself, so a caller's changes write into this appender, and later appends
     * become visible to whoever holds the map.
     */
    public HashMap<String,String> getData()
    {
         return this.transactionMap ;

    }

}
