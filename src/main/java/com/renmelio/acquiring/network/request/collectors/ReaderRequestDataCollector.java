/*
 * Describes the card reader in a request: its number, keys, serial number, OTP, firmware version
 * and any reader error, each an optional String element.
 */
package com.renmelio.acquiring.network.request.collectors;

import org.simpleframework.xml.Element;

/**
 * Card reader the terminal works with.
 */
public final class ReaderRequestDataCollector {

    @Element(name = "ReaderNumber", required = false)
    protected String readerNumber;
    @Element(name = "ReaderKey", required = false)
    protected String readerKey;
    @Element(name = "ReaderKeyChip", required = false)
    protected String readerKeyChip;
    @Element(name = "ReaderSN", required = false)
    protected String readerSerialNumber;
    @Element(name = "OTP", required = false)
    protected String otp;
    @Element(name = "FWVersion", required = false)
    protected String firmwareVersion;
    /**
     * Optional like the rest, so a request sent without a reader error leaves ReaderError out
     * entirely.
     */
    @Element(name = "ReaderError", required = false)
    protected String readerError;

    /**
     * Takes seven String parameters in a fixed order. Nothing here checks them, so a swapped pair
     * still compiles and is sent under the wrong element.
     */
    public ReaderRequestDataCollector(String readerNumber, String readerKey, String readerKeyChip,
                                      String readerSerialNumber, String otp, String firmwareVersion,
                                      String readerError) {
        this.readerNumber = readerNumber;
        this.readerKey = readerKey;
        this.readerKeyChip = readerKeyChip;
        this.readerSerialNumber = readerSerialNumber;
        this.otp = otp;
        this.firmwareVersion = firmwareVersion;
        this.readerError = readerError;
    }

}
