/*
 * Sends the TERMINATE_TRANSACTION code, the stored sequence number and the success response code
 * as one string with no separators.
 */
package ru.fenvavo.util.spirelib.command;

import java.io.IOException;

import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

/**
 * Acknowledges a transaction termination by echoing its sequence number back.
 */
public class TerminationAcceptCommand extends AbstractCommand {

    private final int sequence;

    public TerminationAcceptCommand(int sequenceNumber) {
        sequence = sequenceNumber;
    }

    @Override
    public void execute() throws IOException {
        // The leading empty string makes every operand join as text rather than add numerically.
        writeData("" + SpireMessageType.TERMINATE_TRANSACTION.getCode() + sequence + SpireResponseValue.REQUEST_SUCCESSFULLY_PROCESSED.getCode());
    }
}
