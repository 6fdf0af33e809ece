/*
 * Drives a Bluetooth card reader through RedReader on behalf of several host activities and routes
 * each reader event to the right screen. In the device flow, startDevice lists paired devices, the
 * chosen device is connected, and onConnected starts getCardData. For a cancel or refund Reader, a
 * card-number dialog leads to panDiscovered instead. Swipe and chip events fill the shared map,
 * which sendToParser hands to the host. The host's answer returns through executePaymentrequest or
 * callbackParser, which show a confirmation dialog whose onOk sends the request. For chip
 * payments, sendOnlineResult and onTransactionResult finish through onResult, which either sends a
 * reversal or sends the final map.
 */
package com.renmelio.interfaces;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.gui.BasicDialogCart;
import com.renmelio.gui.BasicDialogList;
import com.renmelio.gui.RoamPanDialog;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import ru.fenvavo.utils.emv.taglib.utils.StringUtils;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

import sasc.emv.EMVUtil;
import stub.red.RedReader;

/**
 * Driver for the type 4 Bluetooth EMV reader. Both a swiped and a chip card go to the parser
 * request first; ParserHandler then calls executePaymentrequest for a chip card on a Reader and
 * callbackParser on Return.
 */
public class ControllerEmvRed extends ControllerPrototype {
    private static final String TAG = "EmvRed";
    /**
     * Hosting activity. setContext stores it only for the five supported activity types, and every
     * helper reads it.
     */
    private Activity context;
    private RedReader reader;
    /**
     * Card data of the current transaction. Each swipe or chip read replaces it, and mergeCard and
     * onResult extend it; the confirmation dialog, onOk and the final send all read this same map.
     */
    private HashMap<String, String> map = null;
    /**
     * Host transaction data stored by sendOnlineResult and copied into the final map by onResult.
     * A null argument keeps the earlier value.
     */
    private HashMap<String, String> trInfo = null;
    /**
     * Taken from tags 4F and 50 of the chip online request; if parsing throws, values from an
     * earlier read remain.
     */
    private String appId = null;
    private String appLabel = null;
    /**
     * Set after sendOnlineResult handles the "ff" answer itself, so the reader's later
     * onTransactionResult is ignored. getCardData clears it for each new read.
     */
    private boolean skipResult = false;
    /**
     * True only for a Reader in cancel or refund mode. In that case the constructor shows
     * RoamPanDialog instead of searching for a device.
     */
    boolean hackEnabled = false;

    /**
     * False after a swipe and true after a chip online request.
     */
    public boolean isChipCard = true;

    /**
     * OK action of the confirmation dialog. executePaymentrequest or callbackParser sets it before
     * showCard runs.
     */
    private Runnable onOk;
    /**
     * Set only in the device flow, where it closes the confirmation dialog and finishes the
     * activity with result 105. In the dialog flow it stays null.
     */
    private Runnable onCancel;
    private BasicDialogCart cardDialog;

    public ControllerEmvRed(final Activity context) {
        // Must run first, because every later step reads context.
        setContext(context);

        // Reader.type is static, so the mode is read from the class, not from this activity
        // instance.
        if (context instanceof Reader && (Reader.type == Reader.TYPE_CANCEL || Reader.type == Reader.TYPE_MONEYBACK)) {
            hackEnabled = true;
        }

        if (hackEnabled) {
            // A refund (type 2) reads the card again on Return, so it keeps a reader.
            if (Reader.type == Reader.TYPE_MONEYBACK) {
                // In refund mode the reader is created but never connected by this constructor.
                reader = new RedReader(new RedReaderListener());
            }
            new RoamPanDialog(context, this).show();
        } else {
            reader = new RedReader(new RedReaderListener());
            onCancel = new Runnable() {
                public void run() {
                    if (cardDialog != null) {
                        cardDialog.dismiss();
                    }
                    context.setResult(105);
                    context.finish();
                }
            };

            addText(context.getString(R.string.wisepad_search_device));

            // Reading starts only after the user picks a device and the reader reports
            // onConnected.
            startDevice();
        }
    }

    @Override
    protected void setContext(Activity context) {
        // Keeps the activity only if it is a Reader, RegisterReader, GetReader, Return or
        // ActivateReader. Any other type leaves context unchanged, so callers must pass one of
        // these.
        if (context instanceof Reader) {
            this.context = (Reader) context;
        } else if (context instanceof RegisterReader) {
            this.context = (RegisterReader) context;
        } else if (context instanceof GetReader) {
            this.context = (GetReader) context;
        } else if (context instanceof Return) {
            this.context = (Return) context;
        } else if (context instanceof ActivateReader) {
            this.context = (ActivateReader) context;
        }
    }

    @Override
    public void setCallback(ResponseController callback) {
    }

    /**
     * Empty: this reader hands its KSN to registration screens through onConnected instead.
     */
    @Override
    protected void setKsn(byte[] ksn, byte[] pinKsn, byte[] cardData) {
    }

    @Override
    protected void getKsn() {
    }

    @Override
    protected void readAgain() {
        // mode and delay are not used by getCardData, so passing zeros changes nothing.
        getCardData(0, 0L);
    }

    @Override
    protected void stopDevice() {
        // Dropping the reader makes later getCardData and sendOnlineResult calls do nothing.
        if (reader != null) {
            reader.disconnect();
        }
        reader = null;
    }

    @Override
    protected void getVersion() {
    }

    @Override
    protected void setIsAlive(boolean isAlive) {
    }

    /**
     * A Reader reads for its payment amount and Return for its refund amount.
     */
    @Override
    protected void getCardData(int mode, long delay) {
        // In cancel mode no reader exists, so no read happens.
        if (reader == null) {
            return;
        }
        skipResult = false;
        addText(context.getString(R.string.swipe_card_or_put_emv));
        if (context instanceof Reader) {
            // A Reader reads for summRub and summCop combined by Util.InitStRubCop, the same form
            // showCard displays; the last argument is true only for a refund.
            reader.readCard(Util.InitStRubCop(((Reader) context).summRub, ((Reader) context).summCop),
                    Config.currency.getCode(), false);
        } else if (context instanceof Return) {
            reader.readCard(((Return) context).cashbackAmount, Config.currency.getCode(), true);
        } else {
            // Other hosts, such as ActivateReader, read without an amount.
            reader.readCard(null, Config.currency.getCode(), false);
        }
    }

    @Override
    protected void startDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only already paired devices are offered. With none, an error is shown and the activity
        // finishes once it is acknowledged.
        final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
        if (devices.isEmpty()) {
            InternetReader.showBasicError(context, context.getString(R.string.wisepad_no_device), new Runnable() {
                @Override
                public void run() {
                    context.finish();
                }
            });
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        // names follows the order of devices, so the clicked position selects the matching device.
        for (BluetoothDevice device : devices) {
            names.add(device.getName());
        }
        final BasicDialogList dialog = new BasicDialogList(context, names, null);
        dialog.setTitle(context.getString(R.string.wisepad_select_device));
        dialog.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                // The chosen device is recorded in the prototype before connecting; the reader
                // then answers with onConnected or onError.
                setBluetoothDevice(devices.get(position));
                reader.connect(devices.get(position));
                addText(context.getString(R.string.get_params));
            }
        });
        dialog.show();
    }

    @Override
    public void disableContactLess() {
    }

    /**
     * Sends only the card number. Type 1 sends at once, type 2 first checks connectivity.
     */
    public void panDiscovered(String pan) {
        // Outside a Reader in cancel or refund mode, nothing is sent.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("CardNumber", pan);
        if (context instanceof Reader && Reader.type == Reader.TYPE_CANCEL) {
            ((Reader) context).sendData(map);
        } else if (context instanceof Reader && Reader.type == Reader.TYPE_MONEYBACK) {
            if (InternetReader.checkConnection(context)) {
                addText(context.getString(R.string.emv_online_auth));
                ((Reader) context).sendData(map);
            } else {
                InternetReader.showNetworkError(context);
            }
        }
    }

    /**
     * Passes the host's TLV to the reader, with the auth code as tag 8A when the TLV has none.
     * "ff" is not forwarded: the transaction is taken as approved here.
     */
    public void sendOnlineResult(String tlv, String authCode, HashMap<String, String> trInfo) {
        if (trInfo != null) {
            this.trInfo = trInfo;
        }
        addText(context.getString(R.string.data_handling));

        if ("ff".equalsIgnoreCase(tlv)) {
            // onResult runs as approved with no TLV before skipResult is set, so this call itself
            // is still handled and only the reader's later result is dropped.
            onResult(true, null);
            skipResult = true;
            return;
        }

        // A parse failure leaves has8A false, so the auth code is then added.
        boolean has8A = false;
        try {
            for (Map.Entry<String, String> entry : TagUtils.parseTags(tlv.toLowerCase()).entrySet()) {
                if ("8a".equalsIgnoreCase(entry.getKey())) {
                    has8A = true;
                }
            }
        } catch (Exception e) {
        }
        if (!has8A && authCode != null) {
            // Tag 8A with a fixed length byte 02 and the code's bytes in hex goes in front; for
            // example, authCode "00" gives 8A023030 followed by the TLV.
            tlv = "8A02" + asHex(authCode.getBytes()) + tlv;
        }
        CustomLog.d(TAG, "sendOnlineResult = " + tlv);
        // With no reader, the TLV is only logged.
        if (reader != null) {
            reader.sendOnlineResult(tlv);
        }
    }

    private String asHex(byte[] buf) {
        // Writes two lowercase hex digits per byte. The & 0xFF stops negative bytes from
        // sign-extending, so (byte)0xC3 gives "c3".
        StringBuilder hex = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Refund: the card checked by the server is shown for confirmation, then the refund is sent.
     */
    public void callbackParser(HashMap<String, String> map) {
        // Merging first keeps the values read from the card. onOk reads ControllerEmvRed.this.map
        // when clicked, so any later changes to the map are included.
        mergeCard(map);
        onOk = new Runnable() {
            @Override
            public void run() {
                if (InternetReader.checkConnection(context)) {
                    ((Return) context).sendReturnRequest(ControllerEmvRed.this.map);
                } else {
                    InternetReader.showNetworkError(context);
                }
            }
        };
        // Precondition: context must be a Return, otherwise this cast throws ClassCastException.
        String sum = ((Return) context).cashbackAmount + " " + Config.currency.getName();
        showCard(sum);
    }

    /**
     * Chip payment: the card checked by the server is shown for confirmation, then the payment is
     * sent.
     */
    public void executePaymentrequest(HashMap<String, String> map) {
        mergeCard(map);
        onOk = new Runnable() {
            @Override
            public void run() {
                if (InternetReader.checkConnection(context)) {
                    ((Reader) context).sendReaderRequest(ControllerEmvRed.this.map);
                } else {
                    InternetReader.showNetworkError(context);
                }
            }
        };
        // Precondition: context must be a Reader; the amount is shown in the same form used for
        // the read.
        String sum = Util.InitStRubCop(((Reader) context).summRub, ((Reader) context).summCop) + " "
                + Config.currency.getName();
        showCard(sum);
    }

    /**
     * Values read from the card win; the parser's map only fills what is missing.
     */
    private void mergeCard(HashMap<String, String> parsed) {
        // With no earlier read, the parser's map is adopted whole.
        if (this.map == null) {
            this.map = parsed;
            return;
        }
        // Only these four keys are filled in, and a key absent from parsed is stored as null.
        for (String key : new String[] { "Owner", "CardNumber", "ExpDate", "TypeCard" }) {
            if (this.map.get(key) == null) {
                this.map.put(key, parsed.get(key));
            }
        }
    }

    private void showCard(final String sum) {
        String month = map.get("Month");
        String year = map.get("Year");
        // Missing parts become empty, so Month "09" with Year "27" gives "09/27", and a missing
        // Month gives "/27".
        final String expDate = (month != null ? month : "") + "/" + (year != null ? year : "");
        // Dialog creation is posted to the UI thread, and the map is read there, so it reflects
        // the map at that later moment.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cardDialog = new BasicDialogCart(context, map.get("Owner"), expDate, map.get("CardNumber"), sum, onOk, onCancel);
                cardDialog.show();
            }
        });
    }

    private void sendToParser(HashMap<String, String> map) {
        // Swipe and chip maps both arrive here; hosts other than Reader and Return get nothing
        // sent.
        if (context instanceof Reader) {
            addText(context.getString(R.string.emv_online_auth));
            ((Reader) context).sendParserRequest(map);
        } else if (context instanceof Return) {
            addText(context.getString(R.string.emv_return_request));
            ((Return) context).sendParserRequest(map);
        }
    }

    /**
     * An approved chip payment goes on with the card map and the host's data; a declined one after
     * an approved host answer is reversed.
     */
    private void onResult(boolean approved, String tlv) {
        // Drops the reader's result once an "ff" answer has already been handled.
        if (skipResult) {
            return;
        }
        Config.emvResultString = approved ? "APPROVED" : "DECLINED";
        // Config.resultCode is global state set outside this class. The reversal is sent with the
        // current map, marked TERMINAL, and nothing further happens.
        if (!approved && Config.resultCode == 0 && map != null && context instanceof Reader) {
            addText(context.getString(R.string.emv_cancel_request));
            ((Reader) context).sendReverseRequest(map, false, AutoReversalType.TERMINAL);
            return;
        }
        if (map == null) {
            // Without card data, the error dialog's follow-up is MasterForm.gotoType.
            InternetReader.showBasicError(context, context.getString(R.string.emv_error_data), MasterForm.gotoType);
            return;
        }
        if (tlv != null) {
            map.put("tlv", tlv);
        }
        // Data is blanked before sending. putAll then lets trInfo overwrite card keys with the
        // same name, and AppId and AppLabel are added last.
        map.put("Data", "");
        if (trInfo != null) {
            map.putAll(trInfo);
        }
        if (appId != null) {
            map.put("AppId", appId);
        }
        if (appLabel != null) {
            map.put("AppLabel", appLabel);
        }
        // Only a Reader sends the final map; on any other host the result stops here.
        if (context instanceof Reader) {
            ((Reader) context).sendData(map);
        }
    }

    private void addText(final String text) {
        // Posted to the UI thread. Each host shows status in its own way, and a host that is not a
        // MasterForm, or has no pd, is skipped without error.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Reader) {
                    ((Reader) context).addText(text);
                } else if (context instanceof ActivateReader) {
                    ((ActivateReader) context).status.setText(text);
                } else {
                    try {
                        ((MasterForm) context).pd.setMessage(text);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * A Reader closes once the error is acknowledged; the other hosts drop their progress dialog.
     */
    private void addErrorText(final String text) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Reader) {
                    InternetReader.showBasicError(context, text, new Runnable() {
                        @Override
                        public void run() {
                            context.finish();
                        }
                    });
                } else if (context instanceof ActivateReader) {
                    ((ActivateReader) context).status.setText(text);
                } else {
                    // Failures of the cast or the dialog calls are swallowed, so such a host shows
                    // nothing.
                    try {
                        ((MasterForm) context).pd.dismiss();
                        InternetReader.showBasicError(context, text);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Inner class, so reader callbacks can update the controller's map, appId and appLabel and
     * call its private helpers.
     */
    class RedReaderListener implements RedReader.Listener {

        /**
         * Registration screens take the reader's KSN; payment and refund screens start reading.
         */
        @Override
        public void onConnected(String ksn) {
            CustomLog.d(TAG, "onConnected()");
            // Registration screens receive the same KSN twice and no card data.
            if (context instanceof RegisterReader) {
                ((RegisterReader) context).putKsn(ksn, ksn, null);
            } else if (context instanceof GetReader) {
                ((GetReader) context).putKsn(ksn, ksn, null);
            } else {
                getCardData(0, 0L);
            }
        }

        @Override
        public void onError(String error) {
            CustomLog.d(TAG, "onError() - " + error);
            addErrorText(error);
        }

        @Override
        public void onSwipe(Hashtable<String, String> cardData) {
            // The interaction type is recorded before parsing so later steps know the card was
            // swiped.
            setInteractionType(CardInteractionType.SWIPED);
            isChipCard = false;

            String expiryDate = cardData.get("expiryDate");
            String cardholderName = cardData.get("cardholderName").trim();
            String owner = cardholderName;
            // A name stored as SURNAME/GIVEN is turned around, so "DOE/JOHN" becomes "JOHN DOE"; a
            // name without a slash is kept as is.
            int slash = cardholderName.indexOf('/');
            if (slash > -1) {
                owner = cardholderName.substring(slash + 1) + " " + cardholderName.substring(0, slash);
            }
            // Both tracks are joined with ";", and TrackLen is the joined length: tracks of 10 and
            // 5 characters give 16.
            String data = cardData.get("track1") + ";" + cardData.get("track2");

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("CardNumber", Util.getCardMask(cardData.get("maskedPAN"), true));
            // Expiry is read as YYMM, so "2709" gives Month "09" and Year "27"; any other length
            // leaves both out.
            if (expiryDate.length() == 4) {
                map.put("Month", expiryDate.substring(2, 4));
                map.put("Year", expiryDate.substring(0, 2));
            }
            map.put("Owner", owner);
            map.put("Data", data);
            map.put("TrackLen", Integer.toString(data.length()));
            map.put("KSN", cardData.get("ksn"));
            // Stored before sending, so later host callbacks can merge into it.
            ControllerEmvRed.this.map = map;

            // ActivateReader takes the swipe directly, while other hosts go through the parser.
            if (context instanceof ActivateReader) {
                ((ActivateReader) context).sendSetRequest(map);
            } else {
                sendToParser(map);
            }
        }

        @Override
        public void onOnlineRequest(String tlv) {
            setInteractionType(CardInteractionType.ICC);
            isChipCard = true;
            addText(context.getString(R.string.collect_data));

            try {
                Map<String, String> tlvMap = TagUtils.parseTags(tlv);
                appId = tlvMap.get("4F");
                appLabel = tlvMap.get("50");
            } catch (Exception e) {
            }

            // parseAppRecord builds the card map from the hex TLV; null ends the read with an
            // error.
            HashMap<String, String> map = EMVUtil.parseAppRecord(StringUtils.hexStringToByteArray(tlv));
            if (map == null) {
                addErrorText(context.getString(R.string.emv_error_data));
                return;
            }
            // For a chip read, Data is null and the raw TLV travels under the key tlv.
            map.put("Data", null);
            map.put("tlv", tlv);
            ControllerEmvRed.this.map = map;
            sendToParser(map);
        }

        @Override
        public void onTransactionResult(boolean approved, String tlv) {
            CustomLog.d(TAG, "onTransactionResult() - " + approved);
            // Arrives after sendOnlineResult and is ignored while skipResult is set.
            onResult(approved, tlv);
        }
    }
}
