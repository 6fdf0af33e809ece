/*
 * Immutable response to transaction-mode initialization. It carries the response value, the card
 * reader capability, and the secure modes for sensitive data and for PIN. The message type and
 * sequence number are handed to AbstractParsedSpireResponseData. All four fields are set once in
 * the constructor without validation, so they hold exactly what was passed, nulls included.
 */
package ru.fenvavo.util.spirelib.data;

import ru.fenvavo.util.spirelib.data.enums.SpireCardReaderCapability;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.data.enums.SpireSecureMode;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class TransactionModeInitializationResponseData extends AbstractParsedSpireResponseData
{
    private final SpireResponseValue responseValue;
    /**
     * A value from SpireCardReaderCapability.getByCode is CHIP_READER both for code "01" and for
     * any unrecognized code, so this field alone cannot tell them apart.
     */
    private final SpireCardReaderCapability cardReaderCapability;
    /**
     * Two fields share the SpireSecureMode type; the constructor takes sensitive-information mode
     * before PIN mode, and swapping the arguments still compiles.
     */
    private final SpireSecureMode sensitiveInformationSecureMode;
    private final SpireSecureMode pinSecureMode;

    public TransactionModeInitializationResponseData(SpireMessageType spireMessageType,
                                                     int sequenceNumber,
                                                     SpireResponseValue responseValue,
                                                     SpireCardReaderCapability cardReaderCapability,
                                                     SpireSecureMode sensitiveInformationSecureMode,
                                                     SpireSecureMode pinSecureMode)
    {
        super(spireMessageType, sequenceNumber);
        this.responseValue = responseValue;
        this.cardReaderCapability = cardReaderCapability;
        this.sensitiveInformationSecureMode = sensitiveInformationSecureMode;
        this.pinSecureMode = pinSecureMode;
    }

    public SpireResponseValue getResponseValue()
    {
        return responseValue;
    }

    public SpireCardReaderCapability getCardReaderCapability()
    {
        return cardReaderCapability;
    }

    public SpireSecureMode getSensitiveInformationSecureMode()
    {
        return sensitiveInformationSecureMode;
    }

    public SpireSecureMode getPinSecureMode()
    {
        return pinSecureMode;
    }
}
