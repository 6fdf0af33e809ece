// Stand-in for the type 4 Bluetooth EMV reader that ControllerEmvRed drives; its SDK is not part
// of the project, so this is a plain reader: it connects to a bonded device, waits for the card of
// the run (stub.card.CardSource) and reports a swipe with its tracks, or a chip card's EMV data for
// the online request and then the result of the host's answer. With no card it reports a timeout
// once CARD_TIMEOUT_MS has passed. Callbacks arrive on the main thread.
package stub.red;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import stub.card.CardSource;
import stub.card.CardTlv;

public class RedReader {
    public static final String ERROR_DEVICE_NOT_FOUND = "Device not found";
    public static final String ERROR_TIMEOUT = "Timeout";
    private static final long CARD_TIMEOUT_MS = 30000;

    public interface Listener {
        void onConnected(String ksn);

        void onError(String error);

        void onSwipe(Hashtable<String, String> cardData);

        void onOnlineRequest(String tlv);

        void onTransactionResult(boolean approved, String tlv);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private CardSource.Card card;
    private String emvData;
    private Runnable cardTimeout;

    public RedReader(Listener listener) {
        this.listener = listener;
    }

    public void connect(BluetoothDevice bluetoothDevice) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && adapter.getBondedDevices().contains(bluetoothDevice)) {
            device = bluetoothDevice;
            final String ksn = CardSource.reader("ksn");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnected(ksn);
                }
            });
        } else {
            postError(ERROR_DEVICE_NOT_FOUND);
        }
    }

    public void disconnect() {
        cancel();
        device = null;
    }

    /**
     * Waits for the card. amount is decimal text ("150.50"), currencyCode the numeric ISO code.
     */
    public void readCard(String amount, String currencyCode, boolean refund) {
        if (device == null) {
            return;
        }
        cancel();
        card = CardSource.card();
        if (card == null) {
            cardTimeout = new Runnable() {
                @Override
                public void run() {
                    cardTimeout = null;
                    listener.onError(ERROR_TIMEOUT);
                }
            };
            handler.postDelayed(cardTimeout, CARD_TIMEOUT_MS);
        } else if (card.getEntryMode() == CardSource.EntryMode.SWIPE) {
            final Hashtable<String, String> cardData = new Hashtable<String, String>();
            cardData.put("maskedPAN", CardTlv.maskedPan(card));
            cardData.put("expiryDate", card.getExpiry() == null ? "" : card.getExpiry());
            cardData.put("cardholderName", card.getHolder() == null ? "" : card.getHolder());
            cardData.put("track1", CardTlv.asciiHex(card.getTrack1()));
            cardData.put("track2", CardTlv.asciiHex(card.getTrack2()));
            if (CardSource.reader("ksn") != null) {
                cardData.put("ksn", CardSource.reader("ksn"));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSwipe(cardData);
                }
            });
        } else {
            String tlv = CardTlv.chipTlv(card);
            if (amount != null && amount.length() > 0) {
                tlv += CardTlv.tlv("9F02", String.format("%012d", Long.parseLong(amount.replace(".", ""))));
            }
            if (currencyCode != null) {
                tlv += CardTlv.tlv("5F2A", String.format("%4s", currencyCode).replace(' ', '0'));
            }
            tlv += CardTlv.tlv("9A", new SimpleDateFormat("yyMMdd").format(new Date()));
            tlv += CardTlv.tlv("9C", refund ? "20" : "00");
            tlv += CardTlv.tlv("C4", CardTlv.padF(card.getPan()));
            if (CardSource.reader("ksn") != null) {
                tlv += CardTlv.tlv("C0", CardSource.reader("ksn"));
            }
            emvData = tlv;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onOnlineRequest(emvData);
                }
            });
        }
    }

    /**
     * Completes the chip transaction with the host's answer; approved when its tag 8A is "00".
     */
    public void sendOnlineResult(String tlv) {
        if (emvData == null) {
            return;
        }
        final boolean approved = tlv != null && tlv.toUpperCase().contains("8A023030");
        final String batchData = emvData + (approved ? "8A023030" : "");
        emvData = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTransactionResult(approved, batchData);
            }
        });
    }

    public void cancel() {
        if (cardTimeout != null) {
            handler.removeCallbacks(cardTimeout);
            cardTimeout = null;
        }
    }

    private void postError(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
