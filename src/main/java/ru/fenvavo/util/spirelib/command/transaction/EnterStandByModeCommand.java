package ru.fenvavo.util.spirelib.command.transaction;

import java.io.IOException;

import ru.fenvavo.util.spirelib.SpireController;
import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

/**
 * Returns the terminal from transaction mode to stand-by. The terminal answers with a STAND_BY
 * message.
 */
public class EnterStandByModeCommand extends AbstractCommand {

    /**
     * The controller learns of the mode change from the terminal's STAND_BY answer, so it is not
     * kept here.
     */
    public EnterStandByModeCommand(SpireController controller) {
    }

    @Override
    public void execute() throws IOException {
        writeData(SpireMessageType.STAND_BY.getCode() + 1);
    }
}
