/*
 * Turns a controller's card interaction type into a card-method label: swiped gives "TRACK",
 * contactless "NFC", chip "EMV", anything else null; the String overload gives "MANUAL" unless
 * passed exactly "true".
 */
package com.renmelio.util;

import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.interfaces.Controller;
import com.renmelio.interfaces.ControllerPrototype;

public class CardMethodUtil {
    String nfc = "NFC";
    String emv = "EMV";
    String track = "TRACK";
    String mannual = "MANUAL";

    /**
     * Defaults to UNKNOWN, so an instance from the no-argument constructor makes createCardMethod
     * return null.
     */
    private CardInteractionType cardInteractionType = CardInteractionType.UNKNOWN;

    public CardMethodUtil() {

    }

    public CardMethodUtil(Controller controller) {
        this.cardInteractionType = CardInteractionType.UNKNOWN;
        // Both the controller and its prototype must be non-null, otherwise the type stays
        // UNKNOWN.
        if (controller != null && controller.controllerPrototype != null)
            this.cardInteractionType = controller.controllerPrototype.getInteractionType();

    }

    public CardMethodUtil(ControllerPrototype controllerPrototype) {
        this.cardInteractionType = CardInteractionType.UNKNOWN;
        if (controllerPrototype != null)
            this.cardInteractionType = controllerPrototype.getInteractionType();

    }

    public String createCardMethod() {
        // Guards against a prototype that returned null, since switching on a null enum throws
        // NullPointerException.
        if (cardInteractionType == null)
              cardInteractionType = CardInteractionType.UNKNOWN;
        switch (cardInteractionType) {
            case SWIPED:
                 return track;
            case CONTACTLESS:
                 return nfc;
            case ICC:
                 return emv;
            default:
                 return null;
        }

    }

    public String createCardMethod(String boolean2) {
        if ("true".equals(boolean2))
            return null;
        else
            return mannual;
    }
}
