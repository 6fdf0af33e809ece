/*
 * Holds a parsed before-go-online response: application id, advice-required flag, gratuity amount,
 * encrypted PIN and a PIN DUKPT key serial number. Message type and sequence control number go to
 * the base class, and the other five values are set once and read back through getters.
 */
package ru.fenvavo.util.spirelib.data.icc;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireAdviceRequired;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class BeforeGoOnlineResponseData extends AbstractParsedSpireResponseData {

    private final String applicationId;
    private final SpireAdviceRequired adviceRequired;
    /**
     * Kept as a long as passed in; this class applies no scaling or range check.
     */
    private final long gratuityAmount;
    /**
     * Both PIN strings are stored exactly as passed; this class does no decryption, parsing or
     * formatting of them.
     */
    private final String encryptedPin;
    private final String pinDukptKeySerialNumber;

    /**
     * No argument is checked, so nulls are kept and returned by the getters.
     */
    public BeforeGoOnlineResponseData(SpireMessageType spireMessageType, int sequenceControlNumber, String applicationId,
                                      SpireAdviceRequired adviceRequired, long gratuityAmount, String encryptedPin,
                                      String pinDukptKeySerialNumber) {
        super(spireMessageType, sequenceControlNumber);
        this.applicationId = applicationId;
        this.adviceRequired = adviceRequired;
        this.gratuityAmount = gratuityAmount;
        this.encryptedPin = encryptedPin;
        this.pinDukptKeySerialNumber = pinDukptKeySerialNumber;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public SpireAdviceRequired getAdviceRequired() {
        return adviceRequired;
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
