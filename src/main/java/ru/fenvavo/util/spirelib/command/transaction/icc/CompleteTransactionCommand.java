/*
 * Writes the CompleteTransactionData text unchanged. Its sequence number and response value are
 * set by whoever builds that data.
 */
package ru.fenvavo.util.spirelib.command.transaction.icc;

import java.io.IOException;

import ru.fenvavo.util.spirelib.api.dto.CompleteTransactionData;
import ru.fenvavo.util.spirelib.command.AbstractCommand;

/**
 * Answers the terminal's COMPLETE_TRANSACTION message.
 */
public class CompleteTransactionCommand extends AbstractCommand {

    private final CompleteTransactionData data;

    public CompleteTransactionCommand(CompleteTransactionData data) {
        this.data = data;
    }

    @Override
    public void execute() throws IOException {
        writeData(data.toString());
    }
}
