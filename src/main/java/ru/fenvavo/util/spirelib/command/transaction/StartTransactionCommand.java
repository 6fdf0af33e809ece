/*
 * Turns one StartTransactionData into a START_PROCESS message and writes it once per execute.
 */
package ru.fenvavo.util.spirelib.command.transaction;

import java.io.IOException;

import ru.fenvavo.util.spirelib.api.dto.StartTransactionData;
import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.util.DateTimeFormatter;

/**
 * Starts card processing with the stored transaction values. The terminal sends no answer frame;
 * it goes on with status reports.
 */
public class StartTransactionCommand extends AbstractCommand {

    private final StartTransactionData data;

    public StartTransactionCommand(StartTransactionData data) {
        this.data = data;
    }

    @Override
    public void execute() throws IOException {
        // The code, sequence number 1, process type code, formatted date, transaction type code
        // and amount run together without separators, then come FS and the entry mode code. The
        // amount has no padding or decimal point, so 1250 is written as 1250. An empty entry mode
        // still leaves the trailing FS.
        writeData(SpireMessageType.START_PROCESS.getCode() + 1 +
                data.getProcessType().getCode() +
                DateTimeFormatter.format(data.getTransactionDate()) +
                data.getTransactionType().getCode() +
                data.getAmount() +
                SpireSpecialSymbolCode.FS.getCharCode() +
                data.getEntryModeCode());
    }
}
