/*
 * Acknowledges a parsed terminal response by sending a status message that echoes that response's
 * sequence number, followed by the accept code.
 */
package ru.fenvavo.util.spirelib.command;

import java.io.IOException;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireReportResponse;

public class AcceptCommand extends AbstractCommand {

    private final int sequence;

    public AcceptCommand(AbstractParsedSpireResponseData spireResponseData) {
        sequence = spireResponseData.getSequenceNumber();
    }

    @Override
    public void execute() throws IOException {
        // The leading "" forces string concatenation, so the parts are joined as text rather than
        // summed if getCode returns a number or char; for example, sequence 7 appends "7".
        writeData("" + SpireMessageType.STATUS_MESSAGE.getCode() + sequence + SpireReportResponse.ACCEPT.getCode());
    }
}
