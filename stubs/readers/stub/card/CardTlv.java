// Encodings of the run's card (CardSource.Card) shared by the WisePad, QPOS, audio-jack and type 4
// reader stand-ins: masked number, hex of text, and the EMV data a chip gives as hex TLV.
package stub.card;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public final class CardTlv {

    private CardTlv() {
    }

    /** The first six and last four digits of the number, the rest as '*'. */
    public static String maskedPan(CardSource.Card card) {
        String pan = card.getPan();
        if (pan.length() <= 10) {
            return pan;
        }
        StringBuilder masked = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(pan.substring(pan.length() - 4)).toString();
    }

    /**
     * The chip's data as hex TLV: 4F and 50 of the first application, 5A number, 57 track 2
     * equivalent, 5F20 holder, 5F24 expiry (last day of the month), 5F34 sequence number, then the
     * card file's own tags.
     */
    public static String chipTlv(CardSource.Card card) {
        StringBuilder tlv = new StringBuilder();
        List<String> aids = card.getAids();
        List<String> labels = card.getLabels();
        if (!aids.isEmpty()) {
            tlv.append(tlv("4F", aids.get(0)));
        }
        if (!labels.isEmpty()) {
            tlv.append(tlv("50", asciiHex(labels.get(0))));
        }
        tlv.append(tlv("5A", padF(card.getPan())));
        String track2 = card.getPan() + "D" + (card.getExpiry() == null ? "" : card.getExpiry())
                + (card.getServiceCode() == null ? "" : card.getServiceCode());
        tlv.append(tlv("57", padF(track2)));
        if (card.getHolder() != null) {
            tlv.append(tlv("5F20", asciiHex(card.getHolder())));
        }
        if (card.getExpiry() != null) {
            tlv.append(tlv("5F24", card.getExpiry() + lastDayOfMonth(card.getExpiry())));
        }
        if (card.getPanSequenceNumber() != null) {
            tlv.append(tlv("5F34", card.getPanSequenceNumber()));
        }
        for (Map.Entry<String, String> tag : card.getTags().entrySet()) {
            tlv.append(tlv(tag.getKey(), tag.getValue()));
        }
        return tlv.toString();
    }

    public static String tlv(String tag, String valueHex) {
        return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
    }

    public static String asciiHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static String padF(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private static String lastDayOfMonth(String yymm) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(2000 + Integer.parseInt(yymm.substring(0, 2)), Integer.parseInt(yymm.substring(2, 4)) - 1, 1);
            return String.format("%02d", calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } catch (RuntimeException e) {
            return "01";
        }
    }
}
