/*
 * Maps the XML reply to a reversal request onto a plain object through the Simple XML framework,
 * adding the elements below to whatever BaseResponse maps. Every element is optional, so a reply
 * that lacks one leaves its field null and callers must check before use. Values stay as raw text
 * except SessionTimeout, which is parsed as an Integer. Public getters expose the parsed values,
 * and package-private setters that return the same instance let code in this package fill a
 * response by chaining calls.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false makes the deserializer skip elements in the reply that have no matching field
 * here instead of failing on them; the root element must still be named Reversal.
 */
@Root(name = "Reversal", strict = false)
public class ReversalResponse extends BaseResponse {

    /**
     * HostResultCode and HostResultStr are kept exactly as received; nothing in this class
     * compares or parses them.
     */
    @Element(name = "HostResultCode", required = false)
    private String hostResultCode;

    @Element(name = "TransServerTime", required = false)
    private String transactionServerTime;

    @Element(name = "TransGeoLocation", required = false)
    private String transactionGeoLocation;

    @Element(name = "AuthCode", required = false)
    private String authCode;

    @Element(name = "HostResultStr", required = false)
    private String hostResultString;

    @Element(name = "GMT", required = false)
    private String gmt;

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
     * PAN, ExpDate and CardHolderName are stored verbatim as strings; no masking or formatting is
     * applied in this class.
     */
    @Element(name = "PAN", required = false)
    private String pan;

    @Element(name = "ExpDate", required = false)
    private String expiryDate;

    @Element(name = "CardHolderName", required = false)
    private String cardHolderName;

    /**
     * The RevAmount element lands in a field named amount and stays a String, so any arithmetic
     * needs parsing by the caller; SetStepParamsResponse, by contrast, reads its amount as a Long.
     */
    @Element(name = "RevAmount", required = false)
    private String amount;

    /**
     * Boxed Integer, so an absent SessionTimeout element gives null rather than 0.
     */
    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    @Element(name = "TypeCard", required = false)
    private String cardType;

    public String getHostResultCode() {
        return hostResultCode;
    }

    public String getTransactionServerTime() {
        return transactionServerTime;
    }

    public String getTransactionGeoLocation() {
        return transactionGeoLocation;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getHostResultString() {
        return hostResultString;
    }

    public String getGmt() {
        return gmt;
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

    public String getPan() {
        return pan;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    public String getCardType() {
        return cardType;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Each setter assigns its argument with no checks and returns this, so a chain such as
     * response.amount("100").authCode("A1") fills several fields in one expression; passing null
     * clears a field.
     */
    ReversalResponse amount(String amount) {
        this.amount = amount;
        return this;
    }

    ReversalResponse hostResultCode(String hostResultCode) {
        this.hostResultCode = hostResultCode;
        return this;
    }

    ReversalResponse transactionServerTime(String transactionServerTime) {
        this.transactionServerTime = transactionServerTime;
        return this;
    }

    ReversalResponse transactionGeoLocation(String transactionGeoLocation) {
        this.transactionGeoLocation = transactionGeoLocation;
        return this;
    }

    ReversalResponse authCode(String authCode) {
        this.authCode = authCode;
        return this;
    }

    ReversalResponse hostResultString(String hostResultString) {
        this.hostResultString = hostResultString;
        return this;
    }

    ReversalResponse gmt(String gmt) {
        this.gmt = gmt;
        return this;
    }

    ReversalResponse merchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    ReversalResponse merchantName(String merchantName) {
        this.merchantName = merchantName;
        return this;
    }

    ReversalResponse merchantJName(String merchantJName) {
        this.merchantJName = merchantJName;
        return this;
    }

    ReversalResponse merchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
        return this;
    }

    ReversalResponse merchantPhone(String merchantPhone) {
        this.merchantPhone = merchantPhone;
        return this;
    }

    ReversalResponse merchantWeb(String merchantWeb) {
        this.merchantWeb = merchantWeb;
        return this;
    }

    ReversalResponse terminalId(String terminalId) {
        this.terminalId = terminalId;
        return this;
    }

    ReversalResponse terminalName(String terminalName) {
        this.terminalName = terminalName;
        return this;
    }

    ReversalResponse pan(String pan) {
        this.pan = pan;
        return this;
    }

    ReversalResponse expiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
        return this;
    }

    ReversalResponse cardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
        return this;
    }

    /**
     * Takes an Integer so a null timeout can be set, matching what an absent element produces.
     */
    ReversalResponse sessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
        return this;
    }

    ReversalResponse cardType(String cardType) {
        this.cardType = cardType;
        return this;
    }
}
