// Stand-in for the card-reader SDK's Parameter enum: the keys of request and response maps. Each constant
// carries its EMV tag, or "00" when it is a reader field with no EMV tag.
package com.roam.roamreaderunifiedapi.constants;

/**
 * Maps each key to a hex EMV tag string, so getEnum finds a key by tag number or hex text, for
 * example "9F02" parsed as 0x9F02. Keys with tag "00" parse to zero, which getEnum rejects, so
 * lookup never returns them; null or unparsable text and an unknown tag also give null.
 */
public enum Parameter {
    AdditionalTerminalCapabilities("9F40"),
    AmountAuthorizedBinary("81"),
    AmountAuthorizedNumeric("9F02"),
    AmountOtherBinary("9F04"),
    AmountOtherNumeric("9F03"),
    ApplicationCryptogram("9F26"),
    ApplicationEffectiveDate("5F25"),
    ApplicationExpirationDate("5F24"),
    ApplicationIdentifier("4F"),
    ApplicationInterchangeProfile("82"),
    ApplicationLabel("50"),
    ApplicationTransactionCounter("9F36"),
    ApplicationVersionNumber("9F09"),
    AuthorizationCode("89"),
    AuthorizationResponseCode("8A"),
    AuthorizationResponseCodeList("00"),
    CVMOUTresult("00"),
    CardHolderName("5F20"),
    CardRiskManagementDataObjectList1("8C"),
    CardType("00"),
    CardholderVerificationMethodResult("9F34"),
    Command("00"),
    ContactlessInformationOut("00"),
    CryptogramInformationData("9F27"),
    DedicatedFileName("84"),
    DefaultValueForDDOL("00"),
    EncryptedIsoPinBlock("00"),
    EncryptedTrack("00"),
    ErrorCode("00"),
    ErrorDetails("00"),
    ExtraProgressMessageFlag("00"),
    GenerateACControl("00"),
    InterfaceDeviceSerialNumber("9F1E"),
    IssuerApplicationData("9F10"),
    IssuerAuthenticationData("91"),
    IssuerScript1("71"),
    KSN("00"),
    Last4PANDigits("00"),
    ListOfApplicationIdentifiers("00"),
    Maximumtargetpercentage("00"),
    MerchantCategoryCode("9F15"),
    OnlinePINBlock("00"),
    OnlinePINBlockFormat("00"),
    OnlinePINBlockKeyLocator("00"),
    OverallContactlessTransactionLimit("00"),
    PAN("5A"),
    PANSequenceNumber("5F34"),
    POSEntryMode("9F39"),
    PayPassThirdPartyData("9F6E"),
    RawResponse("00"),
    ReaderVersionInfo("00"),
    ResponseCode("00"),
    ResponseType("00"),
    ResultofOnlineProcess("00"),
    TargetPercentage("00"),
    TerminalActionCodeDefault("00"),
    TerminalActionCodeDenial("00"),
    TerminalActionCodeOnline("00"),
    TerminalApplicationIdentifier("9F06"),
    TerminalCapabilities("9F33"),
    TerminalConfiguration("00"),
    TerminalCountryCode("9F1A"),
    TerminalFloorLimit("9F1B"),
    TerminalIdentification("9F1C"),
    TerminalType("9F35"),
    TerminalVerificationResults("95"),
    ThresholdValue("00"),
    Track1Data("56"),
    Track2DataMasterCard("9F6B"),
    Track2EquivalentData("57"),
    TransactionCurrencyCode("5F2A"),
    TransactionCurrencyExponent("5F36"),
    TransactionDate("9A"),
    TransactionPersonalIdentificationNumberData("99"),
    TransactionSequenceCounter("9F41"),
    TransactionStatusInformation("9B"),
    TransactionTime("9F21"),
    TransactionType("9C"),
    UnpredictableNumber("9F37");

    private final String tagString;

    Parameter(String tagString) {
        this.tagString = tagString;
    }

    public String getTagString() {
        return tagString;
    }

    public long getTag() {
        return Long.parseLong(tagString, 16);
    }

    public static Parameter getEnum(long tag) {
        if (tag == 0) {
            return null;
        }
        for (Parameter parameter : values()) {
            if (parameter.getTag() == tag) {
                return parameter;
            }
        }
        return null;
    }

    public static Parameter getEnum(String hexTag) {
        if (hexTag == null) {
            return null;
        }
        try {
            return getEnum(Long.parseLong(hexTag.trim(), 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
