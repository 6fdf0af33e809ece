// Stand-in for the WisePad Bluetooth EMV PIN pad SDK. It acts as a reader bonded to the phone that
// is given the card of the run (stub.card.CardSource): a swiped card is reported with its track
// data, a chip card goes through amount, application selection, PIN, online request and result.
// With no card it reports a timeout once CARD_TIMEOUT_MS has passed. Callbacks arrive on the main
// thread, as the ControllerWisePad driver expects.
package com.bbpos.wisepad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import stub.card.CardSource;
import stub.card.CardTlv;

/**
 * Moves a transaction forward one listener callback per driver call. checkCard picks the card and
 * reports it, then startEmv, setAmount, selectApplication, sendFinalConfirmResult,
 * sendServerConnectivity and sendOnlineProcessResult follow in that order, each posting the next
 * request to the main-thread handler. The card, amount, currency code and transaction type saved
 * along the way are shared by these steps and are read again when emvTlv builds the chip data.
 * startEmv ignores a missing or swiped card, so the later steps only run for a chip card found by
 * checkCard.
 */
public class WisePadController {
    private static final long CARD_TIMEOUT_MS = 30000;

    public enum BatteryStatus { LOW, CRITICALLY_LOW }
    public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, TRACK2_ONLY }
    public enum CurrencyCharacter { DOLLAR }
    public enum DisplayText { }
    public enum EmvOption { START }
    public enum PhoneEntryResult { }
    public enum PinEntryResult { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN }
    public enum PrinterResult { }
    public enum StartEmvResult { }
    public enum TransactionResult { APPROVED, DECLINED, CARD_BLOCKED_OR_NO_EMV_APPS }
    public enum TransactionType { GOODS, CASHBACK }
    public enum Error { TIMEOUT }

    public interface WisePadControllerListener {
        void onAudioDeviceNotFound();
        void onBTv2Connected(BluetoothDevice bluetoothDevice);
        void onBTv2Detected();
        void onBTv2DeviceNotFound();
        void onBTv2Disconnected();
        void onBTv4Connected();
        void onBTv4DeviceListRefresh(List<BluetoothDevice> bluetoothDevices);
        void onBTv4Disconnected();
        void onBTv4ScanStopped();
        void onBTv4ScanTimeout();
        void onBatteryLow(BatteryStatus batteryStatus);
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onError(Error error);
        void onPrinterOperataionEnd();
        void onRequestAdviceProcess(String message);
        void onRequestCheckServerConnectivity();
        void onRequestClearDisplay();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestFinalConfirm();
        void onRequestInsertCard();
        void onRequestOnlineProcess(String tlvData);
        void onRequestPinEntry();
        void onRequestPrinterData(int line, boolean query);
        void onRequestReferProcess(String message);
        void onRequestSelectApplication(ArrayList<String> applications);
        void onRequestSetAmount();
        void onRequestTerminalTime();
        void onReturnAmount(String amount, String cashbackAmount);
        void onReturnAmountConfirmResult(boolean isSuccess);
        void onReturnBatchData(String tlvData);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onReturnEmvCardDataResult(boolean isSuccess, String cardData);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onReturnEncryptDataResult(String encryptedData, String ksn);
        void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber);
        void onReturnPinEntryResult(PinEntryResult pinEntryResult, String maskedPAN, String expiryDate);
        void onReturnPrinterResult(PrinterResult printerResult);
        void onReturnReversalData(String tlvData);
        void onReturnStartEmvResult(StartEmvResult startEmvResult, String data);
        void onReturnTransactionLog(String tlvData);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onWaitingForCard();
    }

    private final WisePadControllerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private CardSource.Card card;
    private String amount;
    private String currencyCode;
    private TransactionType transactionType;
    private Runnable cardTimeout;

    public WisePadController(Context context, WisePadControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which opens a Bluetooth link to the reader, this only checks that the device
     * is bonded and the adapter is on, then reports connected without opening any socket.
     */
    public void startBTv2(final BluetoothDevice bluetoothDevice) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final boolean found = adapter != null && adapter.isEnabled() && bluetoothDevice != null
                && adapter.getBondedDevices().contains(bluetoothDevice);
        if (found) {
            device = bluetoothDevice;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (found) {
                    listener.onBTv2Connected(bluetoothDevice);
                } else {
                    listener.onBTv2DeviceNotFound();
                }
            }
        });
    }

    public void stopBTv2() {
        stopWaitingForCard();
        if (device != null) {
            device = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBTv2Disconnected();
                }
            });
        }
    }

    public void getDeviceInfo() {
        if (device == null) {
            return;
        }
        final Hashtable<String, String> info = new Hashtable<String, String>();
        // Fixed values in this stub; the SDK reports the battery level and charging state read
        // from the reader.
        info.put("batteryPercentage", "100");
        info.put("isCharging", "false");
        if (ksn() != null) {
            info.put("trackKsn", ksn());
            info.put("emvKsn", ksn());
            info.put("pinKsn", ksn());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReturnDeviceInfo(info);
            }
        });
    }

    public void checkCard() {
        if (device == null) {
            return;
        }
        stopWaitingForCard();
        card = CardSource.card();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWaitingForCard();
            }
        });
        if (card == null) {
            cardTimeout = new Runnable() {
                @Override
                public void run() {
                    cardTimeout = null;
                    listener.onError(Error.TIMEOUT);
                }
            };
            handler.postDelayed(cardTimeout, CARD_TIMEOUT_MS);
        } else if (card.getEntryMode() == CardSource.EntryMode.SWIPE) {
            final Hashtable<String, String> decodeData = swipeData();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReturnCheckCardResult(CheckCardResult.MCR, decodeData);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReturnCheckCardResult(CheckCardResult.ICC, null);
                }
            });
        }
    }

    public void cancelCheckCard() {
        final boolean waiting = cardTimeout != null;
        stopWaitingForCard();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReturnCancelCheckCardResult(waiting);
            }
        });
    }

    public void startEmv(EmvOption emvOption) {
        if (card == null || card.getEntryMode() == CardSource.EntryMode.SWIPE) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSetAmount();
            }
        });
    }

    /**
     * cashbackAmount and currencyCharacters are ignored here, while the SDK passes them to the
     * reader.
     */
    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType,
                          CurrencyCharacter[] currencyCharacters) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.transactionType = transactionType;
        final boolean confirmed = amount != null && amount.length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReturnAmountConfirmResult(confirmed);
                if (confirmed) {
                    ArrayList<String> applications = new ArrayList<String>(card.getLabels());
                    if (applications.isEmpty()) {
                        applications.addAll(card.getAids());
                    }
                    listener.onRequestSelectApplication(applications);
                }
            }
        });
    }

    /**
     * The index is ignored in this stub, whereas the SDK sends the chosen application to the
     * reader; the flow is the same for every choice.
     */
    public void selectApplication(int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (card.isPinEntered()) {
                    listener.onRequestPinEntry();
                    listener.onReturnPinEntryResult(PinEntryResult.ENTERED, CardTlv.maskedPan(card), card.getExpiry());
                }
                listener.onRequestFinalConfirm();
            }
        });
    }

    public void sendFinalConfirmResult(final boolean isConfirmed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isConfirmed) {
                    listener.onRequestCheckServerConnectivity();
                } else {
                    listener.onReturnTransactionResult(TransactionResult.DECLINED);
                }
            }
        });
    }

    public void sendServerConnectivity(final boolean isConnected) {
        final String tlv = emvTlv();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    listener.onRequestOnlineProcess(tlv);
                } else {
                    listener.onReturnBatchData(tlv);
                    listener.onReturnTransactionResult(TransactionResult.DECLINED);
                }
            }
        });
    }

    /**
     * The host answer is approved when its tag 8A (authorisation response code) is "00".
     */
    public void sendOnlineProcessResult(String tlv) {
        final boolean approved = tlv != null && tlv.toUpperCase().contains("8A023030");
        final String batchData = emvTlv() + (approved ? "8A023030" : "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReturnBatchData(batchData);
                listener.onReturnTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
            }
        });
    }

    private void stopWaitingForCard() {
        if (cardTimeout != null) {
            handler.removeCallbacks(cardTimeout);
            cardTimeout = null;
        }
    }

    private Hashtable<String, String> swipeData() {
        Hashtable<String, String> decodeData = new Hashtable<String, String>();
        String track1 = CardTlv.asciiHex(card.getTrack1());
        String track2 = CardTlv.asciiHex(card.getTrack2());
        decodeData.put("maskedPAN", CardTlv.maskedPan(card));
        decodeData.put("expiryDate", orEmpty(card.getExpiry()));
        decodeData.put("cardholderName", orEmpty(card.getHolder()));
        decodeData.put("ksn", orEmpty(ksn()));
        decodeData.put("track1Length", Integer.toString(card.getTrack1().length()));
        decodeData.put("track2Length", Integer.toString(card.getTrack2().length()));
        decodeData.put("encTracks", track1 + track2);
        decodeData.put("encTrack1", track1);
        decodeData.put("encTrack2", track2);
        return decodeData;
    }

    private String emvTlv() {
        String tlv = CardTlv.chipTlv(card);
        if (amount != null) {
            tlv += CardTlv.tlv("9F02", String.format("%012d", Long.parseLong(amount.replace(".", ""))));
        }
        if (currencyCode != null) {
            tlv += CardTlv.tlv("5F2A", String.format("%4s", currencyCode).replace(' ', '0'));
        }
        tlv += CardTlv.tlv("9A", new SimpleDateFormat("yyMMdd").format(new Date()));
        tlv += CardTlv.tlv("9C", transactionType == TransactionType.CASHBACK ? "20" : "00");
        tlv += CardTlv.tlv("C4", CardTlv.padF(card.getPan()));
        if (ksn() != null) {
            tlv += CardTlv.tlv("C0", ksn());
        }
        return tlv;
    }

    /**
     * The reader's key serial number, a reader setting of the run.
     */
    private static String ksn() {
        return CardSource.reader("ksn");
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
