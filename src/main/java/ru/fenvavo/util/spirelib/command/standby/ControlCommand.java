/*
 * Sends a ControlData value as a framed text message; the payload is exactly data.toString(), so
 * that method's output defines what goes on the wire.
 */
package ru.fenvavo.util.spirelib.command.standby;

import java.io.IOException;

import ru.fenvavo.util.spirelib.api.dto.ControlData;
import ru.fenvavo.util.spirelib.command.AbstractCommand;

public class ControlCommand extends AbstractCommand {

    private final ControlData data;

    public ControlCommand(ControlData data) {
        this.data = data;
    }

    @Override
    public void execute() throws IOException {
        writeData(data.toString());
    }
}
