// Stand-in for the QPOS Bluetooth EMV reader SDK's service. It acts as a reader bonded to the phone
// that is given the card of the run (stub.card.CardSource): after the amount it reports a swiped
// card with its track data, or runs a chip card through the online request and the transaction
// result. With no card it reports a timeout once CARD_TIMEOUT_MS has passed. Callbacks go through
// the Handler given to initListener.
package com.gardazo.xpos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Hashtable;

import stub.card.CardSource;
import stub.card.CardTlv;

/**
 * Plays a bonded reader through a chain of calls and callbacks, each callback posted to the
 * Handler set by initListener, which therefore has to come first. connectBT accepts an address
 * only when it matches a device bonded to an enabled adapter; doTrade then asks for the amount,
 * and setAmount draws the card of the run. Without a card a 30-second timeout error is posted
 * instead, and a new card check, initListener or disconnectBT cancels it. A swiped card ends at
 * sendTime with masked PAN, expiry and track data; a chip card goes on through doEmvApp and
 * isServerConnected to an online request, or to a decline when no server is connected.
 */
public class QPOSService {
    private static final long CARD_TIMEOUT_MS = 30000;

    public enum CommunicationMode { BLUETOOTH_VER2 }
    public enum TransactionResult { APPROVED, DECLINED, CARD_BLOCKED_OR_NO_EMV_APPS }
    public enum TransactionType { GOODS, CASHBACK }
    public enum EmvOption { START }
    public enum DoTradeResult { ICC, MCR, BAD_SWIPE }
    public enum Error { TIMEOUT }
    public enum Display { }
    public enum UpdateInformationResult { }

    public interface QPOSServiceListener {
        void onDoTradeResult(DoTradeResult result, Hashtable<String, String> decodeData);
        void onError(Error errorState);
        void onGetCardNoResult(String cardNo);
        void onQposIdResult(Hashtable<String, String> posIdTable);
        void onQposInfoResult(Hashtable<String, String> posInfoData);
        void onRequestBatchData(String tlv);
        void onRequestCalculateMac(String calMac);
        void onRequestDisplay(Display displayMsg);
        void onRequestFinalConfirm();
        void onRequestIsServerConnected();
        void onRequestNoQposDetected();
        void onRequestOnlineProcess(String tlv);
        void onRequestQposConnected();
        void onRequestQposDisconnected();
        void onRequestSelectEmvApp(ArrayList<String> appList);
        void onRequestSetAmount();
        void onRequestSetPin();
        void onRequestSignatureResult(byte[] signature);
        void onRequestTime();
        void onRequestTransactionLog(String tlv);
        void onRequestTransactionResult(TransactionResult transactionResult);
        void onRequestUpdateWorkKeyResult(UpdateInformationResult result);
        void onRequestWaitingUser();
        void onReturnApduResult(boolean isSuccess, String apdu, int apduLen);
        void onReturnCustomConfigResult(boolean isSuccess, String result);
        void onReturnGetPinResult(Hashtable<String, String> result);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen);
        void onReturnReversalData(String tlv);
        void onReturnSetSleepTimeResult(boolean isSuccess);
    }

    private static QPOSService instance;

    private Handler handler;
    private QPOSServiceListener listener;
    private String address;
    private CardSource.Card card;
    private String amount;
    private String currencyCode;
    private TransactionType transactionType;
    private Runnable cardTimeout;

    private QPOSService() {
    }

    public static synchronized QPOSService getInstance(CommunicationMode mode) {
        if (instance == null) {
            instance = new QPOSService();
        }
        return instance;
    }

    public void setConext(Context context) {
    }

    public void initListener(Handler handler, QPOSServiceListener listener) {
        stopWaitingForCard();
        this.handler = handler;
        this.listener = listener;
    }

    public void connectBT(String macAddress) {
        boolean found = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equalsIgnoreCase(macAddress)) {
                    found = true;
                }
            }
        }
        if (found) {
            address = macAddress;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestQposConnected();
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestNoQposDetected();
                }
            });
        }
    }

    public void disconnectBT() {
        stopWaitingForCard();
        if (address != null) {
            address = null;
            final QPOSServiceListener disconnected = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    disconnected.onRequestQposDisconnected();
                }
            });
        }
    }

    public void getQposId() {
        if (address == null) {
            return;
        }
        final Hashtable<String, String> posId = new Hashtable<String, String>();
        posId.put("posId", address.replace(":", ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQposIdResult(posId);
            }
        });
    }

    public void doTrade() {
        if (address == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSetAmount();
            }
        });
    }

    public void setAmountIcon(String currencyName) {
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.transactionType = transactionType;
        doCheckCard();
    }

    public void doCheckCard() {
        if (address == null) {
            return;
        }
        stopWaitingForCard();
        card = CardSource.card();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestWaitingUser();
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
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestTime();
                }
            });
        }
    }

    public void sendTime(String terminalTime) {
        if (card == null) {
            return;
        }
        final boolean swiped = card.getEntryMode() == CardSource.EntryMode.SWIPE;
        final Hashtable<String, String> decodeData = swiped ? swipeData() : new Hashtable<String, String>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDoTradeResult(swiped ? DoTradeResult.MCR : DoTradeResult.ICC, decodeData);
            }
        });
    }

    public void doEmvApp(EmvOption option) {
        if (card == null || card.getEntryMode() == CardSource.EntryMode.SWIPE) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestIsServerConnected();
            }
        });
    }

    public void isServerConnected(final boolean isConnected) {
        final String tlv = emvTlv();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    listener.onRequestOnlineProcess(tlv);
                } else {
                    listener.onRequestBatchData(tlv);
                    listener.onRequestTransactionResult(TransactionResult.DECLINED);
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
                listener.onRequestBatchData(batchData);
                listener.onRequestTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
            }
        });
    }

    private void stopWaitingForCard() {
        if (cardTimeout != null && handler != null) {
            handler.removeCallbacks(cardTimeout);
        }
        cardTimeout = null;
    }

    private Hashtable<String, String> swipeData() {
        Hashtable<String, String> decodeData = new Hashtable<String, String>();
        String track1 = CardTlv.asciiHex(card.getTrack1());
        String track2 = CardTlv.asciiHex(card.getTrack2());
        decodeData.put("maskedPAN", CardTlv.maskedPan(card));
        decodeData.put("expiryDate", orEmpty(card.getExpiry()));
        decodeData.put("cardholderName", orEmpty(card.getHolder()));
        decodeData.put("ksn", orEmpty(ksn()));
        decodeData.put("trackksn", orEmpty(ksn()));
        decodeData.put("pinKsn", orEmpty(ksn()));
        decodeData.put("serviceCode", orEmpty(card.getServiceCode()));
        decodeData.put("track1Length", Integer.toString(card.getTrack1().length()));
        decodeData.put("track2Length", Integer.toString(card.getTrack2().length()));
        decodeData.put("encTracks", track1 + track2);
        decodeData.put("encTrack1", track1);
        decodeData.put("encTrack2", track2);
        return decodeData;
    }

    private String emvTlv() {
        String tlv = CardTlv.chipTlv(card);
        if (amount != null && amount.length() > 0) {
            tlv += CardTlv.tlv("9F02", String.format("%012d", Long.parseLong(amount.replace(".", ""))));
        }
        if (currencyCode != null) {
            tlv += CardTlv.tlv("5F2A", String.format("%4s", currencyCode).replace(' ', '0'));
        }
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
