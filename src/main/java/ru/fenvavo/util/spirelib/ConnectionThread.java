/*
 * Reads the device's input stream on its own thread, collects the text into a buffer, and hands
 * finished messages to SpireCallbackDistributor. Each read of up to 256 bytes is handled in one of
 * two ways: a leading NAK byte is forwarded at once as its character, and anything else is
 * appended to the buffer. A leading ACK in the buffer is reported through the no-argument
 * distribute and then stripped. Once SpireResponseValidator judges the buffer consistent,
 * onReceiveResult validates it, answers the device with ACK or NAK, forwards valid messages and
 * clears the buffer. Outgoing bytes go through write, and closeConnection closes both streams and
 * interrupts the thread.
 */
package ru.fenvavo.util.spirelib;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.logging.SpireLogger;
import ru.fenvavo.util.spirelib.validation.SpireResponseValidator;

public class ConnectionThread extends Thread {
    /**
     * A single validator instance decides where messages start, when they are complete and whether
     * they are valid.
     */
    private final SpireResponseValidator responseValidator = new SpireResponseValidator();
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    private final SpireCallbackDistributor callbackDistributor;

    public ConnectionThread(InputStream mmInStream, OutputStream mmOutStream, SpireCallbackDistributor callbackDistributor) {
        this.callbackDistributor = callbackDistributor;
        this.mmInStream = mmInStream;
        this.mmOutStream = mmOutStream;
    }

    /**
     * Lets the connection owner warn the distributor before a ping is written, so the distributor
     * is prepared before the device can reply.
     */
    void pingRequestWillBeSentToConnectedDevice() {
        callbackDistributor.prepareToSendPingRequest();
    }

    public void run() {
        // Holds text across reads, so a message split over several reads is joined here until it
        // is consistent.
        String receivedData = "";
        int streamReadResult;
        byte[] data;
        // The loop ends when an IOException is thrown or when a read reports end of stream (-1).
        do {
            // A fresh buffer is used for each read, so the NAK check never sees a byte left over
            // from an earlier read.
            data = new byte[256];
            try {
                streamReadResult = this.mmInStream.read(data);
                if (-1 == streamReadResult) {
                    break;
                }
                if (-1 != streamReadResult) {
                    // A read is treated as a NAK only by its first byte, and the rest of that read
                    // is not added to the buffer.
                    if (data[0] == SpireSpecialSymbolCode.NAK.getCode()) {
                        SpireLogger.logMessage("Received byte message - [" + data[0] + "]");
                        this.callbackDistributor.distribute(String.valueOf(SpireSpecialSymbolCode.NAK.getCharCode()));
                    } else {
                        // Only the streamReadResult bytes actually read are decoded, using the
                        // platform default charset.
                        receivedData = receivedData + new String(data, 0, streamReadResult);
                        SpireLogger.logSpireResponse(data, streamReadResult, receivedData);
                    }
                }
                // When the ACK is stripped with substring(1), exactly one character is removed,
                // and whatever follows it stays in the buffer as the start of the next message.
                if (this.responseValidator.checkIfACKIsFirst(receivedData)) {
                    this.callbackDistributor.distribute();
                    receivedData = receivedData.substring(1);
                }

                boolean correctly = this.responseValidator.checkConsistency(receivedData);
                if (correctly) {
                    // onReceiveResult always returns an empty string, so the buffer is reset after
                    // every consistent message, whether it was valid or not.
                    receivedData = this.onReceiveResult(receivedData);
                }
            } catch (IOException e) {
                break;
            }
        } while (true);
    }

    @NonNull
    private String onReceiveResult(String receivedDeviceResponse) {
        // A valid message is acknowledged before it is distributed, and a failed ACK write is only
        // logged, so distribution still happens.
        if (this.responseValidator.validate(receivedDeviceResponse)) {
            SpireLogger.logMessage("Correct message - send ACK.");

            try {
                this.write(SpireSpecialSymbolCode.ACK.getCode());
            } catch (IOException e) {
                SpireLogger.logMessage("Error writing data");
            }

            this.callbackDistributor.distribute(receivedDeviceResponse);
        } else {
            SpireLogger.logMessage("Incorrect message - send NAK.");

            try {
                this.write(SpireSpecialSymbolCode.NAK.getCode());
            } catch (IOException e) {
                SpireLogger.logMessage("Error writing data");
            }
        }

        receivedDeviceResponse = "";
        return receivedDeviceResponse;
    }

    /**
     * This overload logs and swallows IOException, while the single-byte write below throws it to
     * the caller.
     */
    public void write(byte[] data) {
        try {
            this.mmOutStream.write(data);
            this.mmOutStream.flush();
        } catch (IOException e) {
            SpireLogger.logMessage("Error writing data");
        }

    }

    public void write(byte data) throws IOException {
        this.mmOutStream.write(data);
        this.mmOutStream.flush();
    }

    /**
     * Discards only what available() reports at the moment of the call, so bytes still arriving
     * afterwards remain to be read.
     */
    public void skip() throws IOException {
        long skippedBytes = this.mmInStream.skip(this.mmInStream.available());
        SpireLogger.logMessage("Skipped " + skippedBytes + " bytes.");
    }

    /**
     * Each close has its own try, so a failure closing the output stream does not stop the input
     * stream from being closed.
     */
    public void closeConnection() {
        if (this.mmOutStream != null) {
            try {
                this.mmOutStream.close();
            } catch (IOException e) {
            }
        }

        try {
            if (this.mmInStream != null) {
                this.mmInStream.close();
            }
        } catch (IOException e) {
        }

        // If a blocked read then throws IOException, run leaves its loop through the catch.
        this.interrupt();
    }
}
