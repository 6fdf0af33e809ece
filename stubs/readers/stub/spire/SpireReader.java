// Stands in for the Bluetooth card reader of reader type 11 (ru.fenvavo.util.spirelib). It speaks the
// reader's framed protocol (STX, type, sequence, FS fields, ETX, LRC) over the streams of the Bluetooth
// socket the app connects to, and answers with the card of the run (stub.card.CardSource: properties
// file named by system property "stub.card" or env STUB_CARD; keys "serial", "version" and "ksn" give
// the reader's own serial number, firmware version and key serial number, 00000001 and 0001 when unset). With no card it prompts for
// one and ends the transaction as timed out. On a restart command it drops the link and comes back on
// fresh streams, as a rebooted reader does. Started by test or start-up code, never by the app, which
// hands it the socket through SpireReader.Link (under Robolectric: the paired device's shadow socket).
package stub.spire;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import stub.card.CardSource;
import stub.card.CardTlv;

public class SpireReader {

    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final char FS = 0x1C;
    private static final char US = 0x1F;
    private static final int BLOCK_SIZE = 1024;
    /** Time the cardholder takes to confirm the amount on the keypad. */
    private static final long CARDHOLDER_MILLIS = 3000;

    private final Link link;
    private final SecureRandom random = new SecureRandom();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final Map<String, Integer> sequences = new HashMap<>();
    private volatile boolean running;
    private Thread thread;
    private OutputStream toApp;
    private AppOutput fromApp;
    private byte[] lastFrame;
    private boolean rebooting;

    private String terminalCurrencyCode = "";
    private String terminalCurrencyExponent = "";
    private String terminalCountryCode = "";
    private String terminalCapabilities = "";
    private String transactionDate = "";
    private String transactionType = "00";
    private long amount;

    /**
     * The paired device's socket as the reader sees it. Each connection, the first one and the one
     * after a reboot, gets fresh streams.
     */
    public interface Link {
        /** Hands the app's output to the socket and returns the stream the app reads from. */
        OutputStream open(PipedOutputStream appOutput) throws IOException;
    }

    public SpireReader(Link link) {
        this.link = link;
    }

    public void start() throws IOException {
        running = true;
        fromApp = new AppOutput();
        toApp = link.open(fromApp);
        rebooting = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "spire-reader");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Payloads of the frames the app sent, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Files uploaded by the app, by name. */
    public Map<String, byte[]> files() {
        synchronized (files) {
            return new LinkedHashMap<>(files);
        }
    }

    private void serve() {
        try {
            while (running && !rebooting) {
                String payload = readFrame();
                while (payload != null) {
                    try {
                        handle(payload);
                        payload = null;
                    } catch (Interrupted interrupted) {
                        payload = interrupted.payload;
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
        if (rebooting && running) {
            reboot();
        }
    }

    /**
     * The old session's thread ends here, which drops the link the app had; the reader comes back
     * on fresh streams a second later.
     */
    private void reboot() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TimeUnit.SECONDS.sleep(1);
                    start();
                } catch (IOException | InterruptedException e) {
                    running = false;
                }
            }
        }, "spire-reader-reboot").start();
    }

    private void handle(String payload) throws IOException, InterruptedException, Interrupted {
        String type = payload.substring(0, 2);
        switch (type) {
            case "15":
                send("15", "0" + reader("serial", "00000001") + reader("version", "0001"));
                break;
            case "16":
                send("16", "0");
                break;
            case "12":
                enterTransactionMode(payload);
                send("12", "0");
                break;
            case "41":
                startTransaction(payload);
                presentCard();
                break;
            case "13":
                send("13", "0");
                break;
            case "48":
                if (payload.length() > 4) {
                    send("48", payload.substring(3, 5));
                    awaitFrame("48");
                }
                break;
            case "62":
                receiveFile(payload);
                break;
            case "14":
                rebooting = true;
                break;
            default:
                break;
        }
    }

    private void enterTransactionMode(String payload) {
        String[] fields = payload.substring(4).split(String.valueOf(FS), -1);
        terminalCurrencyCode = field(fields, 1);
        terminalCurrencyExponent = field(fields, 2);
        terminalCountryCode = field(fields, 3);
        terminalCapabilities = field(fields, 4);
        sequences.clear();
    }

    private void startTransaction(String payload) {
        String[] fields = payload.split(String.valueOf(FS), -1);
        transactionDate = payload.substring(4, 16);
        transactionType = payload.substring(16, 18);
        amount = Long.parseLong(fields[0].substring(18));
    }

    private void presentCard() throws IOException, InterruptedException, Interrupted {
        CardSource.Card card = CardSource.card();
        status("A0");
        if (card == null) {
            send("48", "19");
            awaitFrame("48");
            return;
        }
        switch (card.getEntryMode()) {
            case SWIPE:
                swipe(card);
                break;
            case CONTACTLESS:
                status("A9");
                goOnline(card, "07");
                complete(card);
                break;
            default:
                status("A1");
                send("42", aid(card));
                awaitFrame("42");
                goOnline(card, "05");
                complete(card);
                break;
        }
    }

    private void swipe(CardSource.Card card) throws IOException, InterruptedException, Interrupted {
        status("A7");
        String track = track2Fields(card);
        send("53", track);
        awaitFrame("53");
        status("D0");
        TimeUnit.MILLISECONDS.sleep(CARDHOLDER_MILLIS);
        status("D1");
        enterPin(card);
        send("52", "0" + track + FS + "0" + FS + pinBlock(card) + FS + pinKsn(card));
        awaitFrame("52");
    }

    private void goOnline(CardSource.Card card, String entryMode) throws IOException, InterruptedException, Interrupted {
        enterPin(card);
        send("46", aid(card) + FS + "0" + FS + "0" + FS + pinBlock(card) + FS + pinKsn(card));
        awaitTagRequest("46");
        send("46", tags(card, entryMode));
    }

    private void complete(CardSource.Card card) throws IOException, InterruptedException, Interrupted {
        String hostResult = awaitFrame("46");
        boolean approved = hostResult.startsWith("000", 3);
        send("47", aid(card) + FS + (approved ? "00" : "10"));
        if (card.getEntryMode() != CardSource.EntryMode.CONTACTLESS || card.isPinEntered()) {
            awaitFrame("47");
        }
    }

    private void enterPin(CardSource.Card card) throws IOException, InterruptedException, Interrupted {
        if (card.isPinEntered()) {
            status("C0");
            status("C1");
        }
    }

    private void status(String code) throws IOException, InterruptedException, Interrupted {
        send("49", code);
        awaitFrame("49");
    }

    private void awaitTagRequest(String type) throws IOException, InterruptedException, Interrupted {
        String payload = awaitFrame(type);
        if (payload.charAt(3) != '2') {
            throw new Interrupted(payload);
        }
    }

    /**
     * Waits for the app's answer of the given type. Any other frame ends the running exchange and
     * is handled as a new request.
     */
    private String awaitFrame(String type) throws IOException, InterruptedException, Interrupted {
        String payload = readFrame();
        if (!payload.startsWith(type)) {
            throw new Interrupted(payload);
        }
        return payload;
    }

    private void receiveFile(String payload) throws IOException, InterruptedException {
        String[] fields = payload.substring(3).split(String.valueOf(FS), -1);
        String name = fields[0];
        int length = Integer.parseInt(fields[1]);
        send("62", "0");
        int first;
        do {
            first = readByte();
        } while (first != STX);
        int total = ((readByte() & 0xFF) << 24) | ((readByte() & 0xFF) << 16) | ((readByte() & 0xFF) << 8) | (readByte() & 0xFF);
        byte[] content = new byte[total];
        int offset = 0;
        while (offset < total) {
            int size = Math.min(BLOCK_SIZE, total - offset);
            for (int i = 0; i < size; i++) {
                content[offset + i] = (byte) readByte();
            }
            long crc = 0;
            for (int i = 0; i < 4; i++) {
                crc = (crc << 8) | (readByte() & 0xFF);
            }
            CRC32 check = new CRC32();
            check.update(content, offset, size);
            if (check.getValue() != crc) {
                write(new byte[]{NAK});
                return;
            }
            offset += size;
            write(new byte[]{ACK});
        }
        files.put(name, content);
        send("62", total == length ? "2" : "6");
    }

    /** Fields 57 .. 9F1E in the order the app asks for them; see MainTagsToGet. */
    private String tags(CardSource.Card card, String entryMode) {
        Map<String, String> chip = card.getTags();
        String aid = aid(card);
        List<String> values = new ArrayList<>();
        values.add(padF(card.getPan() + "D" + nullToEmpty(card.getExpiry()) + nullToEmpty(card.getServiceCode())));
        values.add(chipOr(chip, "9F26", randomHex(8)));
        values.add(chipOr(chip, "9F27", "80"));
        values.add(padF(card.getPan()));
        values.add(leftPad(terminalCurrencyCode, 4));
        values.add(transactionDate.length() >= 6 ? transactionDate.substring(0, 6) : "");
        values.add("E800");
        values.add(transactionType);
        values.add(chipOr(chip, "82", ""));
        values.add(leftPad(terminalCurrencyExponent, 2));
        values.add(aid);
        values.add(nullToEmpty(card.getPanSequenceNumber()));
        values.add("0000000000");
        values.add(leftPad(terminalCountryCode, 4));
        values.add(leftPad(String.valueOf(amount), 12));
        values.add(chipOr(chip, "9F36", ""));
        values.add(randomHex(4));
        values.add("22");
        values.add(aid);
        values.add(card.isPinEntered() ? "420300" : "1F0302");
        values.add(terminalCapabilities);
        values.add("000000000000");
        values.add(chipOr(chip, "8C", ""));
        values.add(chipOr(chip, "9F08", ""));
        values.add(chipOr(chip, "9F10", ""));
        List<String> labels = card.getLabels();
        values.add(labels.isEmpty() ? "" : labels.get(0));
        values.add(nullToEmpty(card.getHolder()));
        values.add(entryMode);
        values.add(chipOr(chip, "9F6E", ""));
        values.add(CardTlv.asciiHex(card.getTrack2()) + US + nullToEmpty(CardSource.reader("ksn")));
        values.add(String.valueOf(card.getTrack2().length()));
        values.add(CardTlv.asciiHex(reader("serial", "00000001")));
        StringBuilder fields = new StringBuilder();
        for (String value : values) {
            if (fields.length() > 0) {
                fields.append(FS);
            }
            fields.append(value);
        }
        return fields.toString();
    }

    private String track2Fields(CardSource.Card card) {
        String track2 = card.getTrack2();
        String pan = card.getPan();
        String masked = CardTlv.maskedPan(card) + track2.substring(pan.length());
        return masked + FS + CardTlv.asciiHex(track2) + FS + nullToEmpty(CardSource.reader("ksn"));
    }

    private String aid(CardSource.Card card) {
        List<String> aids = card.getAids();
        return aids.isEmpty() ? "" : aids.get(0);
    }

    private String pinBlock(CardSource.Card card) {
        return card.isPinEntered() ? nullToEmpty(card.getPinBlock()) : "";
    }

    private String pinKsn(CardSource.Card card) {
        return card.isPinEntered() ? nullToEmpty(CardSource.reader("ksn")) : "";
    }

    private void send(String type, String body) throws IOException {
        Integer sequence = sequences.get(type);
        sequence = sequence == null ? 1 : sequence % 9 + 1;
        sequences.put(type, sequence);
        byte[] payload = (type + sequence + body).getBytes(StandardCharsets.US_ASCII);
        byte lrc = ETX;
        for (byte b : payload) {
            lrc ^= b;
        }
        byte[] frame = new byte[payload.length + 3];
        frame[0] = STX;
        System.arraycopy(payload, 0, frame, 1, payload.length);
        frame[payload.length + 1] = ETX;
        frame[payload.length + 2] = lrc;
        lastFrame = frame;
        write(frame);
    }

    private void write(byte[] bytes) throws IOException {
        toApp.write(bytes);
        toApp.flush();
    }

    /**
     * Reads the next frame from the app, answering ACK when its check character is right and NAK
     * otherwise. A NAK from the app resends the last frame; its ACKs need no answer.
     */
    private String readFrame() throws IOException, InterruptedException {
        while (true) {
            int b = readByte();
            if (b == NAK && lastFrame != null) {
                write(lastFrame);
            } else if (b == STX) {
                StringBuilder payload = new StringBuilder();
                byte lrc = ETX;
                int c;
                while ((c = readByte()) != ETX) {
                    payload.append((char) c);
                    lrc ^= (byte) c;
                }
                if ((byte) readByte() == lrc) {
                    try {
                        write(new byte[]{ACK});
                    } catch (IOException closed) {
                        // The app closes its link right after the restart frame; the frame still counts.
                    }
                    received.add(payload.toString());
                    return payload.toString();
                }
                write(new byte[]{NAK});
            }
        }
    }

    private int readByte() throws InterruptedException, IOException {
        while (running) {
            Byte b = fromApp.bytes.poll(100, TimeUnit.MILLISECONDS);
            if (b != null) {
                return b & 0xFF;
            }
        }
        throw new IOException("reader stopped");
    }

    private String reader(String key, String fallback) {
        String value = CardSource.reader(key);
        return value == null ? fallback : value;
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String chipOr(Map<String, String> chip, String tag, String fallback) {
        String value = chip.get(tag);
        return value == null ? fallback : value;
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index] : "";
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String padF(String value) {
        return value.length() % 2 == 0 ? value : value + "F";
    }

    private static String leftPad(String value, int length) {
        StringBuilder padded = new StringBuilder();
        for (int i = value.length(); i < length; i++) {
            padded.append('0');
        }
        return padded.append(value).toString();
    }

    /** A frame from the app that ends the running exchange. */
    private static final class Interrupted extends Exception {
        private final String payload;

        Interrupted(String payload) {
            this.payload = payload;
        }
    }

    /** What the app writes lands in a queue the reader thread takes bytes from. */
    private static final class AppOutput extends PipedOutputStream {
        /**
         * Unlike a PipedOutputStream, which passes bytes to a connected PipedInputStream, this
         * stream is never connected: every byte written goes into this unbounded queue, which
         * readByte polls in 100 millisecond steps.
         */
        private final BlockingQueue<Byte> bytes = new LinkedBlockingQueue<>();

        /**
         * The public PipedOutputStream throws IOException when it is not connected or its reading
         * side has closed; this write never throws, and the cast keeps only the low eight bits of
         * b.
         */
        @Override
        public void write(int b) {
            bytes.add((byte) b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            // The public class rejects a negative off or len, or off + len past the array end,
            // with IndexOutOfBoundsException before writing; this loop makes no such check, so a
            // negative len writes nothing and does not throw.
            for (int i = off; i < off + len; i++) {
                bytes.add(b[i]);
            }
        }

        /**
         * In the public class flush wakes readers waiting on the connected PipedInputStream; here
         * it does nothing, since a byte is in the queue for the reader thread as soon as write
         * returns.
         */
        @Override
        public void flush() {
        }

        /**
         * The public class's close tells the connected PipedInputStream that no more data comes,
         * so its reads reach end of stream; this close does nothing, so the reader thread keeps
         * polling the queue until stop clears running.
         */
        @Override
        public void close() {
        }
    }
}
