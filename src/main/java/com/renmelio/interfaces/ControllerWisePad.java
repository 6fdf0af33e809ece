/*
 * Drives a Bluetooth card reader through WisePadController on behalf of several host activities.
 * The user first picks a paired device, the reader is connected and queried for device info, and
 * then a card check starts. A swiped card is validated and sent to the host right away; a chip
 * card goes through the EMV callbacks (amount, application, PIN, online process, batch data,
 * result). The outer class and its inner listener share state: the parsed card map, the online and
 * batch TLV strings, and the skip flags. The static Reader.type and the class of the host activity
 * together decide which branch runs at each step.
 */
package com.renmelio.interfaces;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;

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
import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.CurrencyCharacter;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.EmvOption;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.PrinterResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.TransactionType;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.fenvavo.utils.emv.taglib.utils.StringUtils;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

import sasc.emv.EMVUtil;

/**
 * Creating an instance starts work at once: unless hackEnabled applies, the constructor builds the
 * WisePadController and opens the paired-device picker. The caller does not need to call
 * startDevice itself.
 */
public class ControllerWisePad extends ControllerPrototype {
    /**
     * Log tag used by every CustomLog call in this class and its listener.
     */
    private static final String TAG = "WPv2";
    /**
     * Holds the host activity only when it is one of the five classes accepted by setContext. For
     * any other activity it stays null.
     */
    private Activity context;
    /**
     * dismissDialog clears this field before the device list is shown, so at most one such dialog
     * is tracked.
     */
    private Dialog dialog;
    /**
     * Bound to the main looper, so runnables posted from sendOnlineResult or from listener
     * callbacks update the UI on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Raw TLV hex from onReturnBatchData. When the final map is rebuilt in
     * onReturnTransactionResult, this value is preferred over tlvOnlineData.
     */
    private String tlvBatchData = null;
    /**
     * Raw TLV hex from onRequestOnlineProcess. While it is non-null, onReturnBatchData only stores
     * its data and does not build a request.
     */
    private String tlvOnlineData = null;
    /**
     * Extra fields supplied by sendOnlineResult. They are merged into the final map in
     * onReturnTransactionResult, and a null argument never clears a value set earlier.
     */
    private HashMap<String, String> trInfo = null;
    /**
     * Set when the host answers "ff". The next transaction result then sets skipResult, so that
     * result is still handled but later ones are ignored.
     */
    private boolean skipFlagSet = false;
    /**
     * Once true, nothing resets it inside this class, not even startDevice. From then on the
     * amount, application, PIN, confirm, online, batch and result callbacks do nothing.
     */
    private boolean skipResult = false;
    private boolean isBatteryLowWarningSnown = false;
    private boolean btIsConnected = false;
    /**
     * Reset to true by startDevice and cleared as soon as the device asks for online processing or
     * returns batch data, even when skipResult suppresses the rest of that callback.
     */
    private boolean isBeforeSendingOnlineResult = true;
    /**
     * True after a chip card is detected; startDevice resets it for the next attempt.
     */
    private boolean isEmvSwipe = false;
    /**
     * Set right before a reversal request is sent from onReturnTransactionResult.
     */
    private boolean isTransCancalable = false;
    /**
     * Card and EMV fields parsed from TLV by EMVUtil.parseAppRecord. executePaymentrequest reads
     * and writes this map, so it must be non-null before that method runs.
     */
    private HashMap<String, String> map = null;
    /**
     * True for a Reader host whose type is MONEYBACK or CANCEL. It selects the RoamPanDialog path
     * in the constructor instead of the device search.
     */
    boolean hackEnabled = false;

    /**
     * AID taken from tag 4F of the online TLV and added to the final map as "AppId".
     */
    private String appId = null;
    /**
     * Taken from tag 50, or decoded from tag 9F12 when 50 is absent, and added to the final map as
     * "AppLabel".
     */
    private String appLabel = null;

    /**
     * Set back to true at the start of every card check result and cleared only for a swiped card.
     */
    public boolean isChipCard = true;

    private WisePadController wisePadController;
    private MyWisePadControllerListener listener;

    /**
     * Replaced in every flow that shows a BasicDialogCart. It reads the map at run time, so it
     * sends whatever the map holds when the user confirms.
     */
    private Runnable onOk;
    /**
     * Assigned only in the constructor's non-hack path. In the hack path it stays null when handed
     * to a card dialog.
     */
    private Runnable onCancel;
    /**
     * The confirmation dialog from executePaymentrequest, kept so onCancel can dismiss it.
     */
    private BasicDialogCart cardDialog;
    /**
     * Display strings for the executePaymentrequest dialog. They start empty and keep their
     * previous values if building new ones throws.
     */
    private String owner_common = "";
    private String expDate_common = "";
    private String card_common = "";
    private String sum_common = "";

    /**
     * The flags are cleared before anything else so that a new instance starts with no skip state
     * and no reversal marker.
     */
    public ControllerWisePad(Activity context) {

        btIsConnected = false;
        skipFlagSet = false;
        skipResult = false;
        isBatteryLowWarningSnown = false;
        isTransCancalable = false;

        // setContext must run before the type checks, because addText and the dialogs read
        // this.context.
        setContext(context);

        // Reader.type is static, so the branch depends on the type last stored there, not on this
        // instance.
        if (context != null && context instanceof Reader) {

            if (Reader.type == Reader.TYPE_MONEYBACK) {
                hackEnabled = true;
            }

            if (Reader.type == Reader.TYPE_CANCEL) {
                hackEnabled = true;
            }
        }

        // In the hack path, a MONEYBACK type gets a controller but no device search is started,
        // while CANCEL gets no controller at all. For these two types panDiscovered handles the
        // card number.
        if (hackEnabled) {
            if (Reader.type == Reader.TYPE_MONEYBACK) {
                listener = new MyWisePadControllerListener();
                wisePadController = new WisePadController(context, listener);
            }

            // The RoamPanDialog receives this controller and is shown in place of the Bluetooth
            // device picker.
            RoamPanDialog roamPan = new RoamPanDialog(context, this);
            roamPan.show();
        } else {
            listener = new MyWisePadControllerListener();
            wisePadController = new WisePadController(context, listener);

            // A cardType of -1 marks that no chip card has been seen yet. onReturnCheckCardResult
            // sets it to 0, and only then does the final result rebuild the map from TLV.
            trInfo = null;

            Config.cardType = -1;

            // Cancelling the card dialog closes it, sets activity result 105 and finishes the
            // host.
            onCancel = new Runnable() {
                public void run() {
                    if (cardDialog != null) {
                        cardDialog.dismiss();
                    }
                    context.setResult(105);
                    context.finish();
                }
            };

            // Tells the user that a device is being searched for before the picker opens.
            addText(context.getString(R.string.wisepad_search_device));

            startDevice();

        }

    }

    /**
     * Only Reader, RegisterReader, GetReader, Return and ActivateReader are kept. For any other
     * activity the context field keeps its prior value, which is null on construction.
     */
    @Override
    protected void setContext(Activity context) {
        if (context instanceof Reader)
            this.context = (Reader) context;
        else if (context instanceof RegisterReader) {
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
     * The gap and timeout arguments are ignored. The card check result arrives later in
     * onReturnCheckCardResult.
     */
    @Override
    protected void getCardData(int gap, long timeout) {

        if (wisePadController != null) {
            wisePadController.checkCard();
        }
    }

    /**
     * The KSN is not returned here. onReturnDeviceInfo hands it to putKsn when the host is a
     * RegisterReader or a GetReader.
     */
    @Override
    protected void getKsn() {

        if (wisePadController != null) {
            wisePadController.getDeviceInfo();
        }
    }

    /**
     * Cancels any pending card check and closes the Bluetooth link, ignoring any exception.
     * Nulling the controller turns the later null-guarded device calls into no-ops.
     */
    @Override
    protected void stopDevice() {
        try {
            if (wisePadController != null) {
                wisePadController.cancelCheckCard();
                wisePadController.stopBTv2();
            }
        } catch (Exception e) {
        }
        wisePadController = null;
        listener = null;
    }

    @Override
    protected void setIsAlive(boolean isAlive) {

    }

    @Override
    public void disableContactLess() {
    }

    /**
     * Clears the per-attempt chip flags and reopens the device picker. The EMV callbacks also use
     * it as a retry after data could not be parsed.
     */
    @Override
    protected void startDevice() {
        isBeforeSendingOnlineResult = true;
        isEmvSwipe = false;

        selectBTDevice();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * Lists bonded devices only; no discovery scan is started. For example, with two paired
     * readers the user sees two names, and tapping the second calls startBTv2 with
     * pairedDevices[1].
     */
    private void selectBTDevice() {
        CustomLog.d(TAG, "selectBTDevice()");

        Object[] objArr = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray();

        // The typed copy lets the click handler map a list position back to a device. The names
        // list is filled in the same order by the loop below.
        final BluetoothDevice[] pairedDevices = new BluetoothDevice[objArr.length];

        for (int i = 0; i < objArr.length; i++) {
            pairedDevices[i] = (BluetoothDevice) objArr[i];
        }

        if (pairedDevices.length > 0) {
            ArrayList<String> arrList = new ArrayList<String>();
            ArrayAdapter<String> pairedDeviceArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);

            for (int i = 0; i < pairedDevices.length; ++i) {
                pairedDeviceArrayAdapter.add(pairedDevices[i].getName());
                arrList.add(pairedDevices[i].getName());
            }

            // The dialog is built from arrList, whose indices line up with pairedDevices.
            final BasicDialogList b = new BasicDialogList(context, arrList, null);
            b.setTitle(context.getString(R.string.wisepad_select_device));
            b.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    CustomLog.d(TAG, "selectBTDevice() - item clicked : " + pairedDevices[position].getName());
                    // startBTv2 begins the connection. Success is reported through
                    // onBTv2Connected, which asks for device info and so leads to the card check.
                    wisePadController.startBTv2(pairedDevices[position]);
                    CustomLog.d(TAG, "selectBTDevice() - wisePadController.startBTv2()");
                    b.dismiss();

                    addText(context.getString(R.string.get_params));
                }
            });
            // Any earlier tracked dialog is closed before the device list is shown.
            dismissDialog();
            b.show();

        } else {
            // With no paired devices the user only sees an error, and the host finishes when it is
            // dismissed.
            InternetReader.showBasicError(context, context.getString(R.string.wisepad_no_device), new Runnable() {

                @Override
                public void run() {
                    context.finish();
                }
            });
        }

    }

    /**
     * Sends a status line to whatever widget the host has: Reader.addText, the progress dialog
     * message of RegisterReader, GetReader and Return, or the status view of ActivateReader. Every
     * update goes through runOnUiThread, so any thread may call it. Exceptions are swallowed for
     * the progress-dialog hosts.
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
                    try {
                        ((RegisterReader) context).pd.setMessage(text);
                    } catch (Exception e) {
                    }
                }
            });

        } else if (context instanceof GetReader) {
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ((GetReader) context).pd.setMessage(text);
                    } catch (Exception e) {
                    }
                }
            });

        } else if (context instanceof Return) {
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ((Return) context).pd.setMessage(text);
                    } catch (Exception e) {
                    }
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
     * Reports an error in a way that depends on the host. A Reader shows an error dialog and
     * finishes on dismiss. The progress-dialog hosts close their dialog and show the error without
     * finishing. ActivateReader only gets status text.
     */
    private void addErrorText(final String text) {
        if (context instanceof Reader) {
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    InternetReader.showBasicError(context, text, new Runnable() {

                        @Override
                        public void run() {
                            context.finish();
                        }
                    });
                }
            });
        } else if (context instanceof RegisterReader) {
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ((RegisterReader) context).pd.dismiss();
                        InternetReader.showBasicError(context, text);
                    } catch (Exception e) {
                    }
                }
            });

        } else if (context instanceof GetReader) {
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ((GetReader) context).pd.dismiss();
                        InternetReader.showBasicError(context, text);
                    } catch (Exception e) {
                    }
                }
            });

        } else if (context instanceof Return) {
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ((Return) context).pd.dismiss();
                        InternetReader.showBasicError(context, text);
                    } catch (Exception e) {
                    }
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
     * Passes the host's response back to the reader. The argument str is parsed as TLV hex, and
     * auth is a plain code that may be added as tag 8A. The status text is posted to the main
     * thread first, and the device call happens on the caller's thread.
     */
    public void sendOnlineResult(String str, String auth, HashMap<String, String> trInfo) {
        if (trInfo != null) {
            this.trInfo = trInfo;
        }
        final String result = str;
        // Posting keeps the status update on the main thread even when the response comes from a
        // network thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (Config.isDebug == true) {
                    if (Config.isDetailedInfo == true) {
                        addText(context.getString(R.string.emv_data_) + result);
                    } else {
                        addText(context.getString(R.string.data_handling));
                    }

                } else {
                    addText(context.getString(R.string.data_handling));
                }
            }
        });

        String authHex = null;

        // the auth code is prepended as tag 8A only when the response has none
        boolean modify = true;

        if (str != null) {
            // Only the lowercase copy is parsed; the original str is what gets sent.
            String sTemp = str.toLowerCase();
            String tag8a = "8a";

            Map<String, String> tlvMap = null;

            try {
                // If parsing fails, tlvMap stays null and modify stays true, so the auth code is
                // still prepended.
                tlvMap = TagUtils.parseTags(sTemp);
            } catch (Exception e1) {
            }

            if (tlvMap != null) {
                for (Map.Entry<String, String> pair : tlvMap.entrySet()) {
                    String tag = pair.getKey().toString();

                    if (tag8a.equalsIgnoreCase(tag)) {
                        modify = false;
                    }
                }
            }
        }

        // An "ff" answer sends nothing to the device. Instead an APPROVED result is delivered
        // straight to the listener with skipFlagSet on, so that one result is processed and every
        // later result is skipped.
        if ("ff".equalsIgnoreCase(str)) {
            skipFlagSet = true;
            listener.onReturnTransactionResult(TransactionResult.APPROVED);
        } else {
            // After stopDevice the controller is null and the response is dropped without notice.
            if (wisePadController != null) {

                if (modify == true) {
                    if (auth != null) {
                        // Each character's byte becomes two hex digits. For example, auth "00"
                        // gives bytes 0x30 0x30, so authHex is "3030".
                        authHex = asHex(auth.getBytes());
                        CustomLog.d(TAG, "hex = " + authHex);
                    }

                    if (authHex != null) {
                        // Continuing the example, a response "910A..." becomes "8A023030910A...".
                        // The length field is fixed at 02 whatever the length of authHex.
                        str = "8A02" + authHex + str;
                        CustomLog.d(TAG, " sendOnlineResult = " + str);
                    }
                }
                // When the response already has tag 8A, or auth is null, str is sent unchanged.
                wisePadController.sendOnlineProcessResult(str);
            }
        }

    }

    /**
     * Encodes each byte as two lowercase hex digits, high nibble first. The masks keep negative
     * bytes correct: 0xA5 (-91) gives "a5". An empty array gives an empty string.
     */
    public String asHex(byte[] buf) {
        char[] HEX_CHARS = "0123456789abcdef".toCharArray();
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i) {
            chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * For a Reader of type CANCEL the PAN is sent at once. For MONEYBACK it is sent only when a
     * network connection is available. For every other host or type nothing happens. The local map
     * hides the field of the same name.
     */
    public void panDiscovered(String pan) {

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("CardNumber", pan);
        if (context instanceof Reader && Reader.type == Reader.TYPE_CANCEL) {
            ((Reader) context).sendData(map);
        } else if (context instanceof Reader && Reader.type == Reader.TYPE_MONEYBACK) {

            if (InternetReader.checkConnection(context) == true) {
                addText(context.getString(R.string.emv_online_auth));

                ((Reader) context).sendData(map);
            } else {
                InternetReader.showNetworkError(context);
            }

        }

    }

    @Override
    protected void getVersion() {
    }

    @Override
    protected void readAgain() {
    }

    @Override
    protected void setKsn(byte[] ksn, byte[] encryptSector, byte[] r) {

    }

    /**
     * The callback is ignored; results go to the host activity directly through the casts in this
     * class.
     */
    @Override
    public void setCallback(ResponseController callback) {
    }

    /**
     * Merges the argument into the parsed map without overwriting keys that are already set, then
     * builds the display strings and shows a confirmation dialog. The host is cast to Reader, so
     * this path assumes a Reader.
     */
    public void executePaymentrequest(HashMap<String, String> map) {

        // this.map must already hold a parsed record at this point.
        if (this.map.get("Owner") == null) {
            this.map.put("Owner", map.get("Owner"));
        }
        if (this.map.get("CardNumber") == null) {
            this.map.put("CardNumber", map.get("CardNumber"));
        }

        if (this.map.get("ExpDate") == null) {
            this.map.put("ExpDate", map.get("ExpDate"));
        }

        if (this.map.get("TypeCard") == null) {
            this.map.put("TypeCard", map.get("TypeCard"));
        }

        try {
            String m, y;
            owner_common = this.map.get("Owner");

            // The expiry is shown as "MM/YY". A missing month gives "/YY", and a missing year
            // leaves a trailing "/".
            m = this.map.get("Month");
            if (m != null) {
                expDate_common = m + "/";
            } else {
                expDate_common = "/";
            }
            y = this.map.get("Year");
            if (y != null) {
                expDate_common += y;
            }

            // Example: summRub "150" and summCop "5" give "150.5" followed by a space and the
            // currency name. A null summRub starts the amount at "0".
            if (((Reader) context).summRub != null) {
                sum_common = ((Reader) context).summRub;

            } else {
                sum_common = "0";
            }
            if (((Reader) context).summCop != null && ((Reader) context).summCop.length() > 0) {
                sum_common += ".";
                sum_common += ((Reader) context).summCop + " " + Config.currency.getName();
            } else {
                sum_common += " " + Config.currency.getName();
            }

            // If any step above throws, the fields keep what they held before, so a stale card
            // number could still show the dialog.
            card_common = this.map.get("CardNumber");

        } catch (Exception e) {
        }

        // ControllerWisePad.this.map is read when the user confirms, not when this runnable is
        // created.
        onOk = new Runnable() {
            @Override
            public void run() {
                if (InternetReader.checkConnection(context) == true) {
                    ((Reader) context).sendReaderRequest(ControllerWisePad.this.map);
                } else {
                    InternetReader.showNetworkError(context);
                }
            }
        };

        // With no card number, no dialog is shown and the flow stops here quietly.
        if (card_common != null) {
            // The dialog is created on the UI thread because this method may be called from
            // another thread.
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    cardDialog = new BasicDialogCart(context, owner_common, expDate_common, card_common, sum_common, onOk, onCancel);
                    cardDialog.show();
                }
            });
        }

    }

    /**
     * Receives reader events. The EMV callbacks run in the order their log tags number: amount
     * (3), application (4), PIN (5), final confirm (6), connectivity (7), online process (8),
     * batch data (9), then the transaction result. Most of them return early once skipResult is
     * set.
     */
    class MyWisePadControllerListener implements WisePadControllerListener {

        @Override
        public void onAudioDeviceNotFound() {

        }

        /**
         * A connected reader is first asked for device info. onReturnDeviceInfo then checks the
         * battery before any card check starts.
         */
        @Override
        public void onBTv2Connected(BluetoothDevice bluetoothDevice) {
            CustomLog.d(TAG, "onBTv2Connected : " + bluetoothDevice.getName());
            addText("Connected to: " + bluetoothDevice.getAddress());

            wisePadController.getDeviceInfo();
        }

        @Override
        public void onBTv2Detected() {
            CustomLog.d(TAG, "onBTv2Detected()");
        }

        @Override
        public void onBTv2DeviceNotFound() {
            CustomLog.d(TAG, "onBTv2DeviceNotFound()");
            // addErrorText finishes a Reader host once the error is dismissed.
            addErrorText("Device not found");
        }

        @Override
        public void onBTv2Disconnected() {
            CustomLog.d(TAG, "onBTv2Disconnected()");
        }

        /**
         * The BTv4 connection follows the same path as BTv2 by requesting device info.
         */
        @Override
        public void onBTv4Connected() {
            CustomLog.d(TAG, "onBTv4Connected() ");
            wisePadController.getDeviceInfo();
        }

        @Override
        public void onBTv4DeviceListRefresh(List<BluetoothDevice> bluetoothDevices) {
            CustomLog.d(TAG, "onBTv4DeviceListRefresh() " + bluetoothDevices.toString());
        }

        @Override
        public void onBTv4Disconnected() {
            CustomLog.d(TAG, "onBTv4Disconnected() ");
        }

        @Override
        public void onBTv4ScanStopped() {
            CustomLog.d(TAG, "onBTv4Disconnected() ");
        }

        @Override
        public void onBTv4ScanTimeout() {
            CustomLog.d(TAG, "onBTv4ScanTimeout() ");
        }

        @Override
        public void onBatteryLow(BatteryStatus batteryStatus) {
            CustomLog.d(TAG, "onBatteryLow()");
        }

        @Override
        public void onDevicePlugged() {

        }

        @Override
        public void onDeviceUnplugged() {

        }

        @Override
        public void onError(WisePadController.Error errorState) {

        }

        @Override
        public void onPrinterOperataionEnd() {

        }

        @Override
        public void onRequestAdviceProcess(String message) {

        }

        @Override
        public void onRequestClearDisplay() {

        }

        @Override
        public void onRequestDisplayText(DisplayText displayText) {

        }

        @Override
        public void onRequestInsertCard() {

        }

        @Override
        public void onRequestPrinterData(int line, boolean query) {

        }

        @Override
        public void onRequestReferProcess(String message) {

        }

        @Override
        public void onRequestTerminalTime() {

        }

        @Override
        public void onReturnAmount(String sTemp1, String sTemp2) {
            CustomLog.d(TAG, "onReturnAmount()");
        }

        @Override
        public void onReturnCancelCheckCardResult(boolean result) {

        }

        @Override
        public void onReturnDisableInputAmountResult(boolean result) {

        }

        @Override
        public void onReturnEmvCardDataResult(boolean success, String cardData) {

        }

        @Override
        public void onReturnEnableInputAmountResult(boolean result) {

        }

        @Override
        public void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber) {

        }

        @Override
        public void onReturnPrinterResult(PrinterResult printerResult) {

        }

        @Override
        public void onReturnReversalData(String tlvData) {

        }

        @Override
        public void onReturnStartEmvResult(StartEmvResult startEmvResult, String data) {

        }

        @Override
        public void onReturnTransactionLog(String tlvData) {

        }

        /**
         * Prompts the user to swipe or insert a card while the reader waits.
         */
        @Override
        public void onWaitingForCard() {
            CustomLog.d(TAG, "onWaitingForCard()");
            addText(context.getString(R.string.swipe_card_or_put_emv));
        }

        /**
         * Branches on how the card was read. A chip card starts EMV or asks for device info, a bad
         * swipe retries, a non-chip card only shows a message, and a magnetic read is validated
         * and sent.
         */
        @Override
        public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
            CustomLog.d(TAG, "onReturnCheckCardResult() - " + decodeData);

            // The flag is reset on every result so that a swipe after an earlier chip read is
            // detected correctly.
            isChipCard = true;

            if (checkCardResult != CheckCardResult.NONE) {
                if (checkCardResult == CheckCardResult.ICC) {

                    setInteractionType(CardInteractionType.ICC);

                    // cardType 0 tells onReturnTransactionResult to rebuild the map from the
                    // captured TLV.
                    Config.cardType = 0;
                    isEmvSwipe = true;

                    addText(context.getString(R.string.collect_data));

                    // Only a BUY Reader and a MONEYBACK Return start EMV here. A MONEYBACK Reader
                    // and every other host request device info instead; for a Reader or Return
                    // that leads back to checkCard, and for other hosts it passes the KSN to the
                    // host.
                    if (Reader.type == Reader.TYPE_BUY && context instanceof Reader) {

                        if (wisePadController != null) {
                            wisePadController.startEmv(EmvOption.START);
                        }
                    }
                    else if (Reader.type == Reader.TYPE_MONEYBACK && context instanceof Reader) {
                        if (wisePadController != null) {

                            wisePadController.getDeviceInfo();
                        }
                    }

                    else if (Reader.type == Reader.TYPE_MONEYBACK && context instanceof Return) {

                        if (wisePadController != null) {
                            wisePadController.startEmv(EmvOption.START);
                        }

                    } else {

                        if (wisePadController != null) {
                            wisePadController.getDeviceInfo();
                        }
                    }

                } else if (checkCardResult == CheckCardResult.NOT_ICC) {

                    // A card that cannot be handled only shows a message; no new card check is
                    // started here.
                    addText(context.getString(R.string.unsupported_card));
                } else if (checkCardResult == CheckCardResult.BAD_SWIPE) {

                    // A bad swipe immediately starts another card check.
                    addText(context.getString(R.string.swipe_card_or_put_emv));
                    if (wisePadController != null) {
                        wisePadController.checkCard();
                    }

                } else if (checkCardResult == CheckCardResult.MCR || checkCardResult == CheckCardResult.TRACK2_ONLY) {

                    // A magnetic or track-2-only read is handled as a swiped card.
                    setInteractionType(CardInteractionType.SWIPED);

                    isChipCard = false;

                    String formatID = decodeData.get("formatID");
                    String maskedPAN = decodeData.get("maskedPAN");
                    String expiryDate = decodeData.get("expiryDate");
                    String cardholderName = decodeData.get("cardholderName");
                    String ksnValue = decodeData.get("ksn");
                    String serviceCode = decodeData.get("serviceCode");
                    String track1Length = decodeData.get("track1Length");
                    String track2Length = decodeData.get("track2Length");
                    String track3Length = decodeData.get("track3Length");
                    String encTracks = decodeData.get("encTracks");
                    String encTrack1 = decodeData.get("encTrack1");
                    String encTrack2 = decodeData.get("encTrack2");
                    String encTrack3 = decodeData.get("encTrack3");
                    String partialTrack = decodeData.get("partialTrack");

                    String result = null;

                    // The checks set result only on failure. A PAN, an expiry, a cardholder name
                    // and a KSN must all be non-empty, and at least one of encTrack1 or encTrack2
                    // must be present; the empty branch is the success case.
                    if (maskedPAN == null || maskedPAN.length() < 1) {
                        result = context.getString(R.string.emv_error_data);

                    } else if (expiryDate == null || expiryDate.length() < 1) {
                        result = context.getString(R.string.emv_error_data);
                    } else if (cardholderName == null || cardholderName.length() < 1) {
                        result = context.getString(R.string.emv_error_data);
                    } else if (ksnValue == null || ksnValue.length() < 1) {
                        result = context.getString(R.string.emv_error_data);
                    } else if (encTrack1 != null || encTrack2 != null) {
                    } else {
                        result = context.getString(R.string.emv_error_data);
                    }

                    // Invalid track data shows an error and waits for another card on the same
                    // connection.
                    if (result != null) {
                        addText(result + context.getString(R.string.emv_error_try_again));
                        wisePadController.checkCard();
                    } else {
                        // Both parts default to "00". For expiryDate "2512", exp becomes "12"
                        // (Month) and exp1 becomes "25" (Year). A value shorter than two
                        // characters throws, so both defaults stay.
                        String owner, exp = "00", exp1 = "00";
                        try {
                            exp = expiryDate.substring(expiryDate.length() - 2, expiryDate.length());
                            exp1 = expiryDate.substring(0, 2);
                        } catch (Exception e) {
                        }

                        owner = "";
                        if (cardholderName != null) {
                            try {
                                // track name is "SURNAME/NAME"; shown as "NAME SURNAME"
                                cardholderName = cardholderName.trim();
                                // Example: "AB/CD" has the slash at 2, so owner becomes "CD AB". A
                                // name without a slash is used as it is.
                                int sl = cardholderName.indexOf('/');
                                if (sl > -1) {
                                    owner = cardholderName.substring(sl + 1, cardholderName.length());
                                    owner += " " + cardholderName.substring(0, sl);
                                } else {
                                    owner = cardholderName;
                                }
                            } catch (Exception e) {
                            }

                        }
                        if (maskedPAN.length() > 0) {
                            try {
                                // If masking fails, the PAN from the reader is kept as it was.
                                maskedPAN = Util.getCardMask(maskedPAN, true);
                            } catch (Exception e) {
                            }
                        }
                        // Joins the tracks as track1;track2. Only track 2 "X" gives ";X", only
                        // track 1 "Y" gives "Y;", and TrackLen is then 2.
                        String data = ";";
                        if (encTrack1 != null) {
                            data = encTrack1 + ";";
                        }
                        if (encTrack2 != null) {
                            data += encTrack2;
                        }

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("CardNumber", maskedPAN);
                        map.put("Month", exp);
                        map.put("Year", exp1);
                        map.put("Owner", owner);
                        map.put("Data", data);
                        // The same combined string is stored under both "Data" and
                        // "EncryptedTrack".
                        map.put("EncryptedTrack", data);
                        map.put("TrackLen", Integer.toString(data.length()));
                        map.put("KSN", ksnValue);

                        // A Reader gets the card data directly, an ActivateReader gets a set
                        // request, and a Return sends a return request only when a network
                        // connection is available.
                        if (context instanceof Reader) {
                            ((Reader) context).sendData(map);
                        } else if (context instanceof ActivateReader) {
                            map.put("Data", data);
                            ((ActivateReader) context).sendSetRequest(map);
                        } else if (context instanceof Return) {
                            String amount = "";

                            addText("MAGNETIC CARD");

                            if (((Return) context).cashbackAmount != null)
                                amount = ((Return) context).cashbackAmount;
                            else {
                                amount = "0";
                            }
                            amount += " " + Config.currency.getName();

                            if (InternetReader.checkConnection(context) == true) {
                                ((Return) context).sendReturnRequest(map);
                            } else {
                                InternetReader.showNetworkError(context);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Supplies the amount when the reader asks for it, for a BUY Reader or a MONEYBACK Return.
         * Any other combination leaves the request unanswered.
         */
        @Override
        public void onRequestSetAmount() {
            CustomLog.d(TAG, "onRequestSetAmount()");
            if (!skipResult) {

                CustomLog.d(TAG, "3. onRequestSetAmount()");
                if (Reader.type == Reader.TYPE_BUY && context instanceof Reader) {
                    TransactionType transactionType = TransactionType.GOODS;

                    String amount = null;
                    // Rubles "150" and kopecks "50" give "150.50". With no kopecks, rubles alone
                    // are sent for a zero-exponent currency, otherwise zeros fill the fraction.
                    if (((Reader) context).summCop != null && ((Reader) context).summCop.length() > 0) {
                        amount = ((Reader) context).summRub + "." + ((Reader) context).summCop;
                    } else {
                        // Example: summRub "150" with no kopecks gives "150" for exponent 0 and
                        // "150.00" for exponent 2.
                        if (Config.currency.getExponent().intValue() == 0) {
                            amount = ((Reader) context).summRub;
                        } else {
                            amount = ((Reader) context).summRub + ".";
                            for (int i = 0; i < Config.currency.getExponent().intValue(); i++) {
                                amount += "0";
                            }
                        }
                    }

                    CustomLog.d(TAG, "1.onRequestSetAmount() = " + amount);
                    String amountDescription = "";
                    String currencyCode = Config.currency.getCode();
                    CurrencyCharacter[] currencyCharacters = new CurrencyCharacter[] { CurrencyCharacter.DOLLAR };

                    wisePadController.setAmount(amount, amountDescription, currencyCode, transactionType, currencyCharacters);
                } else if (Reader.type == Reader.TYPE_MONEYBACK && context instanceof Return) {
                    TransactionType transactionType = TransactionType.CASHBACK;
                    String amount = ((Return) context).cashbackAmount;

                    CustomLog.d(TAG, "1.onRequestSetAmount() = " + amount);
                    String cashbackAmount = amount;
                    String currencyCode = Config.currency.getCode();
                    CurrencyCharacter[] currencyCharacters = new CurrencyCharacter[] { CurrencyCharacter.DOLLAR };

                    wisePadController.setAmount(amount, cashbackAmount, currencyCode, transactionType, currencyCharacters);
                }
            }
        }

        /**
         * A declined amount confirmation sets skipResult, which silences the rest of this flow for
         * the lifetime of the instance.
         */
        @Override
        public void onReturnAmountConfirmResult(boolean isSuccess) {
            CustomLog.d(TAG, "onReturnAmountConfirmResult()");
            if (!skipResult) {
                if (!isSuccess) {
                    skipResult = true;
                }
            }
        }

        /**
         * With one application, index 0 is chosen automatically. With several, the user picks one
         * from a list. With none or a null list, an error is shown and the flow is skipped.
         */
        @Override
        public void onRequestSelectApplication(ArrayList<String> applicationList) {

            if (!skipResult) {
                CustomLog.d(TAG, "4. onRequestSelectApplication()");
                if (applicationList != null && applicationList.size() == 1) {
                    wisePadController.selectApplication(0);
                } else if (applicationList != null && applicationList.size() > 1) {
                    final BasicDialogList b = new BasicDialogList(context, applicationList, null);
                    b.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // The list position is passed straight through, so the list order must
                            // match applicationList.
                            wisePadController.selectApplication(position);
                            b.dismiss();
                        }
                    });
                    b.show();
                } else {

                    InternetReader.showBasicError(context, context.getString(R.string.error_code), new Runnable() {

                        @Override
                        public void run() {
                            // Dismissing the error sets result 105 and finishes the host, the same
                            // as the cancel runnable.
                            context.setResult(105);
                            context.finish();
                        }
                    });

                    // Set after the error is shown so that later EMV callbacks from the reader are
                    // ignored.
                    skipResult = true;
                }
            }
        }

        @Override
        public void onRequestPinEntry() {
            if (!skipResult) {

                CustomLog.d(TAG, "5. onRequestPinEntry()");
                // Only prompts the user; the PIN is entered on the reader itself.
                addText(context.getString(R.string.enter_pin));
            }
        }

        @Override
        public void onReturnPinEntryResult(PinEntryResult pinEntryResult, String maskedPAN, String expiryDate) {
            if (!skipResult) {

                // Each PIN outcome only changes the status text, and NO_PIN shows nothing. The
                // flow continues on the reader's next callback.
                if (pinEntryResult == PinEntryResult.ENTERED) {
                    addText(context.getString(R.string.wisepad_pin_entered));
                } else if (pinEntryResult == PinEntryResult.BYPASS) {
                    addText(context.getString(R.string.wisepad_pin_bypass));
                } else if (pinEntryResult == PinEntryResult.CANCEL) {
                    addText(context.getString(R.string.wisepad_pin_cancel));
                } else if (pinEntryResult == PinEntryResult.TIMEOUT) {
                    addText(context.getString(R.string.wisepad_pin_timeout));
                } else if (pinEntryResult == PinEntryResult.KEY_ERROR) {
                    addText(context.getString(R.string.wisepad_pin_error));
                } else if (pinEntryResult == PinEntryResult.NO_PIN) {

                }
            }
        }

        @Override
        public void onRequestFinalConfirm() {
            if (!skipResult) {

                CustomLog.d(TAG, "6. onRequestFinalConfirm() ");
                // The final confirmation is always answered with true; no user prompt is shown.
                wisePadController.sendFinalConfirmResult(true);
            }
        }

        @Override
        public void onRequestCheckServerConnectivity() {
            CustomLog.d(TAG, "7. onRequestCheckServerConnectivity()");
            boolean isServerConnected = true;
            // Connectivity is reported as available without any check. The network is checked
            // later, before each request is sent.
            wisePadController.sendServerConnectivity(isServerConnected);
        }

        /**
         * Stores the online TLV, reads the application id and label from it, parses it into the
         * shared map, and then either sends a parser request (BUY Reader) or shows a return
         * confirmation (MONEYBACK Return). A TLV that cannot be parsed restarts the device picker.
         */
        @Override
        public void onRequestOnlineProcess(String tlvData) {
            isBeforeSendingOnlineResult = false;
            if (!skipResult) {

                CustomLog.d(TAG, "8. onRequestOnlineProcess() = " + tlvData);

                tlvOnlineData = tlvData;

                if (tlvOnlineData != null) {
                    try {
                        if (tlvOnlineData != null) {
                            Map<String, String> tlvMap = null;
                            try {
                                tlvMap = TagUtils.parseTags(tlvOnlineData);
                            } catch (Exception e) {
                            }

                            if (tlvMap != null) {
                                // Tag 4F holds the application identifier and tag 50 the
                                // application label. When tag 50 is missing, tag 9F12, the
                                // preferred name, is decoded instead.
                                appId = tlvMap.get("4F");

                                try {
                                    appLabel = tlvMap.get("50");

                                    if (appLabel == null) {
                                        appLabel = Util.decodeHolderName(tlvMap.get("9F12"));
                                    }
                                } catch (Exception e) {
                                }

                            }

                        }

                    } catch (Exception e1) {
                    }

                    try {
                        byte[] bArray = StringUtils.hexStringToByteArray(tlvOnlineData);
                        // If parsing throws, the field keeps whatever it held before, which may be
                        // a map from an earlier step.
                        map = EMVUtil.parseAppRecord(bArray);
                    } catch (Exception e1) {
                    }

                    if (map != null) {
                        // "Data" is cleared and the raw TLV is kept under "tlv" for the host's
                        // request.
                        map.put("Data", null);
                        map.put("tlv", tlvOnlineData);

                        if (Reader.type == Reader.TYPE_BUY && context instanceof Reader) {
                            ((Reader) context).sendParserRequest(map);
                            addText(context.getString(R.string.emv_online_auth));
                        } else if (Reader.type == Reader.TYPE_MONEYBACK && context instanceof Return) {
                            addText(context.getString(R.string.emv_return_request));
                            try {
                                ((Return) context).pd.dismiss();
                            } catch (Exception e) {
                            }
                            // Builds the same owner, "MM/YY", amount and card strings as
                            // executePaymentrequest, but from the return amount.
                            String owner = "", exp, exp2, expDate = "", summ = "", crdNumber = "";

                            try {
                                owner = map.get("Owner");
                                exp = map.get("Month");
                                if (exp != null) {
                                    expDate = exp + "/";
                                } else {
                                    expDate += "/";
                                }
                                exp2 = map.get("Year");
                                if (exp2 != null) {
                                    expDate += exp2;
                                }

                                if (((Return) context).cashbackAmount != null) {
                                    summ += ((Return) context).cashbackAmount;

                                } else {
                                    summ = "0";
                                }

                                summ += " " + Config.currency.getName();

                                crdNumber = map.get("CardNumber");

                            } catch (Exception e) {
                            }

                            // Confirming sends the return request only when a network connection
                            // is available.
                            onOk = new Runnable() {
                                @Override
                                public void run() {
                                    if (InternetReader.checkConnection(context) == true) {
                                        ((Return) context).sendReturnRequest(map);
                                    } else {
                                        InternetReader.showNetworkError(context);
                                    }
                                }
                            };

                            // Unlike the batch-data path, this dialog is shown even when crdNumber
                            // is null.
                            BasicDialogCart b = new BasicDialogCart(context, owner, expDate, crdNumber, summ, onOk, onCancel);
                            b.show();
                        }
                    } else {
                        addText(context.getString(R.string.emv_error_data));

                        // Unparsable data starts over from device selection.
                        startDevice();
                    }
                }

            }
        }

        /**
         * Handles offline completion. Only when no online TLV arrived earlier is the batch TLV
         * parsed and sent like online data; otherwise it is just stored for
         * onReturnTransactionResult.
         */
        @Override
        public void onReturnBatchData(String tlvData) {
            isBeforeSendingOnlineResult = false;
            if (!skipResult) {

                CustomLog.d(TAG, "9. onReturnBatchData() = " + tlvData);
                tlvBatchData = tlvData;

                if (tlvOnlineData == null) {
                    if (tlvBatchData != null) {

                        try {
                            byte[] bArray = StringUtils.hexStringToByteArray(tlvBatchData);
                            map = EMVUtil.parseAppRecord(bArray);
                        } catch (Exception e1) {
                        }

                        if (map != null) {
                            map.put("Data", null);
                            map.put("tlv", tlvBatchData);

                            if (Reader.type == Reader.TYPE_BUY && context instanceof Reader) {
                                ((Reader) context).sendParserRequest(map);
                                addText(context.getString(R.string.emv_online_auth));
                            } else if (Reader.type == Reader.TYPE_MONEYBACK && context instanceof Return) {
                                addText(context.getString(R.string.emv_return_request));

                                try {
                                    ((Return) context).pd.dismiss();
                                } catch (Exception e) {
                                }
                                String owner = "", exp, exp2, expDate = "", summ = "", crdNumber = "";

                                try {
                                    owner = map.get("Owner");
                                    exp = map.get("Month");
                                    if (exp != null) {
                                        expDate = exp + "/";
                                    } else {
                                        expDate += "/";
                                    }
                                    exp2 = map.get("Year");
                                    if (exp2 != null) {
                                        expDate += exp2;
                                    }

                                    if (((Return) context).cashbackAmount != null) {
                                        summ += ((Return) context).cashbackAmount;

                                    } else {
                                        summ = "0";
                                    }

                                    summ += " " + Config.currency.getName();

                                    crdNumber = map.get("CardNumber");

                                } catch (Exception e) {
                                }

                                onOk = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (InternetReader.checkConnection(context) == true) {
                                            ((Return) context).sendReturnRequest(map);
                                        } else {
                                            InternetReader.showNetworkError(context);
                                        }
                                    }
                                };

                                // The return confirmation is shown only when the parsed record has
                                // a card number.
                                if (crdNumber != null) {
                                    BasicDialogCart b = new BasicDialogCart(context, owner, expDate, crdNumber, summ, onOk, onCancel);
                                    b.show();
                                }
                            }
                        }
                    }

                }
            }
        }

        /**
         * Records the EMV result, handles blocked cards and reversals, and for chip cards rebuilds
         * the map from the captured TLV and hands it to a Reader host. After an "ff" answer this
         * call still runs once and then turns on skipResult.
         */
        @Override
        public void onReturnTransactionResult(TransactionResult transactionResult) {
            CustomLog.d(TAG, "onReturnTransactionResult()");
            if (!skipResult) {
                // skipResult is set before the rest runs, so this result is still processed and
                // only later ones are ignored.
                if (skipFlagSet) {
                    skipResult = true;
                }

                // The enum name is stored globally, for example "APPROVED", and the checks below
                // compare against it.
                Config.emvResultString = transactionResult.name();

                if (Config.isDebug == true) {
                    if (Config.isDetailedInfo == true) {
                        // Detailed debug mode shows the result name after a fixed label; otherwise
                        // a generic status line is shown.
                        addText("Результат :" + Config.emvResultString);
                    } else {
                        addText(context.getString(R.string.data_handling));
                    }

                } else {
                    addText(context.getString(R.string.data_handling));
                }

                // A blocked card or a card with no EMV applications shows an error that uses the
                // host's gotoType, so the host must be a MasterForm here.
                if ("CARD_BLOCKED_OR_NO_EMV_APPS".equals(Config.emvResultString)) {
                    InternetReader.showBasicError(context, context.getString(R.string.card_blocked_or_no_evm_apps),
                            ((MasterForm) context).gotoType);
                } else {

                    // A result other than approved, while Config.resultCode is 0 and the host is a
                    // Reader, triggers a reversal built from the parsed map. Without a map only an
                    // error is shown.
                    if (Config.resultCode == 0 && !transactionResult.name().equalsIgnoreCase("approved") && (context instanceof Reader)) {
                        if (map != null) {

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    addText(context.getString(R.string.emv_cancel_request));
                                }
                            });

                            // The flag is set just before the check below, so this path always
                            // sends the reversal with TERMINAL as the reversal type.
                            isTransCancalable = true;

                            if (context instanceof Reader) {
                                if (isTransCancalable == true) {

                                    ((Reader) context).sendReverseRequest(map, false, AutoReversalType.TERMINAL);

                                }
                            }

                        } else {

                            InternetReader.showBasicError(context, context.getString(R.string.emv_error_data), ((MasterForm) context).gotoType);
                        }

                    } else {

                        // For approved results, or when Config.resultCode is not 0, an error is
                        // shown only if no map was parsed.
                        if (map == null) {
                            InternetReader.showBasicError(context, context.getString(R.string.emv_error_data), ((MasterForm) context).gotoType);
                        }
                    }

                    // Runs only after a chip card was detected. With no TLV captured, a Return
                    // host closes its progress dialog and shows an error, and other hosts get
                    // status text.
                    if (Config.cardType == 0) {
                        if (tlvOnlineData == null && tlvBatchData == null) {
                            if (context instanceof Return) {
                                ((Return) context).pd.dismiss();
                                InternetReader.showBasicError(context, context.getString(R.string.emv_error_data));
                            } else {
                                addText(context.getString(R.string.emv_error_data));
                            }
                        } else {
                            if (tlvBatchData == null && tlvOnlineData == null) {
                                InternetReader.showBasicError(context, context.getString(R.string.emv_error_unk));
                            } else {

                                byte[] bArray = null;
                                // Batch data wins over online data. For example, when both exist
                                // the batch TLV is parsed and stored under "tlv".
                                if (tlvBatchData != null) {
                                    bArray = StringUtils.hexStringToByteArray(tlvBatchData);
                                } else {
                                    bArray = StringUtils.hexStringToByteArray(tlvOnlineData);
                                }

                                map = EMVUtil.parseAppRecord(bArray);

                                if (map != null) {
                                    map.put("Data", "");
                                    map.put("tlv", tlvBatchData != null ? tlvBatchData : tlvOnlineData);
                                    if (trInfo != null) {
                                        // Entries from trInfo overwrite parsed entries that have
                                        // the same key.
                                        map.putAll(trInfo);
                                    }

                                    if (appId != null) {

                                        map.put("AppId", appId);
                                    }

                                    if (appLabel != null) {
                                        map.put("AppLabel", appLabel);
                                    }

                                    // Only a Reader receives the completed map; other hosts get
                                    // nothing from this step.
                                    if (context instanceof Reader) {

                                        ((Reader) context).sendData(map);
                                    }

                                } else {

                                    addText(context.getString(R.string.emv_error_tlv_unpack));

                                    // A TLV that cannot be unpacked restarts the device picker.
                                    startDevice();

                                }
                            }
                        }
                    }
                }
            }
            else
            {
                CustomLog.d(TAG, "onReturnTransactionResult() -  skipped , due to FF");
            }

        }

        /**
         * Gates all work on the battery. A missing or non-numeric percentage counts as 0, so "5"
         * or "abc" shows the low-battery error while "6" continues.
         */
        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
            CustomLog.d(TAG, "onReturnDeviceInfo() - " + deviceInfoData.toString());

            String batteryPercentage = deviceInfoData.get("batteryPercentage");
            int batLevel;
            try {
                batLevel = batteryPercentage != null ? Integer.parseInt(batteryPercentage) : 0;
            } catch (Exception e) {
                batLevel = 0;
            }

            if (batLevel > 5) {
                // The firmware and parameter version is read from the device info and saved on
                // every call.
                String fw = Util.getParametersVersionBBPOS(deviceInfoData);

                Util.saveVersionFW(context, fw);

                // Hosts other than Reader and Return only need the KSNs. For Reader and Return
                // hosts this step leads into the card check.
                if (!(context instanceof Reader) && !(context instanceof Return)) {// KSN Only
                    String trackKsn = deviceInfoData.get("trackKsn");
                    String emvKsn = deviceInfoData.get("emvKsn");

                    // The KSNs fall back in a chain. With only pinKsn "K" present, emvKsn becomes
                    // "K" and trackKsn then takes "K" too.
                    if (emvKsn == null || emvKsn.length() < 1) {
                        emvKsn = deviceInfoData.get("pinKsn");
                    }

                    if (trackKsn == null || trackKsn.length() < 1) {
                        trackKsn = emvKsn;
                    }

                    if (context instanceof RegisterReader) {
                        ((RegisterReader) context).putKsn(trackKsn, emvKsn, null);
                    } else if (context instanceof GetReader) {
                        ((GetReader) context).putKsn(trackKsn, emvKsn, null);
                    }
                } else {// operation
                    if (wisePadController != null) {
                        if (context instanceof Reader) {
                            ((Reader) context).setChargeLevel(batLevel);
                        }
                        // Blocks the calling thread for one second before the card check starts.
                        SystemClock.sleep(1000);
                        wisePadController.checkCard();

                    }
                }

            } else {

                // A drained reader shows a fixed message, and the host finishes when it is
                // dismissed.
                InternetReader.showBasicError(context, "Кардридер разряжен, подключите зарядное устройство", new Runnable() {

                    @Override
                    public void run() {
                        context.finish();
                    }
                });

            }
        }

        /**
         * The encrypted result is only logged; nothing else uses it.
         */
        @Override
        public void onReturnEncryptDataResult(String encryptedData, String ksn) {
            CustomLog.d(TAG, "onReturnEncryptDataResult() ");
        }

    }

}
