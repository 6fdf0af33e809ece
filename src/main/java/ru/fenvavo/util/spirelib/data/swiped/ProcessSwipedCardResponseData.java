/*
 * Carries the parsed result of processing a swiped card: an ICC fallback mark, masked and
 * encrypted track-2 data with its key serial number or initial vector, a gratuity amount, and an
 * encrypted PIN with its own key serial number. Message type and result are passed to the parent.
 * Every field is final and each getter returns the stored value, so the object is read-only after
 * construction.
 */
package ru.fenvavo.util.spirelib.data.swiped;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.data.swiped.enums.SpireICCFallbackMark;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class ProcessSwipedCardResponseData extends AbstractParsedSpireResponseData {

    /**
     * When built through SpireICCFallbackMark.getByCode, an unrecognised device code arrives here
     * as UNKNOWN rather than null; the constructor itself accepts whatever it is given.
     */
    private final SpireICCFallbackMark iccFallback;
    private final String maskedCardTrack2Data;
    private final String encryptedCardTrack2Data;
    private final String track2DataDukptKeySerialNumberOrInitialVector;
    /**
     * Stored as a raw long with no unit conversion or range check, so its scale is whatever the
     * parser hands in.
     */
    private final long gratuityAmount;
    private final String encryptedPin;
    private final String pinDukptKeySerialNumber;

    public ProcessSwipedCardResponseData(SpireMessageType messageType, int result, SpireICCFallbackMark iccFallback,
                                         String maskedCardTrack2Data, String encryptedCardTrack2Data,
                                         String track2DataDukptKeySerialNumberOrInitialVector, long gratuityAmount,
                                         String encryptedPin, String pinDukptKeySerialNumber) {
        super(messageType, result);
        this.iccFallback = iccFallback;
        this.maskedCardTrack2Data = maskedCardTrack2Data;
        this.encryptedCardTrack2Data = encryptedCardTrack2Data;
        this.track2DataDukptKeySerialNumberOrInitialVector = track2DataDukptKeySerialNumberOrInitialVector;
        this.gratuityAmount = gratuityAmount;
        this.encryptedPin = encryptedPin;
        this.pinDukptKeySerialNumber = pinDukptKeySerialNumber;
    }

    public SpireICCFallbackMark getIccFallback() {
        return iccFallback;
    }

    public String getMaskedCardTrack2Data() {
        return maskedCardTrack2Data;
    }

    public String getEncryptedCardTrack2Data() {
        return encryptedCardTrack2Data;
    }

    public String getTrack2DataDukptKeySerialNumberOrInitialVector() {
        return track2DataDukptKeySerialNumberOrInitialVector;
    }

    public long getGratuityAmount() {
        return gratuityAmount;
    }

    public String getEncryptedPin() {
        return encryptedPin;
    }

    public String getPinDukptKeySerialNumber() {
        return pinDukptKeySerialNumber;
    }
}
