package ru.fenvavo.util.spirelib.command.transaction.icc;

import java.io.IOException;

import ru.fenvavo.util.spirelib.api.dto.GoOnlineData;
import ru.fenvavo.util.spirelib.command.AbstractCommand;

/**
 * Passes the host result of an online authorisation to the terminal.
 */
public class GoOnlineCommand extends AbstractCommand {

    private final GoOnlineData data;

    public GoOnlineCommand(GoOnlineData data) {
        this.data = data;
    }

    @Override
    public void execute() throws IOException {
        writeData(data.toString());
    }
}
