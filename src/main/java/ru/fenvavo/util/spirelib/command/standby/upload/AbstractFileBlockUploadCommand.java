/*
 * Base for file-upload commands that send raw byte blocks rather than text. writeData(byte[])
 * computes a CRC32 over the block and asks the subclass for leading bytes through getPrefixes. It
 * then writes prefixes, block and checksum as one array. Unlike the text path in AbstractCommand
 * there is no STX/ETX framing or check character, unless a prefix supplies it.
 */
package ru.fenvavo.util.spirelib.command.standby.upload;

import com.google.common.primitives.Bytes;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.logging.SpireLogger;
import ru.fenvavo.util.spirelib.util.ArrayUtils;
import ru.fenvavo.util.spirelib.util.ByteUtils;

public abstract class AbstractFileBlockUploadCommand extends AbstractCommand {

    protected void writeData(byte[] messageBody) throws IOException {
        skipUnnecessaryData();
        Checksum checksum = new CRC32();
        checksum.update(messageBody, 0, messageBody.length);
        long checkSum = checksum.getValue();
        byte[] crcBytes = ByteUtils.longToBytes(checkSum);
        // Keeps the upper-index half of the array from longToBytes as the checksum bytes; a CRC32
        // value always fits in 32 bits.
        byte[] crc = ArrayUtils.copyOfRange(crcBytes, crcBytes.length / 2, crcBytes.length);
        byte[] prefixes = getPrefixes();
        // The CRC covers only the block body, not the prefixes.
        writePrefixesContentAndCRC(prefixes, messageBody, crc);
    }

    protected byte[] getPrefixes() throws IOException {
        return new byte[0];
    }

    private void writePrefixesContentAndCRC(byte[] prefixes, byte[] content, byte[] checkSum) {
        byte[] message = Bytes.concat(prefixes, content, checkSum);
        SpireLogger.logMessage("Send - " + Arrays.toString(message) + ")");
        connectionThread.write(message);
    }

}
