/*
 * Sends a terminate-transaction message whose payload is that message type's code followed by the
 * fixed text "115", framed by writeData.
 */
package ru.fenvavo.util.spirelib.command;

import java.io.IOException;

import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class Test48Command extends AbstractCommand {


    @Override
    public void execute() throws IOException {
        String newFields = "115";
        writeData(SpireMessageType.TERMINATE_TRANSACTION.getCode() + newFields);
    }
}
