/*
 * Holds the parsed fields of one swiped-transaction response. The message type and numeric result
 * go to the shared parent, and three track-2 related strings are stored as given and returned
 * unchanged by their getters, so an instance is read-only once built.
 */
package ru.fenvavo.util.spirelib.data.swiped;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class GetSwipedTransactionResponseData extends AbstractParsedSpireResponseData {

    private final String maskedCardTrack2Data;
    private final String encryptedCardTrack2Data;
    private final String dukptKeySerialNumberOrInitialVector;

    /**
     * Takes the strings exactly as the parser supplies them; no null, length or format checks are
     * made here.
     */
    public GetSwipedTransactionResponseData(SpireMessageType messageType, int result, String maskedCardTrack2Data, String encryptedCardTrack2Data, String dukptKeySerialNumberOrInitialVector) {
        super(messageType, result);
        this.maskedCardTrack2Data = maskedCardTrack2Data;
        this.encryptedCardTrack2Data = encryptedCardTrack2Data;
        this.dukptKeySerialNumberOrInitialVector = dukptKeySerialNumberOrInitialVector;
    }

    public String getMaskedCardTrack2Data() {
        return maskedCardTrack2Data;
    }

    public String getEncryptedCardTrack2Data() {
        return encryptedCardTrack2Data;
    }

    public String getDukptKeySerialNumberOrInitialVector() {
        return dukptKeySerialNumberOrInitialVector;
    }
}
