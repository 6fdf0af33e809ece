package ru.fenvavo.util.spirelib.command.standby;

import java.io.IOException;

import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

/**
 * Asks the terminal for its serial number and firmware version. Also used as the ping.
 */
public class GetInformationCommand extends AbstractCommand {

    @Override
    public void execute() throws IOException {
        writeData(SpireMessageType.GET_INFORMATION.getCode() + 1);
    }
}
