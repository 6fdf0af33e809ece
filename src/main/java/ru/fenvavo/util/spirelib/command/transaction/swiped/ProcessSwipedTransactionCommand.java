/*
 * Answers the terminal once a swiped transaction's host outcome is known, writing one message
 * built from fixed codes and the result given to the constructor.
 */
package ru.fenvavo.util.spirelib.command.transaction.swiped;

import java.io.IOException;

import ru.fenvavo.util.spirelib.api.enums.SpireSwipedTransactionResult;
import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

/**
 * Passes the host result of a swiped transaction to the terminal.
 */
public class ProcessSwipedTransactionCommand extends AbstractCommand {

    private final SpireSwipedTransactionResult result;

    public ProcessSwipedTransactionCommand(SpireSwipedTransactionResult result) {
        this.result = result;
    }

    @Override
    public void execute() throws IOException {
        // The parts are joined in this order: message type code, the literal 1, the success
        // response code, then the result code; changing the order changes the message the terminal
        // reads.
        writeData(SpireMessageType.PROCESS_SWIPED_CARD.getCode() + 1 + SpireResponseValue.REQUEST_SUCCESSFULLY_PROCESSED.getCode() + result.getCode());
    }
}
