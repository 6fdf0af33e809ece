/*
 * Bridges a Bluetooth card reader (through QPOSService) to the app's payment, return, registration
 * and activation screens. The constructor stores the activity and either shows a RoamPanDialog or
 * lists paired devices so the user can pick a reader. Once a reader connects, MyPosListener reacts
 * to its callbacks: it supplies time and amount, reads swiped or chip card data into a map, shows
 * a card confirmation dialog, and hands the map to the current activity. The activity's online
 * reply comes back through sendOnlineResult and is forwarded to the reader. The transaction result
 * callback then sends the final data or a reversal. Fields such as map, trInfo, tlvOnlineData and
 * the skip flags carry state between these callbacks.
 */
package com.renmelio.interfaces;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.adapter.QposDeviceAdapter;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.QposDevice;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.gui.BasicDialogCart;
import com.renmelio.gui.BasicDialogThreeButton;
import com.renmelio.gui.QposDialogList;
import com.renmelio.gui.RoamPanDialog;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.Util;
import com.gardazo.xpos.QPOSService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import ru.fenvavo.utils.emv.taglib.utils.StringUtils;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

import sasc.emv.EMVUtil;

/**
 * Drives one reader session per instance; most results reach the screen through addText or through
 * calls on the concrete activity type held in context.
 */
public class ControllerQpos extends ControllerPrototype {

    private final static String TAG = "QPOS";
    /**
     * Reader service. It is created only when hackEnabled is false and is set to null by
     * stopDevice, so getCardData and getKsn check it before use.
     */
    private QPOSService pos;
    private MyPosListener listener;
    private Activity context;
    private BasicDialogCart cardDialog;
    /**
     * Confirm action for the card dialog, rebuilt in onRequestOnlineProcess for either a purchase
     * or a return.
     */
    private Runnable onOk;
    private Runnable onCancel;
    /**
     * Only read in the constructor's sibling methods as a fallback source; when both TLV fields
     * are null the chip result path reports a data error.
     */
    private String tlvBatchData = null;
    private String tlvOnlineData = null;
    /**
     * Extra transaction fields from the activity's online reply; merged into the final card map
     * and passed to the payment final request.
     */
    private HashMap<String, String> trInfo = null;
    /**
     * Set when the online reply is the single value "ff"; the next transaction result then sets
     * skipResult.
     */
    private boolean skipFlagSet = false;
    /**
     * Once true, onRequestOnlineProcess, onRequestSetAmount and onRequestTransactionResult do
     * nothing for the rest of this instance.
     */
    private boolean skipResult = false;
    private boolean isBatteryLowWarningSnown = false;
    private boolean btIsConnected = false;
    /**
     * True until the reader asks for online processing; startDevice resets it to true for a new
     * attempt.
     */
    private boolean isBeforeSendingOnlineResult = true;
    private boolean isEmvSwipe = false;
    /**
     * Becomes true only after sendOnlineResult runs; a declined result triggers a reversal request
     * only when this flag is set.
     */
    private boolean isTransCancalable = false;
    /**
     * Chip card record parsed from the online TLV and later rebuilt from the TLV in
     * onRequestTransactionResult; shared by the confirm dialog, reversal and final send.
     */
    private HashMap<String, String> map = null;
    boolean hackEnabled = false;
    /**
     * Application identifier (tag 4F) and label (tag 50, else decoded 9F12) from the online TLV,
     * added to the final card map.
     */
    private String appId = null;
    private String appLabel = null;

    /**
     * Address of the reader picked in the device list, also shown in the connected message.
     */
    private String BT_ADDRESS = null;

    /**
     * Posts to the main looper; used for status text in sendOnlineResult and the reversal notice.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Resets the per-session flags before any reader callback can arrive, then picks between the
     * RoamPanDialog path and the Bluetooth reader path.
     */
    public ControllerQpos(Activity context) {
        btIsConnected = false;
        skipFlagSet = false;
        skipResult = false;
        isBatteryLowWarningSnown = false;
        isTransCancalable = false;
        setContext(context);
        // The check uses the constructor argument, so hackEnabled is set only for a Reader screen
        // whose static type is moneyback or cancel.
        if (context != null &&
                (context instanceof Reader)
                && (
                        (Reader.type == Reader.TYPE_MONEYBACK
                        || Reader.type == Reader.TYPE_CANCEL)
                    )
                ) {
            hackEnabled = true;
        }
        // On this path no reader service, listener or cancel action is created, so pos stays null.
        if (hackEnabled) {
            new RoamPanDialog(context, this).show();
        } else {
            listener = new MyPosListener();
            // The same shared service instance is given this context and a fresh listener,
            // replacing whatever listener it had before.
            pos = QPOSService.getInstance(QPOSService.CommunicationMode.BLUETOOTH_VER2);
            pos.setConext(context);
            // Listener callbacks are delivered through the looper of the thread running the
            // constructor, not through the main-looper field handler.
            Handler handler = new Handler(Looper.myLooper());
            pos.initListener(handler, listener);
            trInfo = null;
            // Set to 9 here; onDoTradeResult sets it to 0 for a chip card, and only value 0 lets
            // onRequestTransactionResult parse and send chip data.
            Config.cardType = 9;
            // Used as the card dialog's cancel action: closes the dialog if it exists, returns
            // result code 105 to the caller and finishes the activity.
            onCancel = new Runnable() {
                @Override
                public void run() {
                    if (cardDialog != null) cardDialog.dismiss();
                    context.setResult(105);
                    context.finish();
                }
            };
            addText(context.getString(R.string.wisepad_search_device));
            // Starts device selection; the chain continues asynchronously when the user taps a
            // reader in the list.
            startDevice();
        }
    }

    /**
     * Builds a map holding only the given card number and sends it to a Reader screen. For a
     * cancel it is sent at once. For a moneyback an internet check runs first. Any other screen
     * type ignores the call.
     */
    public void panDiscovered(String pan) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("CardNumber", pan);
        if (context instanceof Reader
                && Reader.type == Reader.TYPE_CANCEL) {
            ((Reader) context).sendData(map);
        }
        else if (context instanceof Reader
                && Reader.type == Reader.TYPE_MONEYBACK) {
            if (InternetReader.checkConnection(context)) {
                addText(context.getString(R.string.emv_online_auth));
                ((Reader) context).sendData(map);
            } else {
                InternetReader.showNetworkError(context);
            }
        }
    }

    @Override
    public void setCallback(ResponseController callback) {

    }

    @Override
    protected void setIsAlive(boolean isAlive) {

    }

    /**
     * Routes a status line to the UI thread of the current activity type; for activity types not
     * listed here the text is dropped.
     */
    private void addText(final String text) {
        if (context instanceof Reader) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Reader) context).addText(text);
                }
            });
        } else if (context instanceof RegisterReader) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog field may not exist yet or may already be closed, so
                    // failures are ignored and the status simply does not update.
                    try {
                        ((RegisterReader) context).pd.setMessage(text);
                    } catch (Exception ignore) {}
                }
            });
        } else if (context instanceof GetReader) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((GetReader) context).pd.setMessage(text);
                    } catch (Exception ignore) {}
                }
            });
        } else if (context instanceof Return) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((Return) context).pd.setMessage(text);
                    } catch (Exception ignore) {}
                }
            });
        } else if (context instanceof ActivateReader) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ActivateReader) context).status.setText(text);
                }
            });
        }
    }

    /**
     * Lists bonded Bluetooth devices in a dialog; picking one starts the connection, which later
     * leads to onRequestQposConnected.
     */
    private void selectBTDevice() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Turns on an adapter that is off, then waits one second on the calling thread so the
        // bonded list can be read.
        if (btAdapter != null && !btAdapter.isEnabled()) {
            btAdapter.enable();
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Only already-paired devices appear; the dialog does not run a discovery scan.
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        int deviceCount = pairedDevices.size();
        // Holds QposDevice entries in bonded-set order, so a list position maps straight back to
        // an entry here.
        final ArrayList devices = new ArrayList();
        for (BluetoothDevice bt : pairedDevices) {
            devices.add(new QposDevice(bt.getName(), bt.getAddress()));
        }

        QposDeviceAdapter adapter = new QposDeviceAdapter(context, devices);
        final QposDialogList btListDialog = new QposDialogList(context, adapter, null);
        btListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (devices != null && devices.size() > 0) {
                    // The chosen address is kept for the connected message and passed to
                    // connectBT; the dialog closes after the request.
                    BT_ADDRESS = ((QposDevice) devices.get(position)).getAddress();
                    pos.connectBT(BT_ADDRESS);
                    btListDialog.dismiss();
                }
            }
        });
        // Titles the dialog as a selection prompt when devices exist, otherwise with the no-device
        // text; the dialog is shown either way.
        if ((devices != null) & (devices.size() > 0)) {
            btListDialog.setTitle(context.getString(R.string.wisepad_select_device));
        } else {
            btListDialog.setTitle(context.getString(R.string.wisepad_no_device));
        }
        btListDialog.show();
    }

    /**
     * Both arguments are ignored; this only asks the reader to wait for a card when a reader is
     * present.
     */
    @Override
    protected void getCardData(int data, long data1) {
        if (pos != null) pos.doCheckCard();
    }

    @Override
    protected void getVersion() {

    }

    /**
     * Asks for the reader id; the answer arrives in onQposIdResult, which stores it on a
     * registration or lookup screen.
     */
    @Override
    protected void getKsn() {
        if (pos != null) pos.getQposId();
    }

    @Override
    protected void readAgain() {
    }

    /**
     * Receives the activity's online reply as hex TLV, marks the transaction as reversible, keeps
     * any new trInfo, and either fakes an approval ("ff") or sends the reply to the reader.
     */
    public void sendOnlineResult(String resp, String pin, HashMap<String, String> trInfo) {
        isTransCancalable = true;
        // A null trInfo keeps the previous one rather than clearing it.
        if (trInfo != null) {
            this.trInfo = trInfo;
        }

        final String result = resp;
        // Status text is posted to the main looper so this method can be called from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Config.isDebug && Config.isDetailedInfo) {
                    addText(context.getString(R.string.emv_data_) + result);
                } else {
                    addText(context.getString(R.string.data_handling));
                }
            }
        });

        // 8A is prepended only when the response does not already carry it
        boolean needID8A = true;
        // A null reply, or one the tag parser rejects, leaves needID8A true.
        if (resp != null) {
            Map<String, String> emvTags = null;
            // Parsing is done on the lowercased reply, and tag keys are compared ignoring case, so
            // "8A" and "8a" both count.
            try {
                emvTags = TagUtils.parseTags(resp.toLowerCase());
            } catch (Exception ignore) {}
            if (emvTags != null) {
                for (Map.Entry<String, String> item: emvTags.entrySet()) {
                    if ("8a".equalsIgnoreCase(item.getKey())) {
                        needID8A = false;
                    }
                }
            }
        }
        // The value "ff" (any case) sends nothing to the reader; it calls the result callback
        // directly with APPROVED after setting skipFlagSet, so that call is handled and any later
        // one is skipped.
        if ("ff".equalsIgnoreCase(resp)) {
            skipFlagSet = true;
            listener.onRequestTransactionResult(QPOSService.TransactionResult.APPROVED);
        } else if (pos != null) {
            if (needID8A) {
                String h = null;
                // Without a pin value nothing is prepended even if tag 8A is missing.
                if (pin != null) {
                    // Each character byte becomes two hex digits; for pin "00" the bytes 0x30 0x30
                    // give "3030" and the reply sent becomes "8A023030" followed by the original
                    // reply.
                    h = asHex(pin.getBytes());
                    CustomLog.d(TAG, "hex = " + h);
                }
                if (h != null) {
                    // "8A02" is the EMV tag 8A with a length byte of 2, placed before the rest of
                    // the reply.
                    resp = "8A02" + h + resp;
                    CustomLog.d(TAG, " sendOnlineResult = " + resp);
                }
            }
            // The reader answers this with its transaction result callback.
            pos.sendOnlineProcessResult(resp);
        }
    }

    /**
     * Lowercase hex of a byte array, two digits per byte; for bytes 0x0A and 0xFF the result is
     * "0aff", and an empty array gives "".
     */
    public String asHex(byte buf[]) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        int i;

        for (i = 0; i < buf.length; i++) {
            // Masking with 0xff treats each byte as 0 to 255; values below 0x10 get a leading zero
            // so every byte gives exactly two digits.
            if (((int) buf[i] & 0xff) < 0x10)
                strbuf.append("0");

            strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
        }
        return strbuf.toString();
    }

    /**
     * Disconnect failures are ignored so that pos is always cleared; later calls that check pos
     * then do nothing.
     */
    @Override
    protected void stopDevice() {
        try {
            if (pos != null) pos.disconnectBT();
        } catch (Exception ignore) {}
        pos = null;
    }

    /**
     * Resets the per-attempt flags and reopens the device list; used for the first start and for
     * every retry after an error, and does nothing in hackEnabled mode.
     */
    @Override
    protected void startDevice() {
        if (!hackEnabled) {
            isBeforeSendingOnlineResult = true;
            isEmvSwipe = false;
            selectBTDevice();
        }
    }

    @Override
    protected void setKsn(byte[] ksn, byte[] pinKsn, byte[] trackKsn) {
    }

    @Override
    public void disableContactLess() {

    }

    /**
     * Stores the activity only when it is one of the five handled screen types; any other type
     * leaves context unchanged.
     */
    @Override
    protected void setContext(Activity context) {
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

    /**
     * Receives reader events on the looper given at setup. Only the connect, time, amount, trade,
     * online, server, id and transaction result callbacks carry logic; the others are empty.
     */
    class MyPosListener implements QPOSService.QPOSServiceListener {

        @Override
        public void onRequestWaitingUser() {
            // Registration and lookup screens show a repeat-swipe prompt; all other screens show
            // the swipe or insert prompt.
            if (context instanceof GetReader || context instanceof RegisterReader) {
                addText(context.getString(R.string.swipe_card_again));
            } else {
                addText(context.getString(R.string.swipe_card_or_put_emv));
            }

        }

        @Override
        public void onQposInfoResult(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onQposIdResult(Hashtable<String, String> hashtable) {
            CustomLog.d(TAG, "onQposIdResult() " + hashtable.toString());
            // The reader id is read from key "posId" and passed as the third putKsn argument, with
            // the first two null.
            String newText = hashtable.get("posId");
            CustomLog.d(TAG, "onQposIdResult() posId = " + newText);
            if (context instanceof RegisterReader) {
                ((RegisterReader) context).putKsn(null, null, newText);
            } else if (context instanceof GetReader) {
                ((GetReader) context).putKsn(null, null, newText);
            }
        }

        @Override
        public void onRequestCalculateMac(String s) {

        }

        @Override
        public void onRequestSelectEmvApp(ArrayList<String> appNameList) {

        }


        @Override
        public void onReturnPowerOffIccResult(boolean b) {

        }

        @Override
        public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {

        }

        @Override
        public void onReturnApduResult(boolean b, String s, int i) {

        }

        @Override
        public void onRequestSetPin() {

        }

        /**
         * Always tells the reader a server connection exists; network checks are done later by the
         * dialog's confirm action.
         */
        @Override
        public void onRequestIsServerConnected() {
            CustomLog.d("QPOS", "step 5 : onRequestIsServerConnected()");
            // Uses pos without a null check, so it relies on the service still being set when the
            // reader calls back.
            pos.isServerConnected(true);
        }

        /**
         * Handles the chip card TLV before online authorisation: keeps the TLV, extracts app id
         * and label, parses the card record into map, and for a purchase or return shows a
         * confirmation dialog whose confirm action sends the request.
         */
        @Override
        public void onRequestOnlineProcess(String tlv) {
            CustomLog.d(TAG, "step 6 : onRequestOnlineProcess()");
            // From here on the session is past the stage before the online reply.
            isBeforeSendingOnlineResult = false;
            // After an "ff" reply has been handled, further online requests are ignored.
            if (!skipResult) {
                tlvOnlineData = tlv;
                if (tlvOnlineData != null) {
                    Map<String, String> tlvMap = null;
                    try {
                        // Tag parse failures are ignored; app id and label then stay as they were.
                        tlvMap = TagUtils.parseTags(tlvOnlineData);
                    } catch (Exception ignore) {}
                    if (tlvMap != null) {
                        try {
                            appId = tlvMap.get("4F");
                            appLabel = tlvMap.get("50");
                            // When tag 50 is absent, the label is decoded from tag 9F12 through
                            // Util.decodeHolderName.
                            if (appLabel == null)
                                appLabel = Util.decodeHolderName(tlvMap.get("9F12"));
                        } catch (Exception ignore) {}
                    }
                    // The same TLV is parsed a second time with EMVUtil into a flat card map; a
                    // null result skips the dialog entirely.
                    byte[] tlvRawData = StringUtils.hexStringToByteArray(tlvOnlineData);
                    map = EMVUtil.parseAppRecord(tlvRawData);
                    if (map != null) {
                        // "Data" is cleared at this stage, and the raw TLV goes under "tlv" for
                        // the request built from this map.
                        map.put("Data", null);
                        map.put("tlv", tlvOnlineData);
                        // Reader.type is static, so the dialog appears only when the stored type
                        // and the actual screen both match purchase or moneyback-return.
                        if (Reader.type == Reader.TYPE_BUY && context instanceof Reader) {
                            addText(context.getString(R.string.emv_online_auth));
                            String expiry = "";
                            String sum = "";
                            String owner = "";
                            String cardNumber = "";
                            try {
                                owner = map.get("Owner");
                                String month = map.get("Month");
                                expiry = month != null ? month + "/" : "/";
                                String year = map.get("Year");
                                if (year != null) expiry += year;
                                // Sum text is whole units, then "." and the minor part if present,
                                // then the currency name; for summRub 150 and summCop "50" it
                                // reads "150.50" and the name.
                                sum = ((Reader) context).summRub != null ? "" + ((Reader) context).summRub : "0";
                                if (((Reader) context).summCop != null && ((Reader) context).summCop.length() > 0) {
                                    sum += ".";
                                    sum += ((Reader) context).summCop + " " + Config.currency.getName();
                                } else {
                                    sum += " " + Config.currency.getName();
                                }
                                cardNumber = map.get("CardNumber");
                            } catch (Exception ignore) {
                            }
                            // On confirm, the purchase request is sent only if the internet check
                            // passes, else the network error is shown and no request leaves.
                            onOk = new Runnable() {
                                @Override
                                public void run() {
                                    if (InternetReader.checkConnection(context)) {
                                        ((Reader) context).sendReaderRequest(map);
                                        Config.processes.paymentAdvice = 0;
                                        if (Config.processes.paymentAdvice == 1) {
                                            ((Reader) context).sendPaymentFinalRequest(tlvOnlineData, trInfo);
                                        }
                                    } else {
                                        InternetReader.showNetworkError(context);
                                    }
                                }
                            };
                            // Kept in cardDialog so onCancel can dismiss it.
                            cardDialog = new BasicDialogCart(context, owner, expiry, cardNumber, sum, onOk, onCancel);
                            cardDialog.show();
                        } else if (Reader.type == Reader.TYPE_MONEYBACK && context instanceof Return) {
                            addText(context.getString(R.string.emv_return_request));
                            try {
                                ((Return) context).pd.dismiss();
                            } catch (Exception ignore) {}
                            String expiry = "";
                            String owner = "";
                            String sum = "";
                            String cardNumber = "";
                            try {
                                owner = map.get("Owner");
                                String month = map.get("Month");
                                expiry = month != null ? month + "/" : "/";
                                String year = map.get("Year");
                                if (year != null) expiry += year;
                                // The return screen's sum is followed by two spaces and the
                                // currency name.
                                sum = ((Return) context).getSum() + "  " + Config.currency.getName();
                                cardNumber = map.get("CardNumber");
                            } catch (Exception ignore) {
                            }
                            // The return request goes out only when the internet check passes.
                            onOk = new Runnable() {
                                @Override
                                public void run() {
                                    if (InternetReader.checkConnection(context)) {
                                        ((Return) context).sendReturnRequest(map);
                                    } else {
                                        InternetReader.showNetworkError(context);
                                    }
                                }
                            };
                            // This dialog is not kept in cardDialog, so onCancel's dismiss does
                            // not reach it.
                            new BasicDialogCart(context, owner, expiry, cardNumber, sum, onOk, onCancel).show();
                        }
                    }
                } else {
                    // A null TLV shows a data error and restarts device selection.
                    addText(context.getString(R.string.emv_error_data));
                    startDevice();
                }
            }
        }

        @Override
        public void onRequestFinalConfirm() {

        }

        @Override
        public void onRequestTransactionLog(String s) {

        }

        @Override
        public void onRequestBatchData(String tlv) {

        }

        @Override
        public void onError(QPOSService.Error errorState) {
            CustomLog.d(TAG, "QPOS : onError() = " + errorState.toString());
        }

        @Override
        public void onReturnReversalData(String tlv) {

        }

        /**
         * Final stage of a trade. After an "ff" reply the first call is processed and later ones
         * only logged. It records the result name, offers retry, cancel or magnetic fallback for a
         * blocked card or one with no EMV apps, sends a reversal for other non-approved results,
         * and for chip cards parses the TLV and sends the final map.
         */
        @Override
        public void onRequestTransactionResult(QPOSService.TransactionResult transactionResult) {
            CustomLog.d(TAG, "step 8 : onRequestTransactionResult(" + transactionResult.toString() + ")");
            if (!skipResult) {
                // The flag is set before the body runs, so the current call still completes in
                // full and only later ones are skipped.
                if (skipFlagSet) skipResult = true;
                // The result name is kept globally; the retry and fallback buttons clear it before
                // restarting.
                Config.emvResultString = transactionResult.name();
                if (Config.isDebug && Config.isDetailedInfo) {
                    addText("Результат :" + Config.emvResultString);
                } else {
                    addText(context.getString(R.string.data_handling));
                }

                // The three-button dialog replaces the normal path; nothing else in this call runs
                // for this result.
                if ("CARD_BLOCKED_OR_NO_EMV_APPS".equals(Config.emvResultString)) {
                    BasicDialogThreeButton dialog = new BasicDialogThreeButton(context);
                    // Retry clears the stored result and reopens device selection.
                    dialog.setRepeatButton(new Runnable() {
                        @Override
                        public void run() {
                            Config.emvResultString = null;
                            startDevice();
                        }
                    });
                    // The context is cast to MasterForm to reuse its gotoType action as the cancel
                    // button.
                    dialog.setCancelButton(((MasterForm)context).gotoType);
                    // Magnetic fallback sets the global fallback flag, restarts device selection,
                    // and on a Reader screen calls setFallback.
                    dialog.setMagButton(new Runnable() {
                        @Override
                        public void run() {
                            Config.emvChipFallback = true;
                            Config.emvResultString = null;
                            startDevice();
                            if (context instanceof Reader)
                                ((Reader) context).setFallback();
                        }
                    });
                    dialog.show();
                } else {
                    // The reversal branch needs a zero result code, a result name other than
                    // "approved" (any case), a Reader screen and a parsed card map.
                    if (Config.resultCode == 0 && !transactionResult.name().equalsIgnoreCase("approved")
                            && context instanceof Reader && map != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                addText(context.getString(R.string.emv_cancel_request));
                            }
                        });
                        // The reversal is requested only after sendOnlineResult has run; otherwise
                        // only the cancel notice is shown.
                        if (context instanceof Reader && isTransCancalable)
                            ((Reader) context).sendReverseRequest(map, false, AutoReversalType.TERMINAL);
                    } else if (map == null) {
                        // With no parsed card map the basic error dialog is shown with the
                        // screen's gotoType action.
                        InternetReader.showBasicError(context, context.getString(R.string.emv_error_data), ((MasterForm)context).gotoType);
                    }

                    // Only a chip trade (cardType 0 set in onDoTradeResult) reaches the final data
                    // send; swiped cards finish in onDoTradeResult.
                    if (Config.cardType == 0) {
                        // With no TLV at all, the Return screen closes its progress dialog and
                        // shows an error; other screens only get status text.
                        if (tlvOnlineData == null && tlvBatchData == null) {
                            if (context instanceof Return) {
                                ((Return) context).pd.dismiss();
                                InternetReader.showBasicError(context, context.getString(R.string.emv_error_data));
                            } else {
                                addText(context.getString(R.string.emv_error_data));
                            }
                        } else if (tlvBatchData != null || tlvOnlineData != null) {
                            // Batch TLV is preferred when present, else the online TLV is used;
                            // the chosen one is also stored under "tlv".
                            byte[] tlvRawData = null;
                            if (tlvBatchData != null) {
                                tlvRawData = StringUtils.hexStringToByteArray(tlvBatchData);
                            } else {
                                tlvRawData = StringUtils.hexStringToByteArray(tlvOnlineData);
                            }
                            // Rebuilds map from the TLV, replacing the one from the online stage,
                            // so trInfo, AppId and AppLabel must be added again below.
                            map = EMVUtil.parseAppRecord(tlvRawData);
                            // An unparsable TLV shows the unpack error and restarts device
                            // selection.
                            if (map == null) {
                                addText(context.getString(R.string.emv_error_tlv_unpack));
                                startDevice();
                            } else {
                                // Unlike the online stage, "Data" is set to an empty string here.
                                map.put("Data", "");
                                map.put("tlv", tlvBatchData != null ? tlvBatchData : tlvOnlineData);
                                // Transaction fields from the online reply overwrite any card
                                // fields with the same key.
                                if (trInfo != null) map.putAll(trInfo);

                                // Only values that were found are added, so missing app id or
                                // label leave no key at all.
                                if (appId != null) map.put("AppId", appId);
                                if (appLabel != null) map.put("AppLabel", appLabel);

                                if (context instanceof Reader) {
                                    ((Reader) context).sendData(map);
                                }
                            }
                        } else {
                            InternetReader.showBasicError(context, context.getString(R.string.emv_error_unk));
                        }
                    }
                }
            } else {
                CustomLog.d("QPOS", "onReturnTransactionResult() -  skipped , due to FF");
            }
        }

        @Override
        public void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult updateInformationResult) {

        }

        @Override
        public void onReturnCustomConfigResult(boolean b, String s) {

        }

        /**
         * Answers the reader's amount request with values that depend on the screen and static
         * Reader.type; any other screen or type leaves the request unanswered.
         */
        @Override
        public void onRequestSetAmount() {
            CustomLog.d("TAG", "onRequestSetAmount");
            // Skipped after an "ff" reply, so no amount is sent.
            if (!skipResult) {
                if ((Reader.type == Reader.TYPE_BUY)
                        && (context instanceof Reader)) {
                    QPOSService.TransactionType transactionType = QPOSService.TransactionType.GOODS;
                    String amount = null;
                    // Amount is passed as a digit string in minor units. With a minor part the two
                    // parts are joined: summRub 150 and summCop "50" give "15050".
                    if (((Reader) context).summCop != null && ((Reader) context).summCop.length() > 0) {
                        amount = ((Reader) context).summRub + ((Reader) context).summCop;
                    } else if (Config.currency.getExponent() == 2) {
                        amount = ((Reader) context).summRub + "00";
                    } else if (Config.currency.getExponent() == 0) {
                        amount = "" + ((Reader) context).summRub;
                    }
                    CustomLog.d(TAG, "1.onRequestSetAmount() = " + amount);
                    // Sets the currency name on the reader before the amount; only the purchase
                    // branch does this.
                    pos.setAmountIcon(Config.currency.getName());
                    pos.setAmount(amount, "", Config.currency.getCode(), transactionType);
                } else if ((Reader.type == Reader.TYPE_MONEYBACK)
                        && (context instanceof Return)) {
                    // A return is sent as a cashback trade with the same cashbackAmount text used
                    // as both amount and cashback.
                    QPOSService.TransactionType transactionType = QPOSService.TransactionType.CASHBACK;
                    String amount = ((Return) context).cashbackAmount;
                    CustomLog.d(TAG, "1.onRequestSetAmount() = " + amount);
                    pos.setAmount(amount, amount, Config.currency.getCode(), transactionType);
                } else if (context instanceof GetReader || context instanceof RegisterReader) {
                    QPOSService.TransactionType transactionType = QPOSService.TransactionType.GOODS;
                    // Registration and lookup screens send empty amounts; the trade only serves to
                    // read the card.
                    pos.setAmount("", "", Config.currency.getCode(), transactionType);
                }
            }
        }

        /**
         * Sends local time as a 14-digit yyyyMMddHHmmss string.
         */
        @Override
        public void onRequestTime() {
            CustomLog.d("QPOS", "step 3: onRequestTime()");
            // Uses the device's default time zone from Calendar.getInstance().
            String terminalTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
            pos.sendTime(terminalTime);
        }

        @Override
        public void onRequestDisplay(QPOSService.Display display) {

        }

        @Override
        public void onReturnGetPinResult(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onGetCardNoResult(String s) {

        }

        @Override
        public void onReturnSetSleepTimeResult(boolean b) {

        }

        /**
         * Branches on how the card was read: chip starts the EMV flow, a swipe is validated and
         * sent to the screen, a bad swipe asks again; other results are ignored.
         */
        @Override
        public void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData) {
            if (result == QPOSService.DoTradeResult.ICC) {
                // Marks a chip trade so onRequestTransactionResult later parses and sends the TLV.
                Config.cardType = 0;
                addText(context.getString(R.string.collect_data));
                // Starts EMV processing; the flow continues through the online process and
                // transaction result callbacks.
                pos.doEmvApp(QPOSService.EmvOption.START);
            } else if (result == QPOSService.DoTradeResult.MCR) {
                String formatId = decodeData.get("formatID");
                String MaskedPan = decodeData.get("maskedPAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardHolderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String pinKsn = decodeData.get("pinKsn");
                String trackksn = decodeData.get("trackksn");
                String pinBlock = decodeData.get("pinBlock");

                // The first missing field sets the error. PAN, expiry, holder name and KSN must be
                // non-empty, and at least one of encrypted tracks 1 and 2 must be present.
                String error = null;
                if (MaskedPan == null || MaskedPan.length() < 1) {
                    error = context.getString(R.string.emv_error_data);
                } else if (expiryDate == null || expiryDate.length() < 1) {
                    error = context.getString(R.string.emv_error_data);
                } else if (cardHolderName == null || cardHolderName.length() < 1) {
                    error = context.getString(R.string.emv_error_data);
                } else if (ksn == null || ksn.length() < 1) {
                    error = context.getString(R.string.emv_error_data);
                } else if (encTrack1 == null && encTrack2 == null) {
                    error = context.getString(R.string.emv_error_data);
                }
                // On error, the reader is asked to wait for the card again without restarting
                // device selection.
                if (error != null) { // re-input
                    addText(error + context.getString(R.string.emv_error_try_again));
                    pos.doCheckCard();
                } else {
                    // Both default to "00" if the expiry value is shorter than two characters and
                    // substring throws.
                    String month = "00";
                    String year = "00";
                    try {
                        // Takes the last two characters as month and the first two as year, so
                        // "AABB" gives month "BB" and year "AA".
                        month = expiryDate.substring(expiryDate.length() - 2, expiryDate.length());
                        year = expiryDate.substring(0, 2);
                    } catch (Exception ignore) {
                    }
                    // A name written as "SURNAME/GIVEN" becomes "GIVEN SURNAME"; a name without a
                    // slash is only trimmed.
                    String owner = "";
                    if (cardHolderName != null) {
                        try {
                            String trimmedName = cardHolderName.trim();
                            // Only the first slash splits the name; later slashes stay in the
                            // given-name part.
                            int slashIndex = trimmedName.indexOf('/');
                            if (slashIndex > -1) {
                                owner = trimmedName.substring(slashIndex + 1, trimmedName.length()) + " " + trimmedName.substring(0, slashIndex);
                            } else
                                owner = trimmedName;
                        } catch (Exception ignore) {
                        }
                    }
                    // Masking errors keep the PAN as the reader returned it.
                    if (MaskedPan.length() > 0) {
                        try {
                            MaskedPan = Util.getCardMask(MaskedPan, true);
                        } catch (Exception ignore) {
                        }
                    }
                    //data just magnetic track
                    String data = ";";
                    // Both tracks give "T1;T2", track 2 alone gives ";T2", and track 1 alone gives
                    // "T1;".
                    if (encTrack1 != null) data = encTrack1 + ";";
                    if (encTrack2 != null) data += encTrack2;

                    // This local map shadows the map field, so swiped data never reaches the
                    // reversal or chip paths.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("CardNumber", MaskedPan);
                    map.put("Month", month);
                    map.put("Year", year);
                    map.put("Owner", owner);
                    map.put("Data", data);
                    // TrackLen is the character count of the joined track string, separator
                    // included.
                    map.put("TrackLen", Integer.toString(data.length()));
                    map.put("KSN", ksn);

                    // Registration and lookup screens only get the track KSN; the card map is not
                    // sent to them.
                    if (context instanceof GetReader) {
                        ((GetReader) context).putKsn(null, trackksn, null);
                    } else if (context instanceof RegisterReader) {
                        ((RegisterReader) context).putKsn(null, trackksn, null);
                    } else if (context instanceof Reader) { //reader
                        ((Reader) context).sendData(map);
                    } else if (context instanceof ActivateReader) {
                        // Sets "Data" again to the same value before the activation request is
                        // sent.
                        map.put("Data", data);
                        ((ActivateReader) context).sendSetRequest(map);
                    } else if (context instanceof Return) {
                        addText(context.getString(R.string.emv_return_request));
                        // Builds a sum text from cashbackAmount (default "0") and the currency
                        // name; the return request itself carries only the card map.
                        String sum = "0";
                        if (((Return) context).cashbackAmount != null) {
                            sum = ((Return) context).cashbackAmount;
                        }
                        sum += " " + Config.currency.getName();
                        // The return request is sent only when the internet check passes, else the
                        // network error is shown.
                        if (InternetReader.checkConnection(context)) {
                            ((Return) context).sendReturnRequest(map);
                        } else {
                            InternetReader.showNetworkError(context);
                        }
                    }
                }
            }
            else if (result == QPOSService.DoTradeResult.BAD_SWIPE) {
                addText(context.getString(R.string.swipe_card_or_put_emv));
                pos.doCheckCard();
            }
        }

        @Override
        public void onRequestSignatureResult(byte[] bytes) {

        }

        /**
         * Runs once the reader picked in selectBTDevice connects, and shows the init text with its
         * address.
         */
        @Override
        public void onRequestQposConnected() {
            addText(context.getString(R.string.init) + "\n" + BT_ADDRESS);
            // Payment and return screens start a trade, which leads to the amount, time and trade
            // result callbacks; the pos null check covers a stopDevice that ran first.
            if (context instanceof Reader || context instanceof Return) { //reader
                if (pos != null)
                    pos.doTrade();
            } else if (context instanceof RegisterReader || context instanceof GetReader) {
                // Registration and lookup screens only ask for the reader id; an ActivateReader
                // screen starts nothing here.
                getKsn();
            } else if (context instanceof ActivateReader) {

            }
        }

        @Override
        public void onRequestNoQposDetected() {

        }

        /**
         * Only shows the unplugged text; no state is reset and no reconnect is tried.
         */
        @Override
        public void onRequestQposDisconnected() {
            addText(context.getString(R.string.device_unplugged));
        }
    }
}
