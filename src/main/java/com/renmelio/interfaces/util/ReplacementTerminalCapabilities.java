/*
 * Rewrites a six-hex-character Terminal Capabilities value for contactless transactions at or
 * under the CVM-required limit, replacing its middle byte with const2byte. The first replace looks
 * the AID up in the reader's supported list and needs a Mastercard or Maestro PAN and a payment.
 * The second matches configured RID plus index and needs a non-Visa AID. replaceTc does the swap
 * regardless of scheme. When the guards fail, the fallback value is returned.
 */
package com.renmelio.interfaces.util;

import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.roam.roamreaderunifiedapi.constants.CardType;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.Set;

import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactLessArrayDto;
import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactLessDto;

public class ReplacementTerminalCapabilities {

    /**
     * Replacement middle byte; only the first and last byte of the original are kept.
     */
    private static final String const2byte = "08";



    public String replace(Set<ApplicationIdentifier> supportedAidList, Object aid, Object cardType, String formatted_amount
    , Object terminal, Object pan
    , TypeTransaction type){
        String termCaps = null;
        // cardType is compared by identity, which holds because it must be the
        // CardType.ContactlessEMV enum constant itself.
        if (supportedAidList!=null && !supportedAidList.isEmpty() && aid != null && aid.toString().length() >= 1 && cardType != null && cardType == CardType.ContactlessEMV && pan != null) {
            // The loop does not stop at a match, so if several entries share the AID the last
            // one's values win. With no match, termCaps stays null.
            for (ApplicationIdentifier applicationIdentifier : supportedAidList) {
                if (aid.equals(applicationIdentifier.getAID())) {
                    termCaps = applicationIdentifier.getTermCaps();
                    // The CVM limit is read as hex while formatted_amount is parsed as decimal:
                    // limit "00C350" is 50000, so amount "40000" passes.
                    long cvmLimit = Long.parseLong(applicationIdentifier.getCVMLimit(), 16); //sCTS - sCVMLimit
                    CardFormatType cardFormatType = TransformerCardTransType.getTypeCard(pan.toString());
                    long amount = Integer.parseInt(formatted_amount);
                    if (amount <= cvmLimit && (cardFormatType == CardFormatType.MASTER_CARD || cardFormatType == CardFormatType.MAESTRO)
                            && termCaps.length() == 6 && type == TypeTransaction.PAYMENT) {
                        String byte2 = const2byte;
                        String byte5 = termCaps.substring(4, 6);
                        String byte1 = termCaps.substring(0, 2);
                        // For example, "E0F8C8" becomes "E008C8".
                        termCaps = byte1.concat(byte2).concat(byte5);
                    }
                }
            }
        } else {
            // Any failed guard, such as a non-contactless card or a missing PAN, returns the
            // string form of terminal, or null without one.
            if(terminal!=null){
                termCaps = terminal.toString();
            }
        }
        return termCaps;
    }

    public String replace(ContactLessArrayDto contactLessDtoCollection, String aid, CardInteractionType interactionType, long formattedAmount, String termCaps){
        if (contactLessDtoCollection!=null && contactLessDtoCollection.getArray()!=null && !contactLessDtoCollection.getArray().isEmpty() && aid != null && aid.toString().length() >= 1 && interactionType != null && interactionType == CardInteractionType.CONTACTLESS) {
            for (ContactLessDto contactLessDto : contactLessDtoCollection.getArray()) {
                // An entry matches when its RID and index joined by + equal aid, and it also needs
                // an amount limit to compare against.
                if (aid.equals(contactLessDto.getRid() + contactLessDto.getIndex()) && contactLessDto.getAmountLimit() != null) {
                    long cvmLimit = contactLessDto.getAmountLimit().getCvmRequiredLimit(); //sCTS - sCVMLimit
                    CardFormatType cardFormatType;
                    // Only an aid exactly equal to "A000000003" is classed as Visa. Any other,
                    // such as "A0000000031010", is classed as Mastercard and gets the swap.
                    if(aid.contentEquals("A000000003")){
                        cardFormatType  = CardFormatType.VISA;
                    } else {
                        cardFormatType = CardFormatType.MASTER_CARD;
                    }

                    // formattedAmount and the configured limit are compared directly as numbers,
                    // with no hex parsing here.
                    if (formattedAmount <= cvmLimit && (cardFormatType == CardFormatType.MASTER_CARD || cardFormatType == CardFormatType.MAESTRO)
                            && termCaps.length() == 6) {
                        String byte2 = const2byte;
                        String byte5 = termCaps.substring(4, 6);
                        String byte1 = termCaps.substring(0, 2);
                        termCaps = byte1.concat(byte2).concat(byte5);
                    }
                }
            }
        } else {
            // With failed guards, the input termCaps comes back unchanged, or null if it was null.
            if(termCaps!=null){
                termCaps = termCaps.toString();
            }
        }
        return termCaps;
    }

    public String replaceTc(ContactLessArrayDto contactLessDtoCollection, String aid
            , CardInteractionType interactionType, long formattedAmount, String termCaps){
        if (contactLessDtoCollection!=null && contactLessDtoCollection.getArray()!=null && !contactLessDtoCollection.getArray().isEmpty() && aid != null && aid.toString().length() >= 1 && interactionType != null && interactionType == CardInteractionType.CONTACTLESS) {
            for (ContactLessDto contactLessDto : contactLessDtoCollection.getArray()) {
                if (aid.equals(contactLessDto.getRid() + contactLessDto.getIndex()) && contactLessDto.getAmountLimit() != null) {
                    long cvmLimit = contactLessDto.getAmountLimit().getCvmRequiredLimit();
                    CardFormatType cardFormatType;
                    if(aid.contentEquals("A000000003")){
                        cardFormatType = CardFormatType.VISA;
                    } else {
                        cardFormatType = CardFormatType.MASTER_CARD;
                    }

                    // Unlike replace, the scheme is not checked, so an AID classed as Visa under
                    // its limit is also rewritten.
                    if (formattedAmount <= cvmLimit
                            && termCaps.length() == 6) {
                        String byte2 = const2byte;
                        String byte5 = termCaps.substring(4, 6);
                        String byte1 = termCaps.substring(0, 2);
                        termCaps = byte1.concat(byte2).concat(byte5);
                    }
                }
            }
        } else {
            if(termCaps!=null){
                termCaps = termCaps.toString();
            }
        }
        return termCaps;
    }

}
