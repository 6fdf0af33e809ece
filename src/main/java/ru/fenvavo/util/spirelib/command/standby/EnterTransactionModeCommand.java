package ru.fenvavo.util.spirelib.command.standby;

import java.io.IOException;

import ru.fenvavo.util.spirelib.api.dto.EnterTransactionModeData;
import ru.fenvavo.util.spirelib.command.AbstractCommand;

/**
 * The EnterTransactionModeData text is the whole payload. The terminal answers with a TRANSACTION_MODE_INITIALISATION message.
 */
public class EnterTransactionModeCommand extends AbstractCommand {

    private final EnterTransactionModeData data;

    public EnterTransactionModeCommand(EnterTransactionModeData data) {
        this.data = data;
    }

    @Override
    public void execute() throws IOException {
        writeData(data.toString());
    }
}
