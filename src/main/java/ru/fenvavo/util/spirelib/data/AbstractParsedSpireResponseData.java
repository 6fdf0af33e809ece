package ru.fenvavo.util.spirelib.data;

import ru.fenvavo.util.spirelib.enums.SpireMessageType;

/**
 * Base of every parsed device message: its type and the sequence digit it came with.
 */
public abstract class AbstractParsedSpireResponseData {

    private final SpireMessageType messageType;
    private final int sequenceNumber;

    protected AbstractParsedSpireResponseData(SpireMessageType messageType, int sequenceNumber) {
        this.messageType = messageType;
        this.sequenceNumber = sequenceNumber;
    }

    public SpireMessageType getMessageType() {
        return messageType;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }
}
