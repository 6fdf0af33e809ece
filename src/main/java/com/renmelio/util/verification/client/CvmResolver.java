package com.renmelio.util.verification.client;

import com.renmelio.acquiring.enums.CardInteractionType;

public class CvmResolver {

    /**
     * Определяет действие с участием клиента: если пин введён - PIN_ENTERED,
     * для SWIPED или ICC - SIGN_NEEDED, иначе NOTHING
     * @param cardInteractionType - тип карты
     * @param isPinLastCommitEntered - был ли введен пин
     * @return - действие с участием клиента
     */

    public CvmAction resolve(CardInteractionType cardInteractionType, boolean isPinLastCommitEntered) {

        // An entered PIN wins over the card type.
        if(isPinLastCommitEntered){
            return CvmAction.PIN_ENTERED;
        }

        // Any other interaction type, including null, needs no client action.
        if(cardInteractionType == CardInteractionType.SWIPED || cardInteractionType == CardInteractionType.ICC) {

            return CvmAction.SIGN_NEEDED;

        } else {

            return CvmAction.NOTHING;

        }
    }
}
