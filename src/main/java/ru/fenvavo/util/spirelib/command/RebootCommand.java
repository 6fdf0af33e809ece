package ru.fenvavo.util.spirelib.command;

import java.io.IOException;

import ru.fenvavo.util.spirelib.enums.SpireMessageType;

/**
 * Restarts the terminal. The terminal sends no answer before it drops the link.
 */
public class RebootCommand extends AbstractCommand {

    @Override
    public void execute() throws IOException {
        writeData(SpireMessageType.RESTART.getCode() + 1);
    }
}
