/*
 * Base for commands that send text payloads to the terminal over a shared ConnectionThread.
 * Subclasses implement execute and call writeData, which calls skip on the connection and then
 * frames the payload as STX, payload bytes, ETX and a check character. It then logs the message
 * and writes it. setConnectionThread must be called before execute runs, because every write
 * method dereferences that field.
 */
package ru.fenvavo.util.spirelib.command;

import com.google.common.primitives.Bytes;

import java.io.IOException;
import java.util.Arrays;

import ru.fenvavo.util.spirelib.ConnectionThread;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.logging.SpireLogger;
import ru.fenvavo.util.spirelib.util.CheckCharacterCalculator;

public abstract class AbstractCommand implements Command {

    protected ConnectionThread connectionThread;

    @Override
    public void setConnectionThread(ConnectionThread connectionThread) {
        this.connectionThread = connectionThread;
    }

    /**
     * Only a fixed message is logged; the error argument is not used.
     */
    @Override
    public void onError(Throwable error) {
        SpireLogger.logMessage("Error writing data");
    }

    protected void writeData(String data) throws IOException {
        skipUnnecessaryData();
        byte[] message = createSpireMessage(data);
        SpireLogger.logMessage("Send - " + data + " (" + Arrays.toString(message) + ")");
        connectionThread.write(message);
    }

    private byte[] createSpireMessage(String data) {
        byte[] startOfTransmission = new byte[]{SpireSpecialSymbolCode.STX.getCode()};
        // String.getBytes() with no argument encodes with the platform default charset.
        byte[] messageData = data.getBytes();
        byte endOfTransmission = SpireSpecialSymbolCode.ETX.getCode();
        // The check character is computed from the data string, not from its encoded bytes, and so
        // covers neither STX nor ETX.
        byte checkCharacter = CheckCharacterCalculator.calculateCheckCharacter(data);
        return Bytes.concat(startOfTransmission, messageData, new byte[]{endOfTransmission, checkCharacter});
    }

    /**
     * Writes one raw byte with no framing, no check character and no preceding skip.
     */
    protected void writeByte(byte data) throws IOException {
        SpireLogger.logMessage("Send - " + data);
        connectionThread.write(data);
    }

    /**
     * An IOException from skip is printed and swallowed, so writeData still goes on to write its
     * message.
     */
    protected void skipUnnecessaryData() {
        try {
            connectionThread.skip();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
