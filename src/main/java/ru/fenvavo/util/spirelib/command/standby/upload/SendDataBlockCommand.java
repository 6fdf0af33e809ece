package ru.fenvavo.util.spirelib.command.standby.upload;

import java.io.IOException;

/**
 * Any upload block after the first: the raw block and its CRC32, with no header.
 */
public class SendDataBlockCommand extends AbstractFileBlockUploadCommand {

    private final byte[] blockContent;

    public SendDataBlockCommand(byte[] blockContent) {
        this.blockContent = blockContent;
    }

    @Override
    public void execute() throws IOException {
        writeData(blockContent);
    }
}
