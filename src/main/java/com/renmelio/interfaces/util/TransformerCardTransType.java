/*
 * Classifies a card PAN into a CardFormatType by testing its leading digits in a fixed order. It
 * falls back to numeric range checks for Mir and Mastercard's 2-series. PANs that are null,
 * shorter than four characters or unmatched give DEFAULT.
 */
package com.renmelio.interfaces.util;

/**
 * Преобразователь типа карты из PAN в тип карты из перечисления
 */
public class TransformerCardTransType {

    public static CardFormatType getTypeCard(String pan){
        CardFormatType formatType = CardFormatType.DEFAULT;
        if(pan!=null && pan.length()>=4){
            // Order matters: "62" is tested before the general "6", so China UnionPay is not taken
            // as Maestro. PANs starting with 3–6 never reach the later branches.
            if(pan.substring(0,1).equals("3")){
                formatType = CardFormatType.AMEX;
            } else if(pan.substring(0,1).equals("4")){
                formatType = CardFormatType.VISA;
            } else if(pan.substring(0,1).equals("5")){
                formatType = CardFormatType.MASTER_CARD;
            } else if((pan.substring(0,2).equals("11")) || (pan.substring(0,2).equals("62"))){
                formatType = CardFormatType.CHINA_UNION_PAY;
            } else if(pan.substring(0,1).equals("6")){
                formatType = CardFormatType.MAESTRO;
            } else if(pan.substring(0,2).equals("12")){
                formatType = CardFormatType.TCARD;
            } else if(pan.substring(0,2).equals("13")){
                formatType = CardFormatType.UZCARD;
            } else if(pan.substring(0,4).equals("9112")){
                formatType = CardFormatType.BELCARD;
            } else if(isCardMir(pan)){
                formatType = CardFormatType.MIR;
            } else if(isMasterCardSeries2(pan)){
                formatType = CardFormatType.MASTER_CARD;
            }
        }
        return formatType;
    }

    public static boolean isCardMir(String pan){
        Integer firstEightDigits = 0;
        try {
            // A PAN that is null, shorter than eight characters or has non-digits throws here and
            // leaves 0, which is out of range, so the result is false.
            firstEightDigits = Integer.parseInt(pan.substring(0, 8));
        } catch (Exception e){
        }
        if(firstEightDigits!=null){
            if(firstEightDigits>=22000000 && firstEightDigits<=22049999){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isMasterCardSeries2(String pan){
        Integer firstNo = 0;
        try {
            // The first six digits get the same handling: failures leave 0 and return false, and
            // 222100 through 272099 inclusive count.
            firstNo = Integer.parseInt(pan.substring(0, 6));
        } catch (Exception e){
        }
        if(firstNo!=null){
            if(firstNo>=222100 && firstNo<=272099){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
