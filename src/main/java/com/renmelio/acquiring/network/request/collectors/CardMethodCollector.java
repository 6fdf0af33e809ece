/*
 * Wraps one optional CardMethod element; the constructor stores the string unchanged, and null
 * drops it.
 */
package com.renmelio.acquiring.network.request.collectors;

import org.simpleframework.xml.Element;

/**
 * How the card was read.
 */
public final class CardMethodCollector {

    @Element(name = "CardMethod", required = false)
    protected String cardMethod;

    public CardMethodCollector(String cardMethod) {
        this.cardMethod = cardMethod;
    }

}
