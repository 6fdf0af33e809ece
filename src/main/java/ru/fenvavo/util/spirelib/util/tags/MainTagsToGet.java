/*
 * Holds a fixed, ordered set of EMV tags, filled once in the static initializer and handed out by
 * getTags. When this set is passed to SpireEmvTagsPackager.parseAndPack, response fields are
 * paired with these tags by position. Reordering, inserting or removing an entry therefore shifts
 * every later value onto the wrong tag.
 */
package ru.fenvavo.util.spirelib.util.tags;

import java.util.LinkedHashSet;

import ru.fenvavo.utils.emv.taglib.BaseEmvTag;
import ru.fenvavo.utils.emv.taglib.EmvTag;

public class MainTagsToGet {

    /**
     * A LinkedHashSet keeps insertion order and drops duplicates, so re-adding a tag that is
     * already present leaves its position unchanged.
     */
    private static final LinkedHashSet<EmvTag> mainTagsToGetFromCard = new LinkedHashSet<>();

    static {
        mainTagsToGetFromCard.add(BaseEmvTag.Track2EquivalentData);
        mainTagsToGetFromCard.add(BaseEmvTag.ApplicationCryptogram);
        mainTagsToGetFromCard.add(BaseEmvTag.CryptogramInformationData);
        mainTagsToGetFromCard.add(BaseEmvTag.PAN);
        mainTagsToGetFromCard.add(BaseEmvTag.TransactionCurrencyCode);
        mainTagsToGetFromCard.add(BaseEmvTag.TransactionDate);
        mainTagsToGetFromCard.add(BaseEmvTag.TransactionStatusInformation);
        mainTagsToGetFromCard.add(BaseEmvTag.TransactionType);
        mainTagsToGetFromCard.add(BaseEmvTag.ApplicationInterchangeProfile);
        mainTagsToGetFromCard.add(BaseEmvTag.TransactionCurrencyExponent);
        mainTagsToGetFromCard.add(BaseEmvTag.DedicatedFileName);
        mainTagsToGetFromCard.add(BaseEmvTag.PANSequenceNumber);
        mainTagsToGetFromCard.add(BaseEmvTag.TerminalVerificationResults);
        mainTagsToGetFromCard.add(BaseEmvTag.TerminalCountryCode);
        mainTagsToGetFromCard.add(BaseEmvTag.AmountAuthorizedNumeric);
        mainTagsToGetFromCard.add(BaseEmvTag.ApplicationTransactionCounter);
        mainTagsToGetFromCard.add(BaseEmvTag.UnpredictableNumber);
        mainTagsToGetFromCard.add(BaseEmvTag.TerminalType);
        mainTagsToGetFromCard.add(BaseEmvTag.TerminalApplicationIdentifier);
        mainTagsToGetFromCard.add(BaseEmvTag.CardholderVerificationMethodResult);
        mainTagsToGetFromCard.add(BaseEmvTag.TerminalCapabilities);
        mainTagsToGetFromCard.add(BaseEmvTag.AmountOtherNumeric);
        mainTagsToGetFromCard.add(BaseEmvTag.CardRiskManagementDataObjectList1);
        mainTagsToGetFromCard.add(BaseEmvTag.ICCApplicationVersionNumber);
        mainTagsToGetFromCard.add(BaseEmvTag.IssuerApplicationData);
        mainTagsToGetFromCard.add(BaseEmvTag.ApplicationLabel);
        mainTagsToGetFromCard.add(BaseEmvTag.CardHolderName);
        mainTagsToGetFromCard.add(BaseEmvTag.POSEntryMode);
        mainTagsToGetFromCard.add(BaseEmvTag.FormFactorIndicator);
        // These two SpireEmvTag entries mark compound fields. parseAndPack does not store them
        // directly but expands them into BaseEmvTag pseudo tags.
        mainTagsToGetFromCard.add(SpireEmvTag.EncryptedTrack2DataAndDukptKeySerialNumber);
        mainTagsToGetFromCard.add(SpireEmvTag.ClearTrack2DataLength);
        mainTagsToGetFromCard.add(BaseEmvTag.InterfaceDeviceSerialNumber);
    }

    /**
     * Returns the shared set itself, not a copy, so a caller that modifies it changes what every
     * later caller sees.
     */
    public static LinkedHashSet<EmvTag> getTags() {
        return mainTagsToGetFromCard;
    }
}
