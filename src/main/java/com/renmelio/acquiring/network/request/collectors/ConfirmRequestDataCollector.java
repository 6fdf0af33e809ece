/*
 * Bundles the receipt destinations, phone and email, with the signature scan. Any of them can be
 * null and is then dropped, so a request may carry just one of the three.
 */
package com.renmelio.acquiring.network.request.collectors;

import org.simpleframework.xml.Element;

/**
 * Where the receipt goes and the customer's signature.
 */
public final class ConfirmRequestDataCollector {

    @Element(name = "ConfirmPhone", required = false)
    protected String phone;
    @Element(name = "Email", required = false)
    protected String email;
    @Element(name = "SignScan", required = false)
    protected String signScan;

    public ConfirmRequestDataCollector(String phone, String email, String signScan) {
        this.phone = phone;
        this.email = email;
        this.signScan = signScan;
    }

}
