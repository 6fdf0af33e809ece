/*
 * Ways a card can be read: swipe, chip, contactless or unknown.
 */
package com.renmelio.acquiring.enums;

public enum CardInteractionType {
    UNKNOWN,
    SWIPED,
    ICC,
    CONTACTLESS
}
