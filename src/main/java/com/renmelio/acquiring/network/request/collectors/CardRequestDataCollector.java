/*
 * Carries the card fields of a payment request as optional elements, from raw track data and its
 * length to PAN, expiry date, TLV data, holder names and PIN data.
 */
package com.renmelio.acquiring.network.request.collectors;

import org.simpleframework.xml.Element;

/**
 * Card data read by the reader or typed in.
 */
public final class CardRequestDataCollector {

    @Element(name = "TrackData", required = false)
    protected String trackData;
    @Element(name = "KSN", required = false)
    protected String ksn;
    @Element(name = "CardHolderName", required = false)
    protected String cardHolderName;
    /**
     * Integer rather than int, so a null length leaves TrackLen out instead of writing 0.
     */
    @Element(name = "TrackLen", required = false)
    protected Integer trackLength;
    @Element(name = "TLV", required = false)
    protected String tlv;
    @Element(name = "ExpDate", required = false)
    protected String expiryDate;
    @Element(name = "PAN", required = false)
    protected String pan;
    @Element(name = "ScreenHolderName", required = false)
    protected String screenHolderName;
    @Element(name = "PinData", required = false)
    protected String pinData;

    /**
     * Eight of the nine parameters are Strings in a fixed order, so callers must match it exactly.
     * A swapped pair compiles and shows up only in the XML.
     */
    public CardRequestDataCollector(String trackData, String ksn, String cardHolderName, Integer trackLength,
                                    String tlv, String expiryDate, String pan, String screenHolderName,
                                    String pinData) {
        this.trackData = trackData;
        this.ksn = ksn;
        this.cardHolderName = cardHolderName;
        this.trackLength = trackLength;
        this.tlv = tlv;
        this.expiryDate = expiryDate;
        this.pan = pan;
        this.screenHolderName = screenHolderName;
        this.pinData = pinData;
    }

}
