/*
 * Sends the first block of a file upload. The block is prefixed with STX and the total file
 * length, so the receiver gets the overall size with the first block. The parent class appends the
 * CRC32 of this block only.
 */
package ru.fenvavo.util.spirelib.command.standby.upload;

import com.google.common.primitives.Bytes;

import java.io.IOException;

import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.util.ByteUtils;

public class SendFirstDataBlockCommand extends AbstractFileBlockUploadCommand {

    private final int allFileContentLength;
    private final byte[] blockContent;

    public SendFirstDataBlockCommand(int allFileContentLength, byte[] blockContent) {
        this.allFileContentLength = allFileContentLength;
        this.blockContent = blockContent;
    }

    @Override
    public void execute() throws IOException {
        writeData(blockContent);
    }

    @Override
    protected byte[] getPrefixes() throws IOException {
        // This is the length of all the file content, not of this block, encoded by
        // ByteUtils.intToBytes.
        byte[] fileLengthBytes = ByteUtils.intToBytes(allFileContentLength);
        return Bytes.concat(new byte[]{SpireSpecialSymbolCode.STX.getCode()}, fileLengthBytes);
    }
}
