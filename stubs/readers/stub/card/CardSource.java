// Card source for the card-reader stand-ins: the card (and the reader's key serial number) comes from a
// properties file named by system property "stub.card" or environment variable STUB_CARD. Nothing is built in.
//
// Keys: pan (digits), expiry (YYMM), holder (e.g. SURNAME/NAME), entry (chip | swipe | contactless),
// pin (true when the cardholder enters a PIN), optional serviceCode, panSequence, aid and label (comma
// separated when the card offers several applications), pinBlock, tag.<hex EMV tag>=<hex value> for card
// data a reader reads from the chip, and ksn for the reader's key serial number.
// A file without "pan" (or no file) means no card is presented.
package stub.card;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class CardSource {

    public enum EntryMode { CHIP, SWIPE, CONTACTLESS }

    private CardSource() {
    }

    public static Properties load() {
        Properties properties = new Properties();
        String path = System.getProperty("stub.card");
        if (path == null || path.isEmpty()) {
            path = System.getenv("STUB_CARD");
        }
        if (path == null || path.isEmpty()) {
            return properties;
        }
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            properties.clear();
        }
        return properties;
    }

    /** The card presented to the reader now, or null when none is presented. */
    public static Card card() {
        Properties properties = load();
        String pan = properties.getProperty("pan");
        if (pan == null || pan.trim().isEmpty()) {
            return null;
        }
        return new Card(properties);
    }

    /** A reader setting from the same file (e.g. "ksn"), or null. */
    public static String reader(String key) {
        String value = load().getProperty(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    public static final class Card {
        private final Properties properties;

        Card(Properties properties) {
            this.properties = properties;
        }

        private String value(String key) {
            String value = properties.getProperty(key);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }

        public String getPan() {
            return value("pan");
        }

        /** YYMM */
        public String getExpiry() {
            return value("expiry");
        }

        public String getHolder() {
            return value("holder");
        }

        public EntryMode getEntryMode() {
            String entry = value("entry");
            return entry == null ? EntryMode.CHIP : EntryMode.valueOf(entry.toUpperCase());
        }

        public boolean isPinEntered() {
            return Boolean.parseBoolean(value("pin"));
        }

        public String getServiceCode() {
            return value("serviceCode");
        }

        public String getPanSequenceNumber() {
            return value("panSequence");
        }

        public String getPinBlock() {
            return value("pinBlock");
        }

        public List<String> getAids() {
            return split(value("aid"));
        }

        public List<String> getLabels() {
            return split(value("label"));
        }

        /** Chip data given as tag.<hex tag>=<hex value>, keyed by the upper-case tag. */
        public Map<String, String> getTags() {
            Map<String, String> tags = new LinkedHashMap<>();
            for (String name : properties.stringPropertyNames()) {
                if (name.startsWith("tag.")) {
                    tags.put(name.substring(4).toUpperCase(), properties.getProperty(name).trim());
                }
            }
            return tags;
        }

        /** Track 2 as read from the stripe: PAN=YYMM, service code, no sentinels. */
        public String getTrack2() {
            StringBuilder track = new StringBuilder(getPan()).append('=');
            if (getExpiry() != null) {
                track.append(getExpiry());
            }
            if (getServiceCode() != null) {
                track.append(getServiceCode());
            }
            return track.toString();
        }

        /** Track 1: B PAN ^ NAME ^ YYMM service code. */
        public String getTrack1() {
            return "B" + getPan() + "^" + (getHolder() == null ? "" : getHolder()) + "^"
                    + (getExpiry() == null ? "" : getExpiry()) + (getServiceCode() == null ? "" : getServiceCode());
        }

        private static List<String> split(String value) {
            List<String> result = new ArrayList<>();
            if (value != null) {
                for (String part : value.split(",")) {
                    if (!part.trim().isEmpty()) {
                        result.add(part.trim());
                    }
                }
            }
            return result;
        }
    }
}
