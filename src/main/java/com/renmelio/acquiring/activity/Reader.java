/*
 * Runs the card-reader screen for one card operation. onCreate reads the operation type and amount
 * from intent extras into static fields and Config. It then starts the reader at once if Bluetooth
 * is on; otherwise it asks the system to enable Bluetooth and continues in onActivityResult.
 * startReader either reuses an already connected Spire controller or goes through initReader,
 * which resets the Config result fields, builds or reuses Config.controller and registers this
 * activity as its callback. Card data then flows back through sendData, sendReaderRequest,
 * sendReverseRequest and sendPaymentFinalRequest, which open follow-up screens or hand the data to
 * handler classes chosen by controller type. On destroy, myFinish stops the controller and sets
 * the result.
 */
package com.renmelio.acquiring.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.handler.OnlineProcessHandler;
import com.renmelio.acquiring.handler.OnlineProcessHandlerRoam;
import com.renmelio.acquiring.handler.ReversalHandler;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.acquiring.network.request.PaymentFinalRequest;
import com.renmelio.acquiring.network.response.PaymentFinalResponse;
import com.renmelio.acquiring.network.response.callback.handler.PaymentFinalResponseHandler;
import com.renmelio.gui.AspectRatioImageView;
import com.renmelio.gui.processing.DialogTimeOut;
import com.renmelio.interfaces.Controller;
import com.renmelio.interfaces.ControllerEmvRed;
import com.renmelio.interfaces.ControllerEmvRoam;
import com.renmelio.interfaces.ControllerEmvRoam2;
import com.renmelio.interfaces.ControllerEmvRoam750;
import com.renmelio.interfaces.ControllerQpos;
import com.renmelio.interfaces.ControllerWisePad;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.interfaces.actvity.RunnableController;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.CardMethodUtil;
import com.renmelio.util.HandlerUtil;
import com.renmelio.util.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ru.fenvavo.utils.network.serialization.SerializationException;

import timber.log.Timber;

public class Reader
        extends MasterForm
        implements ResponseController {

    /**
     * Intent extra keys read in onCreate. The two amount parts are kept as strings and later
     * concatenated and passed to Long.parseLong for Spire controllers, so for a buy they must hold
     * digits only.
     */
    public static final String PARAMETER_TYPE     = "com.renmelio.acquiring.activity.Reader.type";
    public static final String PARAMETER_SUMM_RUB = "com.renmelio.acquiring.activity.Reader.summRub";
    public static final String PARAMETER_SUMM_COP = "com.renmelio.acquiring.activity.Reader.summCop";

    /**
     * Request code for the system Bluetooth-enable dialog, matched in onActivityResult while
     * isBluetooth is true.
     */
    public static final int REQUEST_ENABLE_BT = 1;

    /**
     * Operation codes. The caption switch in onCreate handles only the first three, and
     * TYPE_PAY_CASH is only assigned through updateOperationType.
     */
    public static final int TYPE_BUY = 0;
    public static final int TYPE_CANCEL = 1;
    public static final int TYPE_MONEYBACK = 2;
    public static final int TYPE_PAY_CASH = 5;

    /**
     * Shared across all Reader instances. It is set from the intent in onCreate and by
     * updateOperationType, and read by sendData and myFinish.
     */
    public static int type;
    /**
     * True only while the Bluetooth-enable dialog started in onCreate is pending. onActivityResult
     * uses it to tell that result apart from results of other screens, then resets it.
     */
    public static boolean isBluetooth;

    @Override
    public String getNamePathError() {
        return null;
    }

    public void onDeviceConnected() {

    }

    public void onDeviceDisconnected() {

    }

    /**
     * Amount parts from the intent extras. They stay null when the activity is started without
     * extras.
     */
    public String summRub = null;
    public String summCop = null;

    private Button btnChip;
    private Button btnMag;

    private TextView lblFallback;
    private TextView lblCharge;

    private static Reader instance;

    private LinearLayout layReaderButtons;

    private boolean restart = false;
    /**
     * Value of the "defaultSpire" extra, handed to the controller in initReader when present.
     */
    private String savedSpireAddress;

    /**
     * Creation time in milliseconds. onBackPressed uses it to ignore early back presses for reader
     * type 2.
     */
    private Long timeStart;

    private Button nfcOff;

    private ProgressBar progressBar;

    public TextView status;
    /**
     * Set by sendPaymentFinalRequest and read through the getter. Volatile, so a write made on one
     * thread is visible to readers on another.
     */
    private volatile HashMap<String, String> transactionInfo;

    public HashMap<String, String> getTransactionInfo() {
        return transactionInfo;
    }

    public void setTransactionInfo(HashMap<String, String> transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBluetooth = false;
        timeStart = System.currentTimeMillis();

        // Keeps the display on for as long as this window is shown, so the screen does not sleep
        // while waiting for the card.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentLayout(R.layout.reader);

        lblCaption.setText(getString(R.string.card_data));
        imgBack.setVisibility(View.VISIBLE);

        // The static instance points at the most recently created reader screen until it is
        // destroyed.
        instance = this;

        status = (TextView) findViewById(R.id.lblStatus);
        progressBar = (ProgressBar) this.findViewById(R.id.progress);

        layReaderButtons = (LinearLayout) findViewById(R.id.layReaderButtons);
        btnChip = (Button) findViewById(R.id.btnChip);
        btnMag = (Button) findViewById(R.id.btnMag);

        nfcOff = (Button) this.findViewById(R.id.nfcOff);
        lblFallback = (TextView) findViewById(R.id.lblFallback);
        lblCharge = (TextView) findViewById(R.id.lblCharge);

        Button btnOff = nfcOff;
        // The RunnableController is constructed with this activity before its static
        // disableContactLess runnable is read and bound to the no-NFC button.
        new RunnableController(this);
        final Runnable messager = RunnableController.disableContactLess;
        new OnClick(btnOff, messager, false);

        // Without extras, type keeps whatever static value it already had and both amount parts
        // stay null.
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            type = intent.getInt(PARAMETER_TYPE);
            Config.type_operation = type;
            // Any other type value, TYPE_PAY_CASH included, keeps the generic card_data caption
            // set above.
            switch (type) {
                case TYPE_BUY:
                    lblCaption.setText(getString(R.string.card_data_payment));
                    break;
                case TYPE_CANCEL:
                    lblCaption.setText(getString(R.string.card_data_reversal));
                    break;
                case TYPE_MONEYBACK:
                    lblCaption.setText(getString(R.string.card_data_refund));
                    break;
            }
            summRub = intent.getString(PARAMETER_SUMM_RUB);
            summCop = intent.getString(PARAMETER_SUMM_COP);

            savedSpireAddress = intent.getString("defaultSpire");
        }
        // The Config amount fields are only overwritten when the combined amount is non-null;
        // otherwise they keep values from an earlier session.
        String summ = Util.InitStRubCop(summRub, summCop);
        if (summ != null) {
            String summ_card = Util.InitStRubHex(summ);
            Config.summSpace = Util.InitSpaceHex(summ);
            Config.summRubCopHex = summ_card;
            CustomLog.d("intent1", Config.summRubCopHex);
        }

        AspectRatioImageView imageView = imgBack;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                onBackPressed();
            }
        };

        new OnClick(imageView, runnable);

        Config.showSign = true;
        // If Bluetooth is already on, the reader starts now. If not, isBluetooth is raised and
        // startReader runs later from onActivityResult, once the user accepts the enable request.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // Bluetooth must be enabled before the reader can be started
            isBluetooth = false;
            startReader();
        } else {
            isBluetooth = true;
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }

    }

    /**
     * Fast path: when a Spire controller is already connected, it is reused. For a buy, its amount
     * is the concatenated string parsed as a long: summRub "150" and summCop "05" give "15005", so
     * 15005. For a cancel, initReader runs first. Then the controller gets this context, its PIN
     * flag is cleared, it is told to close the activity and onPingSuccess is invoked. Every other
     * case goes through the full initReader.
     */
    private void startReader() {
        if (AcquiringApplication.readerConnected
                && Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
            if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                if (Config.type_operation == TYPE_BUY) {
                    Config.controller.setAmount(Long.parseLong(summRub
                            + summCop));
                } else if (Config.type_operation == TYPE_CANCEL) {
                    initReader();
                }
            }
            Config.controller.setContext(this);
            Config.controller.clearPinEnteredFlag();
            Config.controller.setCloseActivity(true);
            Config.controller.onPingSuccess();
        } else {
            initReader();
        }
    }

    /**
     * Result code 110 tells the calling screen to restart the reader; this activity only finishes.
     */
    public void restartReader() {
        setResult(110);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initReader() {

        // Clears the EMV and host result fields so a new reader session starts from zero and null
        // rather than the previous operation's values.
        Config.emvResultCode = 0;
        Config.emvResultString = null;
        Config.hostResultString = null;
        Config.hostResultCode = 0;

        // sessionIsAlive comes from MasterForm. When it is false, nothing is initialised and the
        // progress bar and status are left unchanged.
        if (sessionIsAlive) {

            // A connected Spire controller is kept and only given the new context. In every other
            // case, a new Controller replaces the global one.
            if (Config.controller != null
                    && AcquiringApplication.readerConnected
                    && Config.controller.controllerPrototype instanceof SpireControllerPrototype)
                Config.controller.setContext(this);
            else
                Config.controller = new Controller(this);
            if (savedSpireAddress != null)
                Config.controller.setSavedSpireAddress(savedSpireAddress);

            // A readerType above -1 selects a specific reader by id; -1 or below lets init()
            // choose.
            if (Config.readerType > -1)
                Config.controller.initById(Config.readerType);
            else
                Config.controller.init();

            // The callback is set after init, on whatever prototype init left in place.
            Config.controller.controllerPrototype.setCallback(this);
            if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                if (Config.type_operation == TYPE_BUY) {
                    Config.controller.setAmount(Long.parseLong(summRub
                            + summCop));
                }
            }
            // The service is restarted before the controller is marked alive; myFinish reverses
            // this by clearing the alive flag before stopping.
            Config.controller.restartService(this);
            Config.controller.setIsAlive(true);
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            if (status != null)
                status.setText(getString(R.string.insert_reader));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is only cleared if it still points at this activity, so a newer
        // Reader created before this one is destroyed keeps its reference.
        if (instance == this)
            instance = null;
        Config.controller.closeDialog();
        myFinish(100, null);
    }

    /**
     * Results from the screens opened with request code 1 (Mannual, Reversal, Return, Type,
     * Reader) go to MasterForm while isBluetooth is false. While it is true, only
     * REQUEST_ENABLE_BT is handled: OK starts the reader, cancel finishes the screen, and any
     * other result code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult");
        if (!isBluetooth)
            super.onActivityResult(requestCode, resultCode, data);
        else {
            switch (requestCode) {
                case REQUEST_ENABLE_BT:
                    if (resultCode == RESULT_OK) {
                        startReader();
                    } else if (resultCode == RESULT_CANCELED) {
                        finish();

                    }
            }
        }

        isBluetooth = false;
    }

    @Override
    public void onBackPressed() {
        // unableToGoBack comes from MasterForm. For reader type 2, a back press within 2500 ms of
        // onCreate is ignored: at 1800 ms nothing happens, while at 3000 ms gotoType runs.
        if (!unableToGoBack) {
            if (Config.readerType == 2) {
                long current = System.currentTimeMillis();
                long mSec = current - timeStart;
                if (mSec > 2500)
                    gotoType.run();
            } else
                gotoType.run();
        }

    }

    /**
     * Returns null before the first onCreate and after the current instance is destroyed.
     */
    public static Reader getInstance() {
        return instance;
    }

    /**
     * @param operationType the operationType to set
     */
    public void updateOperationType(int operationType) {
        // Only the four known codes are copied, and any other value leaves type unchanged.
        // Config.type_operation is not touched, so startReader and initReader still see the value
        // set in onCreate.
        switch (operationType) {
            case TYPE_BUY:
                Reader.type = TYPE_BUY;
                break;
            case TYPE_CANCEL:
                Reader.type = TYPE_CANCEL;
                break;
            case TYPE_MONEYBACK:
                Reader.type = TYPE_MONEYBACK;
                break;
            case TYPE_PAY_CASH:
                Reader.type = TYPE_PAY_CASH;
                break;
        }
    }

    /**
     * Runnable для смены метода карты с Чип на Маг
     */
    public Runnable changeChipToMag = new Runnable() {

        @Override
        public void run() {
            // Acts only when the current reader is TYPE_6. It marks the magnetic button as pressed
            // and shows the fallback label when Config.emvChipFallback is set.
            if (Config.readerType == Controller.TYPE_6) {
                btnMag.setBackgroundResource(R.drawable.reader_type_left_press);
                btnChip.setBackgroundResource(R.drawable.reader_type_right_selector);
                if (Config.emvChipFallback)
                    lblFallback.setVisibility(View.VISIBLE);
                else
                    lblFallback.setVisibility(View.INVISIBLE);

                Config.readerType = Controller.TYPE_5;

                // The old device is stopped before the controller is reinitialised as TYPE_5 and
                // started, so the two readers are never started together.
                Config.controller.stopDevice();
                Config.controller.initById(Controller.TYPE_5);
                Config.controller.startDevice();
            }
        }
    };
    /**
     * Runnable для повторной инициализации ридера
     */
    public Runnable changeInitReader = new Runnable() {

        @Override
        public void run() {
            initReader();
        }
    };
    /**
     * Runnable для смены типа операции
     */
    private Runnable changeOperationType = new Runnable() {

        @Override
        public void run() {
            // Opens the Type screen with the current type; its result comes back through
            // onActivityResult with request code 1.
            Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Type.class));
            CustomLog.d("TAG", "reader");

            intent.putExtra("com.renmelio.acquiring.activity.Type.type", type);

            startActivityForResult(intent, 1);
        }
    };

    public void setFallback() {
        // The fallback text is only set when the label is hidden, so repeated calls do not touch a
        // label that is already visible.
        if (lblFallback.getVisibility() != View.VISIBLE) {
            lblFallback.setVisibility(View.VISIBLE);
            lblFallback.setText(R.string._fallback);
        }
    }

    public void addText(final String content) {
        // Posts the update to the UI thread, so controller callbacks running on other threads can
        // change the status text; any exception is printed.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (status != null) {
                        status.setText(content);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Unlike addText, this runs on the caller's thread, and any exception, for example from a null
     * status view, is swallowed.
     */
    public void clear() {
        try {
            status.setText(" ");
        } catch (Exception e) {

        }
    }

    @Override
    public void viewButtonNoNfc(boolean view) {
        // The button appears only when the "disableContactLess" setting and the view argument are
        // both true. Passing false does not hide it; hideButtonNoNfc does that.
        if (BaseAppUtils.getBoolValue("disableContactLess") && view) {
            nfcOff.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideButtonNoNfc() {
        nfcOff.setVisibility(View.GONE);
    }

    @Override
    public void onReaderDisconnected() {
        // Result code 105 reports to the caller that the reader was disconnected.
        this.setResult(105);
        finish();
    }

    public void sendData(final HashMap<String, String> hashPaymentData) {
        CustomLog.d("ekv", "Reader.class : sendData(map)");

        // A null map is ignored. A buy opens Mannual with the map and both amount parts, and a
        // cancel opens Reversal with the map. Every other type, TYPE_MONEYBACK and TYPE_PAY_CASH
        // included, opens Return. All three use the same map extra key and request code 1.
        if (hashPaymentData != null) {
            switch (type) {
                case Reader.TYPE_BUY:
                    Intent intent = new Intent(context, Mannual.class);

                    intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", hashPaymentData);
                    intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", summRub);
                    intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", summCop);

                    startActivityForResult(intent, 1);
                    break;
                case Reader.TYPE_CANCEL:
                    Intent intent2 = new Intent(context,
                            Reversal.class);
                    intent2.putExtra("com.renmelio.acquiring.activity.Mannual.map", hashPaymentData);
                    startActivityForResult(intent2, 1);
                    break;
                default:
                    Intent intent3 = new Intent(context,
                            Return.class);
                    intent3.putExtra("com.renmelio.acquiring.activity.Mannual.map", hashPaymentData);
                    startActivityForResult(intent3, 1);
                    break;

            }
        }
    }

    /**
     * Stops the reader and records the result but does not call finish on the normal path. Any
     * exception on the way finishes the activity instead.
     */
    public void myFinish(final int resultCode, final Intent data) {
        try {

            CustomLog.d("ekv", "Reader.myFinish() - messager.stopDevice() ");

            // For reader type 2, the calling thread is blocked for one second before the
            // controller is stopped.
            if (Config.readerType == 2)
                TimeUnit.SECONDS.sleep(1);
            Config.controller.setIsAlive(false);

            // A Spire controller is put into standby, except during a cancel, when it is left as
            // is. Other controllers have their service stopped.
            if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                if (type != Reader.TYPE_CANCEL)
                    ((SpireControllerPrototype) Config.controller.controllerPrototype)
                            .enterStandbyMode();
            } else {
                Config.controller.stopService();
            }

            if (data == null) {
                setResult(resultCode);
            } else {
                setResult(resultCode, data);
            }



            // Result code 106 relaunches the reader screen with request code 1. The new screen
            // gets no extras, so it keeps the static type and its amount parts stay null.
            if (resultCode == 106) {
                startActivityForResult(new Intent(context, BaseAppUtils.getExtendedClass(Reader.class)), 1);
            }

        } catch (Exception e) {
            finish();
        }
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void setRestart(boolean val) {
        this.restart = val;
    }

    /**
     * Функция отправки запроса к серверу
     *
     * @param hashPaymentData данные транзакции
     */
    public void sendReaderRequest(HashMap<String, String> hashPaymentData) {

        // The chip/magnetic choice is hidden once card data is being sent.
        if (layReaderButtons != null)
            layReaderButtons.setVisibility(View.GONE);

        String emv;
        String ksn;
        String cardNumber;
        String Owner;
        String Data;
        String TrackLen;
        String btPinBlock = hashPaymentData.get("PinBlock");

        emv = hashPaymentData.get("tlv");
        ksn = hashPaymentData.get("KSN");
        cardNumber = hashPaymentData.get("CardNumber");
        Owner = hashPaymentData.get("Owner");
        Data = hashPaymentData.get("Data");
        TrackLen = hashPaymentData.get("TrackLen");
        // When track data is present, TrackLen is recomputed as its length and overrides the map
        // value; for example, a 37-character Data gives "37".
        if (Data != null)
            TrackLen = Integer.toString(Data.length());

        // Timestamp in the pattern day-month-year.hour-minute-second, with two-digit year, local
        // time.
        String strTime = new SimpleDateFormat("dd-MM-yy.HH-mm-ss")
                .format(new Date());

        SharedPreferences preferences = getSharedPreferences(Login.PREFS,
                MODE_PRIVATE);
        // The amount is built as rubles plus kopecks. For rub "150", a cop of "00" or "0" gives
        // "150.00", a one-digit "5" gives "150.05", and "45" with a non-zero currency exponent
        // gives "150.45". With exponent zero and a multi-digit cop, only the rubles are kept. The
        // literal is the receiver, so a null summCop does not throw in the first test.
        String realSum = summRub;
        if ("00".equalsIgnoreCase(summCop)
                || "0".equalsIgnoreCase(summCop)) {
            realSum += ".00";
        } else if (summCop != null && summCop.length() == 1) {
            realSum += ".0" + summCop;
        } else if (Config.currency.getExponent() != 0) {
            realSum = realSum + "." + summCop;
        }

        // ExpDate is preferred. Otherwise Month and Year are joined, so "12" and "27" give
        // "12/27". If neither is present, the value is null.
        String expdate = "";

        if (hashPaymentData != null) {
            if (hashPaymentData.get("ExpDate") != null) {
                expdate = hashPaymentData.get("ExpDate");
            } else {
                if (hashPaymentData.get("Month") != null && hashPaymentData.get("Year") != null) {
                    expdate = hashPaymentData.get("Month") + "/" + hashPaymentData.get("Year");
                } else {
                    expdate = null;
                }
            }
        }

        String strLoc = "";

        // Cached application coordinates are used first, in longitude-then-latitude order.
        // Otherwise the last known fix is taken from GPS if it is enabled, else from the network
        // provider, with six decimals. If there is no fix, the string stays empty.
        if (AcquiringApplication.latitude != null) {
            strLoc = AcquiringApplication.longitude + " " + AcquiringApplication.latitude;
        } else {
            LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locManager != null) {
                String provider;
                if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    provider = LocationManager.GPS_PROVIDER;
                else
                    provider = LocationManager.NETWORK_PROVIDER;
                Location lastLocation = locManager.getLastKnownLocation(provider);

                DecimalFormat df = new DecimalFormat("0.000000");
                if (lastLocation != null)
                    strLoc = df.format(lastLocation.getLongitude()) + " "
                            + df.format(lastLocation.getLatitude());
            }
        }

        // When there is no internet access, the method returns here and nothing is sent; the
        // dialog strategy passed in governs how that is shown.
        if (!DialogAccessInternet.isAccess(this, new DialogCloseTransactionStrategy()))
            return;

        // The handler is chosen by controller type, and the counters read from preferences default
        // to 0. The first three types use OnlineProcessHandler with the cast prototype. The Roam
        // family uses OnlineProcessHandlerRoam with three more arguments: all null for EmvRoam2,
        // track data and length for EmvRoam, and the PIN block for Roam750. If no type matches,
        // nothing is sent.
        if (Config.controller.getControllerPrototype() instanceof ControllerEmvRed) {
            new OnlineProcessHandler(
                    (ControllerEmvRed) Config.controller.getControllerPrototype(),
                    this,
                    pd,
                    Login.getMsgNum(),
                    ImeiHolder.getImei(),
                    Login.OpLogin,
                    Login.Session,
                    Integer.toString(preferences.getInt("OperDay", 0)),
                    Integer.toString(preferences.getInt("TransNum", 0)),
                    realSum,
                    ksn,
                    cardNumber,
                    strTime,
                    strLoc,
                    Integer.toString(preferences.getInt("LastSuccess", 0)),
                    Owner,
                    Owner,
                    expdate,
                    emv,
                    hashPaymentData
            );
        } else if (Config.controller.getControllerPrototype() instanceof ControllerWisePad) {
            new OnlineProcessHandler(
                    (ControllerWisePad) Config.controller.getControllerPrototype(),
                    this,
                    pd,
                    Login.getMsgNum(),
                    ImeiHolder.getImei(),
                    Login.OpLogin,
                    Login.Session,
                    Integer.toString(preferences.getInt("OperDay", 0)),
                    Integer.toString(preferences.getInt("TransNum", 0)),
                    realSum,
                    ksn,
                    cardNumber,
                    strTime,
                    strLoc,
                    Integer.toString(preferences.getInt("LastSuccess", 0)),
                    Owner,
                    Owner,
                    expdate,
                    emv,
                    hashPaymentData
            );
        } else if (Config.controller.getControllerPrototype() instanceof ControllerQpos) {
            new OnlineProcessHandler(
                    (ControllerQpos) Config.controller.getControllerPrototype(),
                    this,
                    pd,
                    Login.getMsgNum(),
                    ImeiHolder.getImei(),
                    Login.OpLogin,
                    Login.Session,
                    Integer.toString(preferences.getInt("OperDay", 0)),
                    Integer.toString(preferences.getInt("TransNum", 0)),
                    realSum,
                    ksn,
                    cardNumber,
                    strTime,
                    strLoc,
                    Integer.toString(preferences.getInt("LastSuccess", 0)),
                    Owner,
                    Owner,
                    expdate,
                    emv,
                    hashPaymentData
            );
        } else if (Config.controller.getControllerPrototype() instanceof ControllerEmvRoam2) {
            // EmvRoam2 is tested before EmvRoam, so a prototype matching both takes this branch.
            OnlineProcessHandlerRoam handler = new OnlineProcessHandlerRoam(
                    Config.controller.getControllerPrototype(),
                    this,
                    pd,
                    Login.getMsgNum(),
                    ImeiHolder.getImei(),
                    Login.OpLogin,
                    Login.Session,
                    Integer.toString(preferences.getInt("OperDay", 0)),
                    Integer.toString(preferences.getInt("TransNum", 0)),
                    realSum,
                    ksn,
                    cardNumber,
                    strTime,
                    strLoc,
                    Integer.toString(preferences.getInt("LastSuccess", 0)),
                    Owner,
                    Owner,
                    expdate,
                    emv,

                    null,
                    null,
                    null,
                    hashPaymentData);
        } else if (Config.controller.getControllerPrototype() instanceof ControllerEmvRoam) {
            OnlineProcessHandlerRoam handler = new OnlineProcessHandlerRoam(
                    Config.controller.getControllerPrototype(),
                    this,
                    pd,
                    Login.getMsgNum(),
                    ImeiHolder.getImei(),
                    Login.OpLogin,
                    Login.Session,
                    Integer.toString(preferences.getInt("OperDay", 0)),
                    Integer.toString(preferences.getInt("TransNum", 0)),
                    realSum,
                    ksn,
                    cardNumber,
                    strTime,
                    strLoc,
                    Integer.toString(preferences.getInt("LastSuccess", 0)),
                    Owner,
                    Owner,
                    expdate,
                    emv,
                    Data,
                    TrackLen,
                    null,
                    hashPaymentData);
        } else if (Config.controller.getControllerPrototype() instanceof ControllerEmvRoam750) {
            OnlineProcessHandlerRoam handler = new OnlineProcessHandlerRoam(
                    Config.controller.getControllerPrototype(),
                    this,
                    pd,
                    Login.getMsgNum(),
                    ImeiHolder.getImei(),
                    Login.OpLogin,
                    Login.Session,
                    Integer.toString(preferences.getInt("OperDay", 0)),
                    Integer.toString(preferences.getInt("TransNum", 0)),
                    realSum,
                    ksn,
                    cardNumber,
                    strTime,
                    strLoc,
                    Integer.toString(preferences.getInt("LastSuccess", 0)),
                    Owner,
                    Owner,
                    expdate,
                    emv,
                    null,
                    null,
                    btPinBlock,
                    hashPaymentData);
        }

    }

    public void sendPaymentFinalRequest(String requestId, HashMap<String, String> hashPaymentData) {
        // The final request reuses the card data, which is kept here for later reads through
        // getTransactionInfo.
        transactionInfo = hashPaymentData;
        String strTime = new SimpleDateFormat("dd-MM-yy.HH-mm-ss").format(new Date());
        SharedPreferences preferences = getSharedPreferences(Login.PREFS, MODE_PRIVATE);
        CardMethodUtil cardMethodUtil = new CardMethodUtil(Config.controller);
        String cardMethod = cardMethodUtil.createCardMethod();

        // The stored transaction number is sent minus one. When none is stored, the default 1
        // becomes 0, and a stored 8 is sent as 7.
        int transNum = preferences.getInt("TransNum", 1);
        final PaymentFinalRequest paymentFinalRequest = new PaymentFinalRequest(
                Login.OpLogin,
                Login.Session,
                transNum-1,
                preferences.getInt("OperDay", 0),
                strTime,
                Util.gmtOffset(),
                requestId,
                cardMethod
        );
        // The response is handled by PaymentFinalResponseHandler. If serialization fails, the
        // trace is printed and no request goes out.
        try {
            executePostRequest(paymentFinalRequest, PaymentFinalResponse.class, new PaymentFinalResponseHandler(this, pd), null);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Функция отправки запроса к серверу
     *
     * @param hashPaymentData данные транзакции
     */
    public void sendReverseRequest(HashMap<String, String> hashPaymentData, boolean short_reversal, AutoReversalType type) {
        if (layReaderButtons != null)
            layReaderButtons.setVisibility(View.GONE);

        String emv;
        String ksn;


        String cardNumber;
        String cardNumber4;
        String Owner;

        emv = hashPaymentData.get("tlv");
        ksn = hashPaymentData.get("KSN");
        cardNumber = hashPaymentData.get("CardNumber");
        Owner = hashPaymentData.get("Owner");
        String date = hashPaymentData.get("ExpDate") != null ? hashPaymentData.get("ExpDate")
                : hashPaymentData.get("Month") + "/" + hashPaymentData.get("Year");
        // Keeps only the last four digits, so "1234567890123456" gives "3456". A number shorter
        // than four characters makes substring throw, and the value stays empty.
        cardNumber4 = "";
        if (cardNumber != null) {
            try {
                cardNumber4 = cardNumber
                        .substring(cardNumber.length() - 4,
                                cardNumber.length());
            } catch (Exception e) {

            }
        }

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy.HH-mm-ss");

        SharedPreferences preferences = getSharedPreferences(Login.PREFS,
                MODE_PRIVATE);

        // All stored transactions are read, and the last one in the list becomes the one to
        // reverse, with its index as max. When context is null or the list is empty,
        // maxtransaction stays null and no reversal is sent.
        ArrayList<Transaction> transactions = null;
        if (context != null) {
            DatabaseManager manager = DatabaseManager.getInstance(context);
            manager.openDatabase();
            transactions = manager.getAllTransactions();
            manager.closeDatabase();
        }
        int max = 0;
        Transaction maxtransaction = null;

        if (transactions != null && transactions.size() > 0) {
            max = transactions.size() - 1;
            maxtransaction = transactions.get(max);
        }

        // A short reversal passes index -1 to the handler instead of the list position.
        if (short_reversal) {
            max = -1;
        }

        if (maxtransaction != null) {
            Config.auto_reversal = "true";

            // The stored amount is sent without its decimal point, so "150.05" becomes "15005";
            // the stored time is formatted with the same pattern as payments.
            ReversalHandler reversal_handler = new ReversalHandler(this, null,
                    -1, max, Login.getMsgNum(), ImeiHolder.getImei(),
                    Login.OpLogin, Login.Session,
                    Integer.toString(preferences.getInt("OperDay", 0)),
                    maxtransaction.getTransNum(), maxtransaction.getAmount().replace(".",
                    ""), format.format(Long.valueOf(maxtransaction.getTime())),
                    cardNumber4, date, null, null, ksn,
                    maxtransaction.getCurrencyCode(),
                    Config.auto_reversal, hashPaymentData, type);
            // For a short reversal, the reversed transaction is deleted from the database after
            // the handler is created, using the application context.
            if (maxtransaction != null && short_reversal) {
                DatabaseManager manager = DatabaseManager.getInstance(AcquiringApplication.app);
                manager.openDatabase();
                manager.deleteTransaction(maxtransaction);
                manager.closeDatabase();
            }
        }
    }

    public void sendParserRequest(HashMap<String, String> hashMap) {
        // Delegates to HandlerUtil with the progress dialog pd, casting context to Reader.
        new HandlerUtil().sendParserRequest(hashMap, (Reader) context, pd);
    }

    public void setChargeLevel(int nLevel) {
        // For a level of 45, the label reads the charge_level string followed by " 45%".
        lblCharge.setText(getString(R.string.charge_level) + " " + nLevel
                + "%");
        lblCharge.setVisibility(View.VISIBLE);
    }

    public void addChargeWarning() {
        // Appends to the current label text, so it belongs after setChargeLevel. The red colour is
        // not reset by the code shown.
        lblCharge.append("\n" + getString(R.string.charge_reader));
        lblCharge.setTextColor(Color.RED);
    }

    public void executeConfig() {
    }

    @Override
    public void viewTimeOutError(Context context) {
        // The timeout dialog uses the passed context and the handler inherited from MasterForm.
        new DialogTimeOut(context, handler).initDialog();
    }

}
