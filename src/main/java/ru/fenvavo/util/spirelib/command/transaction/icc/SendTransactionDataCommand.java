/*
 * Answers the terminal's request by writing the data object's toString output as the payload, so
 * that method alone decides the text sent.
 */
package ru.fenvavo.util.spirelib.command.transaction.icc;

import java.io.IOException;

import ru.fenvavo.util.spirelib.api.dto.ApplicationAndTransactionData;
import ru.fenvavo.util.spirelib.command.AbstractCommand;

/**
 * Answers the terminal's request for transaction and application data.
 */
public class SendTransactionDataCommand extends AbstractCommand {

    private final ApplicationAndTransactionData data;

    public SendTransactionDataCommand(ApplicationAndTransactionData data) {
        this.data = data;
    }

    @Override
    public void execute() throws IOException {
        // A null data object is not caught in the constructor; it fails here with
        // NullPointerException when toString is called.
        writeData(data.toString());
    }
}
