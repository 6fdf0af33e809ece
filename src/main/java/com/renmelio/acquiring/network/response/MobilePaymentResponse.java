/*
 * Maps the MobilePayment reply into read-only fields: the host result, RRN and auth code,
 * transaction time and place, the merchant and terminal details for the receipt, and a session
 * timeout. The root is not strict, so elements without a field here are skipped instead of failing
 * the parse. Every field is optional, so any getter returns null when its element was absent.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply to MobilePayment: the host's answer and what the receipt shows.
 */
@Root(name = "MobilePayment", strict = false)
public class MobilePaymentResponse extends BaseResponse {

    /**
     * Kept as a String, unlike the Long amount sent in requests, so its text comes back exactly as
     * received.
     */
    @Element(name = "TransAmount", required = false)
    private String amount;

    @Element(name = "RRN", required = false)
    private String rrn;

    @Element(name = "AuthCode", required = false)
    private String authCode;

    @Element(name = "TransServerTime", required = false)
    private String transactionServerTime;

    @Element(name = "TransGeoLocation", required = false)
    private String transactionGeoLocation;

    /**
     * The host's own result code, separate from the common result code that BaseResponse exposes
     * through getResultCode.
     */
    @Element(name = "HostResultCode", required = false)
    private String hostResultCode;

    @Element(name = "MerchantID", required = false)
    private String merchantId;

    @Element(name = "MerchantName", required = false)
    private String merchantName;

    @Element(name = "MerchantJName", required = false)
    private String merchantJName;

    @Element(name = "MerchantAddress", required = false)
    private String merchantAddress;

    @Element(name = "MerchantPhone", required = false)
    private String merchantPhone;

    @Element(name = "MerchantWeb", required = false)
    private String merchantWeb;

    @Element(name = "TerminalID", required = false)
    private String terminalId;

    @Element(name = "TerminalName", required = false)
    private String terminalName;

    /**
     * Boxed so a missing SessionTimeout reads as null rather than 0; callers must check before
     * unboxing.
     */
    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    public String getAmount() {
        return amount;
    }

    public String getRrn() {
        return rrn;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getTransactionServerTime() {
        return transactionServerTime;
    }

    public String getTransactionGeoLocation() {
        return transactionGeoLocation;
    }

    public String getHostResultCode() {
        return hostResultCode;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantJName() {
        return merchantJName;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }

    public String getMerchantWeb() {
        return merchantWeb;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }
}
