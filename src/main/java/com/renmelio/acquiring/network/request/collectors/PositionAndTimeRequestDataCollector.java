/*
 * Gathers the phone time, server time, coordinates and GMT of a transaction as four optional
 * String elements. No format is checked here, so each value is written exactly as the caller
 * formatted it, and null drops it.
 */
package com.renmelio.acquiring.network.request.collectors;

import org.simpleframework.xml.Element;

/**
 * When and where a transaction is made.
 */
public final class PositionAndTimeRequestDataCollector {

    @Element(name = "TransPhoneTime", required = false)
    protected String phoneTime;
    @Element(name = "TransServerTime", required = false)
    protected String serverTime;
    @Element(name = "TransGeoCoord", required = false)
    protected String geoCoordinates;
    @Element(name = "GMT", required = false)
    protected String gmt;

    public PositionAndTimeRequestDataCollector(String phoneTime, String serverTime, String geoCoordinates, String gmt) {
        this.phoneTime = phoneTime;
        this.serverTime = serverTime;
        this.geoCoordinates = geoCoordinates;
        this.gmt = gmt;
    }

}
