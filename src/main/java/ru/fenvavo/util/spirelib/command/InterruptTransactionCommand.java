package ru.fenvavo.util.spirelib.command;

import java.io.IOException;

import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireTransactionTerminationReason;

/**
 * Asks the terminal to terminate the running transaction on behalf of the EPOS.
 */
public class InterruptTransactionCommand extends AbstractCommand {

    @Override
    public void execute() throws IOException {
        writeData(SpireMessageType.TERMINATE_TRANSACTION.getCode() + 1 + SpireTransactionTerminationReason.TRANSACTION_TERMINATED.getDigitalCode());
    }
}
