package com.renmelio.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.firmware.ReaderFirmWareCallback;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.ParserHandler;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.interfaces.util.EmvProcessAnalyzer;
import com.renmelio.log.error.ErrorLogHandler;
import com.renmelio.parse.ksn.ParseKsnRoam750;
import com.renmelio.util.AidKeyUtil;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.data.PublicKey;
import com.roam.roamreaderunifiedapi.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ControllerEmvRoam750 extends ControllerPrototype {

    private Activity context;
    private ResponseController responseController = null;
    private ReaderFirmWareCallback readerFirmWareCallback = null;
    private Map<Parameter, Object> dataEmvStartTransaction = null;
    private List<PublicKey> publicKeyList;
    private String owner;
    private String card;
    private String cardHolderName;
    private String expDate;
    /**
     * Bound to the main looper, so the posted dialogs and requests in PanReturn run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public DeviceManager mRP350xReader = null;
    public DeviceResponseHandler mRP350xReaderResponseHandler = null;
    private boolean errorHandlingInProgress = false;
    private boolean stripeSuccess = true;



    public void PanReturn(final String pan) {

        Return context = (Return) this.context;

        // Return requests go out only when the PAN read from the card equals the card number of
        // the saved transaction. Any other PAN shows an error and closes the screen.
        if (pan.equals(context.savedTransaction.getCardnumber())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> dataEMV = new HashMap<String, String>();

                    if (Config.ContactLess) {
                        dataEMV.put("tlv", tlv);
                    } else {
                        dataEMV.put("EncryptedTrack", encTrack);
                    }

                    // For a contactless card, the contactless values replace the tlv or
                    // EncryptedTrack entries set just above.
                    if (getInteractionType() == CardInteractionType.CONTACTLESS) {
                        dataEMV.put("EncryptedTrack", mapDataContactless.get("Data"));
                        dataEMV.put("tlv", mapDataContactless.get("tlv"));
                    }

                    dataEMV.put("KSN", ksn);
                    dataEMV.put("Owner", owner);
                    dataEMV.put("CardNumber", card);
                    dataEMV.put("ExpDate", expDate);

                    // A PIN block is sent only when it is non-empty and not sixteen zeros.
                    if (pinBlock != null && pinBlock.length() != 0 && !pinBlock.equals("0000000000000000")) {
                        if (dataEMV != null) {
                            dataEMV.put("PinBlock", pinBlock);
                        }
                    }
                    ((Return) context).sendReturnRequest(dataEMV);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String msg = context.getString(R.string.error_pan_numer);
                    InternetReader.showBasicError(context, msg, new Runnable() {
                        @Override
                        public void run() {
                            // Result 105 with finish matches the other abort paths in this class.
                            context.setResult(105);
                            context.finish();
                        }
                    });
                }
            });
        }
        // This runs in both branches right after the posts, so the stop is sent before the posted
        // runnables run on the main thread.
        executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
    }

    public void AutoReversalChip() {
        HashMap<String, String> dataEMV = new HashMap<String, String>();
        dataEMV.put("tlv", tlv);
        dataEMV.put("KSN", ksn);
        dataEMV.put("CardNumber", card);
        dataEMV.put("Owner", owner);
        expDate = trInfo.get("ExpDate");
        if (expDate != null) {
            if (!expDate.equals("")) {
                // The expiry date is read as year in characters 0-1 and month in characters 3-4,
                // so "25/12" gives year "25" and month "12". A value shorter than five characters
                // makes substring throw.
                String year = expDate.substring(0, 2);
                String mouth = expDate.substring(3, 5);
                dataEMV.put("Mouth", mouth);
                dataEMV.put("Year", year);
                // The reversal request is sent only when Reader.type is not 2.
                if (Reader.type != 2)
                    ((Reader) context).sendReverseRequest(dataEMV, true, AutoReversalType.TERMINAL);
            }
        }
    }

    public void sendData(final HashMap<String, String> data) {
        ((Reader) context).sendData(data);
    }

    public static String currentDeviceSerialNumber;
    public static boolean isDiscovered = false;
    public static Set<String> configuredDevicesSerialNumbers = new HashSet<>();
    private String ksn = null;
    private String encTrack = null;
    private String tlv = null;
    private HashMap<String, String> trInfo = new HashMap<>();
    private HashMap<String, String> mapDataContactless = new HashMap<String, String>();
    /**
     * The top of the stack is the command in progress. startOperation and parserHandlerInit peek
     * it, and stepBeforeWritePublicKey pops it.
     */
    private Stack<Command> transStack = new Stack<>();
    private Integer floorLimit = null;
    private Integer amountWithPoint = null;


    /**
     * Reads the stored count, then one key per index. Empty or missing serial numbers are skipped.
     * The set is shared by all instances because it is static.
     */
    public static void loadConfiguredDeviceSerialNumbers(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        configuredDevicesSerialNumbers.clear();
        int size = prefs.getInt("PREF_KEY_CONFIGURED_DEVICE_SIZE", 0);
        for (int i = 0; i < size; i++) {
            String sn = prefs.getString("PREF_KEY_SERIAL_NUMBER_" + i, null);
            if (!TextUtils.isEmpty(sn)) {
                configuredDevicesSerialNumbers.add(sn);
            }
        }
    }

    /**
     * The order of the indexes follows the HashSet iteration order. Keys beyond the new size stay
     * stored, but loading ignores them because the loop is bounded by the saved size.
     */
    boolean saveConfiguredDeviceSerialNumbers(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_KEY_CONFIGURED_DEVICE_SIZE", configuredDevicesSerialNumbers.size());
        int index = 0;
        for (String sn : configuredDevicesSerialNumbers) {
            editor.remove("PREF_KEY_SERIAL_NUMBER_" + index);
            editor.putString("PREF_KEY_SERIAL_NUMBER_" + index, sn);
            index++;
        }

        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();

    }

    /**
     * The asset is copied into the cache directory only once. Later calls return the existing file
     * without reading the asset again. Returns null if the copy fails.
     */
    public String cachedAssetFile(String filename) {
        File f = new File(context.getCacheDir()+"/"+filename);
        if (!f.exists())
            try {

                InputStream is = context.getAssets().open(filename);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                FileOutputStream fos = new FileOutputStream(f);
                fos.write(buffer);
                fos.close();
            } catch (Exception e) {
                LogUtils.write("CachedAssetFile", e);
                return null;
            }

        return f.getAbsolutePath();
    }


    private String currencyOut = null;
    private String statusTag1 = null;
    private String pinBlock = null;
    private String appLabel = null;
    private String tvrValue = null;
    private int publicKeySuccess = 0;
    private int currPublicKeyIndex = 0;
    private boolean flagTrans = false;
    private ErrorLogHandler errorLogHandler = new ErrorLogHandler();
    private ErrorLogHandler errorLogApplicationIdHandler;


    /**
     * Returns null when there is no error. Later checks override earlier ones: a currency mismatch
     * replaces the decline text, and the offline rule clears any message.
     */
    public String errorEmvTransactionData() {
        String messageOut = null;

        if (statusTag1 != null && "00".equals(statusTag1) && Reader.type == 0) {
            messageOut = context.getString(R.string.transaction_declined);
            if (Config.processes.offlineOperation==1) {
                messageOut = messageOut + "\n" + context.getString(R.string.check_applabel_lbl) + appLabel;
                messageOut = messageOut + "\n" + context.getString(R.string.cheque_response_code) + context.getString(R.string.code_z1);
            }
        }

        if (currencyOut != null && !currencyOut.equals(Config.currency.getCode())){
            messageOut = context.getString(R.string.currency_codes_error);
        }

        Log.d("RSB_OFFLINE_BUILD", "2 -" + amountWithPoint + " - " + cardHolderName);

        // In offline mode the message is cleared in two cases. One is when the RSB31 test matches.
        // The other is when the amount is within the floor limit and the TVR does not require
        // going online. Both the amount and the floor limit must be non-null for that comparison.
        if (Config.processes.offlineOperation==1 && ((EmvProcessAnalyzer.isOfflineTestRsb31(cardHolderName, amountWithPoint, context.getString(R.string.equier)) != null) ||
                (amountWithPoint!=null && floorLimit!=null && amountWithPoint<= floorLimit && tvrValue != null &&
                        !EmvProcessAnalyzer.isTvrOnlineRequired(tvrValue ))))
        {
            Log.d("RSB_OFFLINE_BUILD", "3 -" + amountWithPoint + " - " + cardHolderName);
            messageOut = null;
        }
        return messageOut;
    }

    /**
     * A null message falls back to the generic error code text. Dismissing the dialog stops the
     * EMV transaction before the activity closes.
     */
    public void dialogError(String msg ) {
        if (msg == null) {
            msg = context.getString(R.string.error_code);
        }

        InternetReader.showBasicError(context, msg, new Runnable() {
            @Override
            public void run() {
                executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
                context.setResult(105);
                context.finish();
            }
        });
    }


    /**
     * When tlvInc is false, encTrack must be non-null, because its length is taken for TrackLen.
     */
    public void parserHandlerInit(boolean tlvInc) {
        HashMap<String, String> dataEMV = new HashMap<>();

        if (tlvInc) {
            dataEMV.put("tlv", tlv);
            dataEMV.put("TrackLen", null);

            if (getInteractionType() == CardInteractionType.CONTACTLESS && pinBlock != null) {
                dataEMV.put("PinBlock", pinBlock);
            }
        } else {
            dataEMV.put("Data", encTrack);
            dataEMV.put("TrackLen", Integer.toString(encTrack.length()));
            dataEMV.put("PinBlock", pinBlock);
        }
        dataEMV.put("KSN", ksn);

        String tlv = dataEMV.get("tlv");
        String data = dataEMV.get("Data");
        String number = dataEMV.get("TrackLen");
        String ksn = dataEMV.get("KSN");
        // The map is kept so that parserHandlerContactLess can build the request later from the
        // same values.
        mapDataContactless = dataEMV;

        if (getInteractionType() != CardInteractionType.CONTACTLESS) {
            new ParserHandler((MasterForm) context, ((MasterForm) context).pd, Login.getMsgNum(), ImeiHolder.getImei(), Login.OpLogin, Login.Session,
                    tlv, data, number, ksn,
                    dataEMV, errorLogHandler.getAllError() + errorLogApplicationIdHandler.getAllError());
        } else {
            // Contactless cards are not parsed here. The command on top of the stack is run again,
            // and parsing happens later through parserHandlerContactLess.
            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
        }
    }

    private void createDialogAccessNotAllowed() {
        InternetReader.showBasicError(context, context.getString(R.string.contactless_error_data), new Runnable() {
            @Override
            public void run() {
                disableContactLess();
            }
        });
    }


    public void parserHandlerContactLess() {
        String tlv = mapDataContactless.get("tlv");
        String data = mapDataContactless.get("Data");
        String number = mapDataContactless.get("TrackLen");
        String ksn = mapDataContactless.get("KSN");

        new ParserHandler((MasterForm) context,
                ((MasterForm) context).pd,
                Login.getMsgNum(),
                ImeiHolder.getImei(), Login.OpLogin,
                Login.Session, tlv, data,
                number, ksn, mapDataContactless,
                errorLogHandler.getAllError() + errorLogApplicationIdHandler.getAllError());
    }

    @Override
    protected void getVersion() {

    }

    @Override
    protected void setKsn(byte[] epb, byte[] iv, byte[] ksn) {

    }

    /**
     * The KSN and the completed TLV are taken from the incoming TLV before the response map is
     * built and parsed.
     */
    public void addKsnAndTrackInTlv(String tlvInc) {
        String tlvComplete = ParseKsnRoam750.getTlvComplete(tlvInc);
        ksn = ParseKsnRoam750.getKsnEmv(tlvInc);

        dataEmvStartTransaction.put(Parameter.KSN, ksn);
        dataEmvStartTransaction.put(Parameter.EncryptedTrack, tlvComplete);

        getResponseMap(dataEmvStartTransaction);

        parserHandlerInit(true);
    }


    /**
     * Records an error entry for the key at currPublicKeyIndex, keyed by RID plus CA key index. It
     * then moves to the next key. The same command is repeated until the list is used up. On entry
     * currPublicKeyIndex must be below the list size.
     */
    public void installPublicKey(Command lastCmd) {
        String rid = publicKeyList.get(currPublicKeyIndex).getRID();
        String capKIndex = publicKeyList.get(currPublicKeyIndex).getCAPublicKeyIndex();
        String aidAndKeyIndex = rid + capKIndex;
        String exp = publicKeyList.get(currPublicKeyIndex).getExponentOfPublicKey();
        currPublicKeyIndex += 1;
        String strWithoutquote = lastCmd.toString();
        if (errorLogHandler == null) {
            errorLogHandler = new ErrorLogHandler();
        }
        errorLogHandler.buildError(strWithoutquote, "error", aidAndKeyIndex, exp);

        if (currPublicKeyIndex < publicKeyList.size()) {
            executeCommand(lastCmd, mRP350xReaderResponseHandler);
        } else {
            stepBeforeWritePublicKey();
        }
    }

    /**
     * In transaction mode, key and AID reconciliation runs only if every public key succeeded. The
     * finished command is then popped and the next one on the stack is run. Otherwise the KSN step
     * follows.
     */
    public void stepBeforeWritePublicKey() {
        if (flagTrans) {
            if (publicKeySuccess == publicKeyList.size()) {
                AidKeyUtil.ReconciliationKeyAid(Config.readerNumber + currentDeviceSerialNumber, context, "SubmitPublicKey");
            }
            transStack.pop();
            if (!transStack.isEmpty()) {
                executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
            }
        } else {
            putKsn();
        }

    }

    public void setTransactionDate(HashMap<String, String> hashMap) {
        expDate = hashMap.get("ExpDate");
        card = hashMap.get("CardNumber");
        owner = hashMap.get("Owner");
    }


    @Override
    protected void getCardData(final int dataLengthParam, final long totalUnderrun) {

    }

    @Override
    protected void readAgain() {

    }

    @Override
    public void setCallback(ResponseController callback) {
        this.responseController = callback;
    }

    @Override
    public void setCallbackFirmWare(ReaderFirmWareCallback readerFirmWareCallback) {
        this.readerFirmWareCallback = readerFirmWareCallback;
    }

    private boolean dialogView = true;

    @Override
    public void dialogView(boolean view) {
        this.dialogView = view;
    }

    /**
     * peek throws EmptyStackException if no command has been pushed.
     */
    @Override
    public void startOperation() {
        if (mRP350xReader != null) {
            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
        }
    }

    private void showDialogErrorReadCard(String message) {


        // Repeat clears the fallback and error flags before starting a new EMV transaction, so the
        // retry begins from a clean state.
        Runnable positive = new Runnable() {
            @Override
            public void run() {
                stripeSuccess = true;
                Config.emvChipFallback = false;
                errorHandlingInProgress = false;
                startEMVTransaction();
            }
        };

        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                context.setResult(105);
                context.finish();
            }
        };

        BasicDialogTwoButton basicDialogTwoButton = new BasicDialogTwoButton(context);
        basicDialogTwoButton.setMessage(message);
        basicDialogTwoButton.setButton(positive);
        basicDialogTwoButton.setMessageButton(context.getString(R.string._repeat), context.getString(R.string.cancel));
        basicDialogTwoButton.setCancelButton(cancel);
        basicDialogTwoButton.show();
    }

    public class DiscoveryTimeout {

        private Activity context;
        private boolean isDiscovered;

        public DiscoveryTimeout(Activity context) {
            this.context = context;
            this.isDiscovered = isDiscovered;
            startThread();
        }

        private void startThread() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits 60 seconds (1000 * 60 ms) before checking the discovery flag.
                        Thread.sleep(1000 * 60);
                    } catch (Exception e) {
                    }

                    if (!isDiscovered) {
                        InternetReader.showBasicError(context, context.getString(R.string.init_error), new Runnable() {
                            @Override
                            public void run() {
                                // A GetReader activity stays open after the timeout error. Any
                                // other activity closes with result 105.
                                if (context instanceof GetReader) {
                                    // SKIP IT
                                } else {
                                    context.setResult(105);
                                    context.finish();
                                }
                            }
                        });
                    }
                }
            }).start();
        }

    }

}
