/*
 * Writes the SIGNATURE_VERIFIED code, sequence number 1 and the success response code as one
 * string, with no separators and no further fields.
 */
package ru.fenvavo.util.spirelib.command.transaction;

import java.io.IOException;

import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

/**
 * Confirms the terminal's signature verification message.
 */
public class SignatureVerifiedCommand extends AbstractCommand {

    @Override
    public void execute() throws IOException {
        writeData(SpireMessageType.SIGNATURE_VERIFIED.getCode() + 1 + SpireResponseValue.REQUEST_SUCCESSFULLY_PROCESSED.getCode());
    }
}
