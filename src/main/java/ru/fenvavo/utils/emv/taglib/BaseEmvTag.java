package ru.fenvavo.utils.emv.taglib;

/**
 * {@code SpireSdk EMV Tags enum}
 *
 */

public enum BaseEmvTag implements EmvTag {

    /**
     * Unknown EMV Tag
     */
    Unknown(""),
    /**
     * Type of account
     */
    AccountType("5F57"),
    /**
     * Acquirer exclusion list
     */
    AcquirerExclusionList("FF7F"),
    /**
     * Acquirer identification number
     */
    AcquirerIdentifier("9F01"),
    /**
     * Additional capabilities of terminal as per Visa
     */
    AdditionalTerminalCapabilities("9F40"),
    /**
     * Alternate message for remove card prompt
     */
    AlternateMessageForRemoveCardPrompt("DF73"),
    /**
     * Amex express pay pseudo track 1 data
     */
    AmexExpressPayPseudoTrack1Data("DF45"),
    /**
     * AmexExpressPayPseudoTrack2Data
     */
    AmexExpressPayPseudoTrack2Data("DF46"),
    /**
     * AmexExpressPayUnpredictableNumberRange
     */
    AmexExpressPayUnpredictableNumberRange("DF44"),
    /**
     * AmountAuthorizedBinary
     */
    AmountAuthorizedBinary("81"),
    /**
     * AmountAuthorizedNumeric
     */
    AmountAuthorizedNumeric("9F02"),
    /**
     * AmountOfLastTransactionWithSameCard
     */
    AmountOfLastTransactionWithSameCard("DF25"),
    /**
     * AmountOtherBinary
     */
    AmountOtherBinary("9F04"),
    /**
     * Identifies a cardholder-entered numeric amount (BCD), in addition to the Amount Authorised (integer)
     */
    AmountOtherNumeric("9F03"),
    /**
     * AmountReferenceCurrency
     */
    AmountReferenceCurrency("9F3A"),
    /**
     * ApplicationCurrencyCode
     */
    ApplicationCurrencyCode("9F42"),
    /**
     * Application Cryptogram
     */
    ApplicationCryptogram("9F26"),
    /**
     * ApplicationDiscretionaryData
     */
    ApplicationDiscretionaryData("9F05"),
    /**
     * ApplicationEffectiveDate
     */
    ApplicationEffectiveDate("5F25"),
    /**
     * Application Expiration Date (YYMMDD)
     */
    ApplicationExpirationDate("5F24"),
    /**
     * service code used for deriving service application from magnetic stripe
     */
    ServiceCode("5F30"),
    /**
     * Application File Locator
     */
    ApplicationFileLocator("94"),
    /**
     * Application identifier (AID)-card
     */
    ApplicationIdentifier("4F"),
    /**
     * Indicates the capabilities of the card to support specific functions in the application
     */
    ApplicationInterchangeProfile("82"),
    /**
     * Mnemonic associated with the Application Identifier
     */
    ApplicationLabel("50"),
    /**
     * Mnemonic associated with the AID according to ISO/IEC 7813
     */
    ApplicationPreferredName("9F12"),
    /**
     * Application Template
     */
    ApplicationTemplate("61"),
    /**
     * ATC
     */
    ApplicationTransactionCounter("9F36"),
    /**
     * Version number assigned by the payment system for the application
     */
    ApplicationVersionNumber("9F08"),
    /**
     * Version number assigned by the payment system for the terminal application
     */
    TerminalApplicationVersionNumber("9F09"),
    /**
     * Authorization Code
     */
    AuthorizationCode("89"),
    /**
     * Code that defines the disposition of an Message
     */
    AuthorizationResponseCode("8A"),
    AuthorizationResponseCodeList("DF16"),
    BankIdentifierCode("5F54"),
    CardHolderLanguage("DF12"),
    /**
     * Field contains the value of a cardholder name represented as a series of hexadecimal values
     * that each represent the integer ASCII decimal representation of the
     * characters found in the cardholder name.
     */
    CardHolderName("5F20"),
    /**
     * identifies a method of verification of the cardholder's identity to be used
     * in processing the transaction
     */
    CardholderVerificationMethodList("8E"),
    /**
     * Cardholder Verification Method result
     */
    CardholderVerificationMethodResult("9F34"),
    CardIsInTheHotList("DF26"),
    /**
     * Defines the data Objects to be passed to the card in the GENERATE AC command
     */
    CardRiskManagementDataObjectList1("8C"),
    /**
     * Defines the data Objects to be passed to the card in the GENERATE AC command
     */
    CardRiskManagementDataObjectList2("8D"),
    CertificationVerificationValue("DF50"),
    ContactlessInformationOut("DF6F"),
    /**
     * Contactless kernel identifier flag
     */
    ContactlessKernelIdentifier("DF6C"),
    ContactlessSignatureCheckResult("DF6E"),
    HandOverCardFlag("DF71"),
    /**
     * Issuer Authentication via external authentication. The data sent to the card for external authentication
     */
    IssuerAuthenticationData("91"),
    /**
     * Issuer script template 1
     */
    IssuerScript1("71"),
    /**
     * Issuer script template 2
     */
    IssuerScript2("72"),
    ListOfTransactionTypesUsedByTheApplication("DF3A"),
    MaximumTargetPercentage("DF09"),
    MerchantCategoryCode("9F15"),
    MerchantIdentifier("9F16"),
    OnlinePINBlock("DF4F"),
    OnlinePINSMID("DF4E"),
    OverallContactlessTransactionLimit("DF65"),
    PayPassTransactionOutcome("DF6D"),
    PINEntryDisplayPromptString("DF69"),
    POSEntryMode("9F39"),
    ReaderRiskParameterRecord("DF6B"),
    ResultOfOnlineProcess("DF39"),
    RetryConfigurationFlag("DF74"),
    TargetPercentage("DF08"),
    /**
     * Defines Action Codes for the terminal
     */
    TerminalActionCodeDefault("DF03"),
    /**
     * Defines Action Codes for the terminal
     */
    TerminalActionCodeDenial("DF04"),
    /**
     * Defines Action Codes for the terminal
     */
    TerminalActionCodeOnline("DF05"),
    /**
     * TerminalCapabilities
     */
    TerminalCapabilities("9F33"),
    TerminalConfiguration("DF3D"),
    /**
     * TerminalCountryCode
     */
    TerminalCountryCode("9F1A"),
    TerminalDecisionAfterGenerateAC("DF31"),
    TerminalFloorLimit("9F1B"),
    /**
     * TerminalIdentification
     */
    TerminalIdentification("9F1C"),
    /**
     * TerminalOptions
     */
    TerminalOptions("DF0B"),
    /**
     * TerminalRiskManagementData
     */
    TerminalRiskManagementData("9F1D"),
    /**
     * TerminalType
     */
    TerminalType("9F35"),
    /**
     * ThresholdValue
     */
    ThresholdValue("DF07"),
    /**
     * TransactionClass
     */
    TransactionClass("DF4D"),
    /**
     * TransactionCurrencyCode
     */
    TransactionCurrencyCode("5F2A"),
    /**
     * TransactionCurrencyExponent
     */
    TransactionCurrencyExponent("5F36"),
    /**
     * TransactionDate
     */
    TransactionDate("9A"),
    /**
     * TransactionForcedOnline
     */
    TransactionForcedOnline("DF1C"),
    /**
     * TransactionPersonalIdentificationNumberData
     */
    TransactionPersonalIdentificationNumberData("99"),
    TransactionReferenceCurrency("9F3C"),
    TransactionReferenceCurrencyExponent("9F3D"),
    TransactionSequenceCounter("9F41"),
    /**
     * TransactionTime
     */
    TransactionTime("9F21"),
    /**
     * TransactionType
     */
    TransactionType("9C"),
    /**
     * TransactionTypeDescription
     */
    TransactionTypeDescription("DF70"),
    /**
     * VerificationOnlyTransactionFlag
     */
    VerificationOnlyTransactionFlag("DF75"),
    /**
     * VisaTerminalEntryCapability
     */
    VisaTerminalEntryCapability("DF6A"),
    /**
     * WrapperForIssuerScriptTagWithIncorrectLength
     */
    WrapperForIssuerScriptTagWithIncorrectLength("DF0C"),

    ICCDynamicNumber("9F4C"),
    /**
     * LanguagePreference
     */
    LanguagePreference("5F2D"),

    /**
     * Version of card application
     */
    ICCApplicationVersionNumber("9F08"),

    /**
     * Application identifier (AID) - terminal
     */
    TerminalApplicationIdentifier("9F06"),

    /**
     * default value for DDOL
     */
    DefaultValueForDDOL("DF15"),

    CVMOUTResult("DF38"),

    DefaultValueForTDOL("DF18"),
    /**
     * DED file name - 5+16
     */
    DedicatedFileName("84"),
    /**
     * This constant and the next two, PANSequenceNumber, TransactionStatusInformation,
     * TerminalVerificationResults, UnpredictableNumber and POSEntryMode are listed in
     * MainTagsToGet. Changing their numbers changes the text SpireEmvTagsToStringConverter builds.
     */
    CryptogramInformationData("9F27"),
    IssuerApplicationData("9F10"),
    IssuerScriptResults("DF11"),
    /**
     * PAN
     */
    PAN("5A"),
    PANSequenceNumber("5F34"),
    /**
     * Track 1 data
     */
    Track1Data("56"),
    /**
     * Track 2 data identifies Magnetic Stripe data residing in the ISO Track 2 MagStripe Without the scheme user data. Required by MasterCard PayPass Payments only
     */
    Track2DataMasterCard("9F6B"),
    /**
     * Track 2 data identifies Magnetic Stripe data with the scheme user data
     */
    Track2EquivalentData("57"),
    TransactionStatusInformation("9B"),
    TerminalVerificationResults("95"),
    UnpredictableNumber("9F37"),
    /**
     * Visa Contactless Off-line Available Spending amount
     */
    VisaContactlessOfflineAvailableSpendingAmount("9F5D"),
    /**
     * Field is not documented. TLV.
     */
    NATCTrack2("9F67"),
    /**
     * Transaction Category Code
     */
    TransactionCategoryCode("9F53"),
    /**
     * Interface Device (IFD) Serial Number
     */
    InterfaceDeviceSerialNumber("9F1E"),
    /**
     * Application Currency Exponent
     */
    ApplicationCurrencyExponent("9F44"),
    /**
     * OPTIONAL BY SPECIFICATION
     */
    ExtraProgressMessageFlag("DF68"),
    GenerateACControl("DF72"),
    ApplicationUsageControl("9F07"),

    /**
     * Length 3, numeric 3 bytes,
     */
    ApplicationReferenceCurrency("9F3B"),
    /**
     * Length 1, numeric 1 byte
     */
    ApplicationReferenceCurrencyExponent("9F43"),
    /**
     * Length 2-45,
     */
    CardholderNameExtended("9F0B"),
    /**
     * Length 2.
     */
    DataAuthenticationCode("9F45"),

    /**
     * FileControlInformationTemplate
     */
    FileControlInformationTemplate("6F"),

    /**
     * IssuerActionCodeDefault
     */
    IssuerActionCodeDefault("9F0D"),

    /**
     * Issuer Action Code - Denial
     */
    IssuerActionCodeDenial("9F0E"),

    /**
     * Issuer Action Code - Online
     */
    IssuerActionCodeOnline("9F0F"),

    /**
     * Length 2, numeric
     */
    IssuerCodeTableIndex("9F11"),

    /**
     * Length 48 to 248
     */
    IssuerPublicKeyCertificate("90"),
    /**
     * Field is not documented, TLV
     */
    NATCTrack1("9F64"),
    /**
     * C&PS - PCVC3(TRACKII) - Length 3, numeric 6 digit number represented in BCD
     */
    PCVC3Track2("9F65"),

    /**
     * TRACK2_DATA_CONTACTLESS
     */
    Track2DataContactless("9F6B"),
    /**
     * Certification Authority Public Key Index
     */
    CertificationAuthorityPKI("9F22"),
    /**
     * Issuer Script Identifier
     */
    IssuerScriptIdentifier("9F18"),
    /**
     * Merchant Name and Location
     */
    MerchantNameLocation("9F4E"),
    /**
     * Leng=2.
     */
    VLPTerminalSupportIndicator("9F7A"),
    /**
     * C&PS - Value as it appeared in the chip data on track 1, including
     * the leading track sentinel and the trailing LRC is stored in TRACK1.
     * Required if CVC3 is returned for track 1 and chip supports the additional track 1 data object
     * Digits are packed right-justified. Length 2, fixed length
     */
    CVC3Track1("9F60"),
    LowerConsecutiveOfflineLimit("9F14"),
    /**
     * PersonalIdentificationNumberTryCounter
     */
    PersonalIdentificationNumberTryCounter("9F17"),
    /**
     * Short File Identifier
     */
    ShortFileIndicator("88"),

    Track1DiscretionaryData("9F1F"),
    Track2DiscretionaryData("9F20"),
    UpperConsecutiveOfflineLimit("9F23"),

    /**
     * C&PS. Length 2, fixed length, Digits are represented in BCD.
     */
    CVC3("9F61"),
    PCVC3("9F62"),
    LogEntry("9F4D"),
    IssuerURL("5F50"),
    VLPAvailableFunds("9F79"),
    VLPFundsLimit("9F77"),
    VLPIssuerAuthorisationCode("9F74"),
    VLPSingleTransactionLimit("9F78"),

    /**
     * TerminalCompatibilityIndicator
     */
    TerminalCompatibilityIndicator("9F52"),
    VLPTerminalTransactionLimit("9F7B"),
    TransactionCertificateHashValue("98"),
    LastOnlineApplicationTransactionCounterRegister("9F13"),
    PUNATCTrack1("9F63"),
    IssuerCountryCode("5F28"),
    IssuerID("42"),
    IssuerScriptResultsForProcessor("9F5B"),
    ApplicationPriorityIndicator("87"),
    CardTransactionQualifiers("9F6C"),
    VLPResetThreshold("9F6D"),
    CardAdditionalProcesses("9F68"),
    CustomerExclusiveData("9F7C"),

    /**
     * Индикатор используемой технологии взаимодействия с терминалом:
     * Значения бит: 0110 00xx — контактное взаимодействие
     * 1000 01xx (04-07) — расширеннное бесконтактное
     * взаимодействие
     * 1000 10xx (08-0B) — карта бесконтактного доступа к
     * транспорту
     * 1000 11xx (0C-0F) — только бесконтактное взаимодействие
     */
    FormFactorIndicator("9F6E"),

    /* Pseudo tags for particular functions */
    EncryptedTrack2Data("encryptedTrack"),
    /**
     * A pseudo tag with a name instead of an EMV number. SpireEmvTagsPackager fills it from the
     * part after US in the combined track field, only when that part exists.
     */
    DukptKeySerialNumber("ksn"),
    /**
     * SpireEmvTagsPackager fills this from the decimal field passed through int2HexZeroPad.
     */
    ClearTrack2DataLength("clearTrack2DataLength");

    /**
     * Hex tag number as text, two or four characters, or a plain name for pseudo tags.
     * Two-character numbers are padded to four by SpireEmvTagsToStringConverter.
     */
    private final String tagNumber;

    BaseEmvTag(String tagNumber) {
        this.tagNumber = tagNumber;
    }

    @Override
    public String getTagNumber() {
        return this.tagNumber;
    }

    /**
     * Linear, case-insensitive search in declaration order where the first match wins. The shared
     * number 9F08 resolves to ApplicationVersionNumber, not ICCApplicationVersionNumber, and 9F6B
     * resolves to Track2DataMasterCard. No match, including null, gives Unknown.
     */
    public static BaseEmvTag getByTagNumber(String tagNumber) {
        for (BaseEmvTag tag : values())
            if (tag.getTagNumber().equalsIgnoreCase(tagNumber)) {
                return tag;
            }
        return BaseEmvTag.Unknown;
    }
}
