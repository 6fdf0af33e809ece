/*
 * Connects the app's payment and reader-setup activities to a card reader by building one
 * ControllerPrototype implementation, chosen by the static readerType, and forwarding start, stop,
 * read and key requests to it. For the Bluetooth reader driven through SpireController, it also
 * receives the library callbacks. It turns them into screen text, parser, payment, return and
 * reversal requests, and Sign screens, depending on the runtime class of the current activity. A
 * headset-plug receiver and a Bluetooth disconnect receiver feed detection and disconnect handling
 * through runnables posted to a Handler. State shared across callbacks includes the static PIN
 * block and PIN KSN, the closeActivity and makeAutoReversal flags, and the prototype's interaction
 * type. The usual order is construction, restartService to register receivers, then init or
 * initById, after which onPingSuccess starts the per-screen flow.
 */
package com.renmelio.interfaces;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.FirmWareActivity;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.activity.Sign;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.bluetooth.BluetoothDeviceReceiver;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.data.TransactionData;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.ParserHandler;
import com.renmelio.acquiring.runnable.dialog.TransactionDialogCreater;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.BluetoothDeviceChooseDialog;
import com.renmelio.gui.RoamPanDialog;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.interfaces.spire.UploadFirmwareConfig;
import com.renmelio.interfaces.spire.callbacks.OperationTextable;
import com.renmelio.interfaces.spire.creater.ApplicationAndTransactionIccData;
import com.renmelio.interfaces.verification.ContactAndContactlessEmvVerification;
import com.renmelio.interfaces.verification.VerificationType;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ru.fenvavo.util.spirelib.ExternalSpireCallbackReceiver;
import ru.fenvavo.util.spirelib.SpireController;
import ru.fenvavo.util.spirelib.api.dto.ApplicationAndTransactionData;
import ru.fenvavo.util.spirelib.api.dto.CompleteTransactionData;
import ru.fenvavo.util.spirelib.data.enums.SpireFileUploadResponseResult;
import ru.fenvavo.util.spirelib.data.etc.DeviceInformationResponseData;
import ru.fenvavo.util.spirelib.data.etc.TransactionTerminationResponseData;
import ru.fenvavo.util.spirelib.data.icc.GetTransactionAndApplicationResponseData;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireCompletionAction;
import ru.fenvavo.util.spirelib.data.swiped.GetSwipedTransactionResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireTransactionTerminationReason;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

public class Controller implements ExternalSpireCallbackReceiver, OperationTextable {
    public static final int TYPE_8 = 8;
    public static final int TYPE_7 = 7;
    public static final int TYPE_13 = 13;
    public static final int TYPE_11 = 11;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_4 = 4;
    public static final int TYPE_9 = 9;
    /**
     * Shared by every Controller instance and starts at -1. initById overwrites it. init reads it
     * to pick the prototype class, and restartService reads it to decide whether the headset
     * receiver is registered at all.
     */
    public static int readerType = -1;
    /**
     * init matches readerType 1 through this constant to build Controller2nd, while initById
     * builds the same class for the literal value 2.
     */
    public static final int TYPE_2 = 1;
    /**
     * onReceiveDeviceInformation writes the connected reader's Bluetooth address under this key in
     * the Login.PREFS preferences when the setup screens finish talking to the reader.
     */
    public static final String SAVED_SPIRE_ADDRESS_KEY;
    /**
     * Static, so it spans instances. post_detect acts only while it is true, and disable_handler
     * clears it when the jack is unplugged.
     */
    private static boolean detectionInProgress;
    /**
     * Set by either onReceiveOnlinePin overload and consumed once by whichever request builder
     * runs next. That builder copies the value together with spirePinKsn into its map and then
     * nulls both, so a PIN from one card is not attached to a later request.
     */
    public static String spirePinBlock;
    public static String spirePinKsn;
    /**
     * Guarded by the synchronized accessors because reader callbacks and the UI may reach it from
     * different threads. getCardData and the Reader and Return branches of
     * onReceiveDeviceInformation read it from here.
     */
    private long amount;
    /**
     * When this is non-null, the TYPE_11 branches of init and initById connect straight to this
     * address instead of looking at bonded devices or opening the chooser.
     */
    private String savedSpireAddress;
    /**
     * Every forwarding method checks this for null before delegating, but the Spire callbacks cast
     * it to SpireControllerPrototype without checking, so they rely on the TYPE_11 path having
     * built it.
     */
    public ControllerPrototype controllerPrototype = null;
    /**
     * Holds the current screen. Nearly every callback branches on its runtime class (Reader,
     * Return, Mannual, GetReader, RegisterReader) to decide what happens next.
     */
    public Activity context = null;
    /**
     * Keeps the first activity handed to the constructor, so stopService can also try to
     * unregister the headset receiver from it after context has moved on.
     */
    private Activity initial = null;
    public boolean mHeadsetPlugged = true;
    public boolean deviceInUse = false;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the Controller, so
     * the posted detect, disable and request runnables run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set to true in onPingSuccess when the ACL receiver is registered.
     * unregisterBluetoothBroadcastReceiver flips it back atomically, so concurrent disconnect
     * paths unregister at most once through that method.
     */
    private AtomicBoolean bluetoothBroadcastReceiverRegistered = new AtomicBoolean(false);
    /**
     * True means a termination or decline sends the user back from the screen.
     * onDeclineTransaction clears it for non-Reader screens, so the following termination event
     * takes the auto-reversal branch instead.
     */
    private boolean closeActivity = true;
    private IntentFilter iFilter;
    AudioManager am;
    private int maxVol = 0;
    /**
     * The constructor sets this to true and nothing in this class sets it false. As a result,
     * types 8 and 13 get the Bluetooth ControllerEmvRoam750 and skip headset receiver
     * registration.
     */
    private boolean isBtEnabled = false;
    private boolean connected = false;
    /**
     * stopConnecting clears it. onConnectionError then sees the false value, restores it to true
     * and stops the device, instead of letting the connection attempt carry on.
     */
    private volatile boolean continueConnecting = true;
    private RoamPanDialog panDialog;
    /**
     * Cleared on every device-information callback and set from outside through
     * setMakeAutoReversal. While it is false, reversal() sends nothing and
     * onTransactionTermination just restores closeActivity.
     */
    private volatile boolean makeAutoReversal;
    /**
     * Registered on the application context by onPingSuccess for ACL_DISCONNECTED. It reacts only
     * to disconnect events for the same address as the prototype's current device, so other paired
     * devices dropping off are ignored.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            CustomLog.d("123", "Device " + bluetoothDevice.getName() + ", received " + action + " event.");

            // The disconnect-requested action is also accepted here, though onPingSuccess
            // registers the filter only for ACTION_ACL_DISCONNECTED.
            boolean disconnectEvent = action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED) ||
                    action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            if (!disconnectEvent)
                return;

            // Addresses are compared rather than objects because the device in the intent is a
            // separate parcelled instance from the one stored in the prototype.
            if (controllerPrototype.getBlueToothDevice() != null && bluetoothDevice.getAddress().equals(controllerPrototype.getBlueToothDevice().getAddress())) {
                onDisconnectEventReceived();
            }
        }
    };
    /**
     * Tracks audio-jack readers. An unplug, or a plug without a microphone, posts disable_handler.
     * A plug with a microphone, which is not the sticky broadcast replayed at registration unless
     * readerType is 2, marks the device in use and posts enable_detect.
     */
    private BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                boolean headsetConnected = false;
                try {
                    // getIntExtra falls back to 0 when the extra is missing, so an intent without
                    // "state" counts as a disconnected headset.
                    headsetConnected = (intent.getIntExtra("state", 0) == 1);
                } catch (Exception ex) {
                }

                boolean headsetHasMic = false;
                try {
                    headsetHasMic = (intent.getIntExtra("microphone", 0) == 1);
                } catch (Exception ex) {
                }

                // Both flags must be 1. A plain headphone without a microphone is handled exactly
                // like an unplug.
                if (!headsetConnected || !headsetHasMic) {
                    handler.post(disable_handler);
                } else if (!isInitialStickyBroadcast() || readerType == 2) {
                    // A reader already in the jack when the receiver registers was started by its
                    // controller; only type 2 (Controller2nd in initById) waits for the plug event.
                    deviceInUse = true;
                    // Sleeps for one second on the thread delivering the broadcast. Only after
                    // that is the music stream raised to its maximum and detection posted.
                    SystemClock.sleep(1000);
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    // Detection goes through the Handler rather than running inline, so it starts
                    // after onReceive returns.
                    handler.post(enable_detect);
                }
            }
        }
    };
    /**
     * Marks the prototype alive and starts it through onDetect. It then shows the init string in
     * whichever status view or progress dialog the current screen has, skipping screens whose view
     * is still null.
     */
    private Runnable enable_detect = new Runnable() {
        public void run() {
            setIsAlive(true);
            onDetect();
            if (context instanceof Login) {
                if (((Login) context).lblStatus != null)
                    ((Login) context).lblStatus.setText(context.getString(R.string.init));
            } else if (context instanceof Reader) {
                if (((Reader) context).status != null)
                    ((Reader) context).status.setText(context.getString(R.string.init));
            } else if (context instanceof GetReader) {
                if (((GetReader) context).pd != null)
                    ((GetReader) context).pd.setMessage(context.getString(R.string.init));
            } else if (context instanceof RegisterReader) {
                if (((RegisterReader) context).pd != null)
                    ((RegisterReader) context).pd.setMessage(context.getString(R.string.init));
            } else if (context instanceof ActivateReader) {
                if (((ActivateReader) context).status != null)
                    ((ActivateReader) context).status.setText(context.getString(R.string.init));
            }
        }
    };
    private AtomicInteger repeatConnect;
    /**
     * Runs init and startDevice only if detectionInProgress is still true when the runnable fires,
     * so an unplug processed in between cancels the detection.
     */
    private Runnable post_detect = new Runnable() {
        public void run() {
            if (detectionInProgress) {
                CustomLog.d("ekv", "detection finished, type=" + readerType);
                init();
                startDevice();
            }
        }
    };
    /**
     * Clears detection and the alive flag, marks the device unused and stops it. On Login it also
     * clears the stored KSN so a removed reader's key is not reused.
     */
    private Runnable disable_handler = new Runnable() {
        public void run() {
            detectionInProgress = false;
            setIsAlive(false);

            // stopDevice failures are swallowed so the Login cleanup below still runs.
            try {
                deviceInUse = false;
                stopDevice();
            } catch (Exception ex) {
            }

            if (context instanceof Login) {
                ((Login) context).clearKsn();
            }
        }
    };

    /**
     * A null activity leaves context and initial unset but still enables Bluetooth mode and resets
     * the retry counter.
     */
    public Controller(Activity context) {
        if (context != null) {
            Util.saveVersionFW(context, "");

            if (initial == null) {
                initial = context;
            }
            // Only the listed activity classes are stored. For any other class, context stays null
            // and later callbacks that dereference it will fail.
            if (context instanceof Login) {
                this.context = (Login) context;
            } else if (context instanceof Reader) {
                this.context = (Reader) context;
            } else if (context instanceof RegisterReader) {
                this.context = (RegisterReader) context;
            } else if (context instanceof Return) {
                this.context = (Return) context;
            } else if (context instanceof ActivateReader) {
                this.context = (ActivateReader) context;
            } else if (context instanceof FirmWareActivity) {
                this.context = (Activity) context;
            } else if (context instanceof GetReader) {
                this.context = (GetReader) context;
            }


        }
        // Setting this unconditionally means types 8 and 13 are always treated as Bluetooth
        // readers in init and initById.
        isBtEnabled = true;

        repeatConnect = new AtomicInteger(0);
    }

    static {
        SAVED_SPIRE_ADDRESS_KEY = "defaultSpire";
    }

    /**
     * Checked later by onConnectionError, which turns the next connection error into a full
     * stopDevice.
     */
    public void stopConnecting() {
        continueConnecting = false;
    }

    public synchronized long getAmount() {
        return amount;
    }

    public synchronized void setAmount(long amount) {
        this.amount = amount;
    }

    public synchronized String getSavedSpireAddress() {
        return savedSpireAddress;
    }

    public synchronized void setSavedSpireAddress(String savedSpireAddress) {
        this.savedSpireAddress = savedSpireAddress;
    }

    public synchronized void setGenAC2(HashMap<String, String> in, boolean must_sign) {
        if (controllerPrototype != null)
            controllerPrototype.setGenAC2(in, must_sign);
    }

    /**
     * Moves the headset receiver to a new activity. It is unregistered from both the old and new
     * activity first, with the exceptions from unregistering a receiver that is not registered
     * ignored, so it is never registered twice.
     */
    public void restartService(Activity mContext) {
        if (context != null && context != mContext) {
            try {
                context.unregisterReceiver(mHeadsetReceiver);
            } catch (Exception ignored) {
            }
        }
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mHeadsetReceiver);
            } catch (Exception ignored) {
            }
        }
        // GetReader and ActivateReader are accepted here as in the constructor. Any unlisted class
        // leaves context unchanged but is still used for registration below.
        if (mContext instanceof Login) {
            this.context = (Login) mContext;
        } else if (mContext instanceof Reader) {
            this.context = (Reader) mContext;
        } else if (mContext instanceof RegisterReader) {
            this.context = (RegisterReader) mContext;
        } else if (mContext instanceof GetReader) {
            this.context = (GetReader) mContext;
        } else if (mContext instanceof Return) {
            this.context = (Return) mContext;
        } else if (mContext instanceof ActivateReader) {
            this.context = (ActivateReader) mContext;
        } else if (mContext instanceof FirmWareActivity) {
            this.context = mContext;
        }

        try {
            iFilter = new IntentFilter();
            iFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // The headset receiver is skipped for types 4, 7 and 9, and for 8 and 13 while
            // isBtEnabled is true. For example, readerType 5 registers, and readerType 8 with
            // isBtEnabled true does not.
            if (readerType != TYPE_4 && readerType != Controller.TYPE_7 && readerType != Controller.TYPE_9 && ((readerType != Controller.TYPE_8 && readerType != Controller.TYPE_13) || !isBtEnabled)) {
                mContext.registerReceiver(mHeadsetReceiver, iFilter);
            }

            // am is later handed to Controller2nd in init and initById. A failure here is
            // swallowed, leaving am as it was.
            am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the constructor, this accepts Mannual but not GetReader or ActivateReader. For those
     * classes the local context is kept, while the prototype still receives the new activity.
     */
    public void setContext(Activity context) {
        if (context instanceof Reader) {
            this.context = (Reader) context;
        } else if (context instanceof RegisterReader) {
            this.context = (RegisterReader) context;
        } else if (context instanceof Return) {
            this.context = (Return) context;
        } else if (context instanceof Login) {
            this.context = (Login) context;
        } else if (context instanceof Mannual) {
            this.context = (Activity) context;
        } else if (context instanceof FirmWareActivity) {
            this.context = (Activity) context;
        }

        if (controllerPrototype != null) {
            controllerPrototype.setContext(context);
        }
    }

    /**
     * Builds the prototype for the current static readerType, with unknown values falling to the
     * default case and leaving it unchanged. Every path leaves result true, so the return value is
     * always true and the pin-entered flag is always cleared at the end.
     */
    public boolean init() {
        boolean result = true;
        switch (Controller.readerType) {
            case TYPE_2:
                controllerPrototype = new Controller2nd(context, am);
                break;
            case TYPE_6:
                controllerPrototype = new ControllerEmvRoam2(context);
                break;
            case TYPE_5:
                controllerPrototype = new ControllerEmvRoam(context);
                break;
            case TYPE_8:
            case TYPE_13:
                if (isBtEnabled) {
                    controllerPrototype = new ControllerEmvRoam750(context, true);
                } else {
                    controllerPrototype = new ControllerEmvRoam750(context, false);
                }
                break;
            case TYPE_4:
                controllerPrototype = new ControllerEmvRed(context);
                break;
            case TYPE_7:
                controllerPrototype = new ControllerWisePad(context);
                break;
            case TYPE_9:
                controllerPrototype = new ControllerQpos(context);
                break;
            case TYPE_11:
                // An existing prototype is reused, so repeated init calls keep one SpireController
                // and its connection state instead of creating a new library instance.
                if (controllerPrototype == null) {
                    SpireController temp_controller = new SpireController(this);
                    temp_controller.enableLogging();

                    controllerPrototype = new SpireControllerPrototype(temp_controller, this);
                }

                // On refund and cancel screens the PAN dialog is shown first. For cancel, no
                // Bluetooth device is chosen or started below.
                if (context != null && context instanceof Reader && (Reader.type == Reader.TYPE_MONEYBACK || Reader.type == Reader.TYPE_CANCEL)) {
                    panDialog = new RoamPanDialog(context, controllerPrototype);
                    panDialog.show();
                }

                if (Reader.type != Reader.TYPE_CANCEL) {
                    // A remembered address connects directly, without asking the user.
                    if (savedSpireAddress != null) {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(savedSpireAddress);
                        controllerPrototype.setBluetoothDevice(bluetoothDevice);
                        result = true;
                        // On the Reader screen the device starts only for purchases. Other Reader
                        // operations wait for a later startDevice call, while non-Reader screens
                        // start at once.
                        if (context instanceof Reader) {
                            if (Config.type_operation == Reader.TYPE_BUY) {
                                startDevice();
                            }
                        } else
                            startDevice();
                    } else {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        Set<BluetoothDevice> boundedDevices = bluetoothAdapter.getBondedDevices();

                        // Exactly one bonded device is taken as the reader. Zero or several bonded
                        // devices open the chooser, filtered to bonded Spire devices.
                        if (boundedDevices.size() == 1) {
                            final BluetoothDevice bluetoothDevice = boundedDevices.iterator().next();
                            controllerPrototype.setBluetoothDevice(bluetoothDevice);

                            result = true;
                            if (context instanceof Reader) {
                                if (Config.type_operation == Reader.TYPE_BUY) {
                                    startDevice();
                                }
                            } else
                                startDevice();
                        } else {
                            BluetoothDeviceChooseDialog bluetoothDeviceChooseDialog = new BluetoothDeviceChooseDialog(context, this);
                            bluetoothDeviceChooseDialog.init(BluetoothDeviceReceiver.BluetoothDevicesReceivingStrategy.BOUNDED_SPIRE);
                            bluetoothDeviceChooseDialog.setCancelable(true);
                            bluetoothDeviceChooseDialog.show();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Clears the flag on the Controller held in Config.controller, which need not be this
        // instance.
        if (result) {
            Config.controller.clearPinEnteredFlag();
        }
        return result;
    }

    /**
     * Stores the type into the static readerType and then builds the prototype like init. Here
     * types 5 and 6 both get ControllerEmvRoam2, and the literal 2 selects Controller2nd. It
     * always returns true.
     */
    public boolean initById(int type) {
        boolean result = true;

        Controller.readerType = type;
        switch (Controller.readerType) {
            case 2:
                controllerPrototype = new Controller2nd(context, am);
                break;
            case TYPE_6:
            case TYPE_5:
                controllerPrototype = new ControllerEmvRoam2(context);
                break;
            case TYPE_8:
            case TYPE_13:
                if (isBtEnabled) {
                    controllerPrototype = new ControllerEmvRoam750(context, true);
                } else {
                    controllerPrototype = new ControllerEmvRoam750(context, false);
                }
                break;
            case TYPE_4:
                controllerPrototype = new ControllerEmvRed(context);
                break;
            case TYPE_7:
                controllerPrototype = new ControllerWisePad(context);
                break;
            case TYPE_9:
                controllerPrototype = new ControllerQpos(context);
                break;
            case TYPE_11:
                if (controllerPrototype == null) {
                    SpireController temp_controller = new SpireController(this);
                    temp_controller.enableLogging();

                    controllerPrototype = new SpireControllerPrototype(temp_controller, this);
                }

                if (context != null && context instanceof Reader && (Reader.type == Reader.TYPE_MONEYBACK || Reader.type == Reader.TYPE_CANCEL)) {
                    panDialog = new RoamPanDialog(context, controllerPrototype);
                    panDialog.show();
                }

                if (Reader.type != Reader.TYPE_CANCEL) {
                    if (savedSpireAddress != null) {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(savedSpireAddress);
                        controllerPrototype.setBluetoothDevice(bluetoothDevice);
                        result = true;
                        if (context instanceof Reader) {
                            if (Config.type_operation == Reader.TYPE_BUY) {
                                startDevice();
                            }
                        } else
                            startDevice();
                    } else {
                        // Without a saved address this path skips the single-bonded-device
                        // shortcut and always opens the chooser. It is posted with runOnUiThread
                        // so the dialog is shown on the UI thread, even when called from a reader
                        // callback such as onPingError.
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        bluetoothAdapter.getBondedDevices();

                            final Activity contextInternal = context;
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BluetoothDeviceChooseDialog bluetoothDeviceChooseDialog = new BluetoothDeviceChooseDialog(contextInternal, Controller.this);
                                    bluetoothDeviceChooseDialog.init(BluetoothDeviceReceiver.BluetoothDevicesReceivingStrategy.BOUNDED_SPIRE);
                                    bluetoothDeviceChooseDialog.setCancelable(true);
                                    bluetoothDeviceChooseDialog.show();
                                }
                            });
                    }
                }
                break;
            default:
                break;
        }
        if (result) {
            Config.controller.clearPinEnteredFlag();
        }

        return result;
    }

    public void startDevice() {
        if (controllerPrototype != null)
            controllerPrototype.startDevice();
    }

    public void readAgain() {
        if (controllerPrototype != null)
            controllerPrototype.readAgain();
    }

    /**
     * Unregisters the ACL receiver from the application context, where onPingSuccess registered
     * it, without touching the registered flag. It then stops the prototype.
     */
    public void stopDevice() {
        if (context != null) {
            try {
                context.getApplication().unregisterReceiver(mBluetoothReceiver);
            } catch (IllegalArgumentException ignored) {

            }
        }
        // Before any init, controllerPrototype is null and the resulting exception is swallowed,
        // so stopDevice is then a no-op.
        try {
            controllerPrototype.stopDevice();
        } catch (Exception ignored) {
        }
    }

    public void getVersion() {
        if (controllerPrototype != null)
            controllerPrototype.getVersion();
    }

    public void getKsn() {
        if (controllerPrototype != null)
            controllerPrototype.getKsn();
    }

    public void setIsAlive(boolean isAlive) {
        if (controllerPrototype != null)
            controllerPrototype.setIsAlive(isAlive);
    }

    public void setKsn(byte[] data, byte[] first_time, byte[] ksn) {
        if (controllerPrototype != null)
            controllerPrototype.setKsn(data, first_time, ksn);
    }

    /**
     * The amount argument is not forwarded. The prototype receives the value stored through
     * setAmount, so callers must set the amount first. closeActivity is reset so a cancel during
     * this read sends the user back.
     */
    public void getCardData(int cardType, long amount) {
        if (controllerPrototype != null) {
            if (controllerPrototype instanceof SpireControllerPrototype) {
                setText(context.getString(R.string.swipe_card_or_put_emv));
            }

            setCloseActivity(true);
            controllerPrototype.getCardData(cardType, getAmount());
        }
    }

    /**
     * Reader screens take the text through addText directly. Return screens update their progress
     * dialog on the UI thread, and a missing dialog is ignored.
     */
    private void setText(final String string) {
        if (context instanceof Reader) {
            ((Reader) context).addText(string);
        } else if (context instanceof Return) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((Return) context).pd.setMessage(string);
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    /**
     * Marks the reader disconnected everywhere, both in the local flag and the application-wide
     * flag, and drops the ACL receiver. Unless the prototype is restarting or has disabled the
     * dialog, it tells the user before calling the screen's onReaderDisconnected.
     */
    private void onDisconnectEventReceived() {
        setConnected(false);
        unregisterBluetoothBroadcastReceiver();
        AcquiringApplication.readerConnected = false;
        setIsAlive(false);

        if (!controllerPrototype.isRestart() && controllerPrototype.isShowDialodDisconnected()) {
            if (!context.isFinishing()) {
                String message = null;
                // The prototype's own connected state picks the message. A link that was up
                // reports a disconnect, and one that never came up reports a failed open.
                if (((SpireControllerPrototype) controllerPrototype).isConnected()) {
                    message = context.getString(R.string.device_disconnected);
                } else {
                    message = context.getString(R.string.open_device_failed);
                }

                BasicDialog basicDialog = new BasicDialog(context);
                basicDialog.setMessage(message);
                // The button casts context to MasterForm, so this dialog assumes the current
                // screen extends it.
                basicDialog.setButton(new Runnable() {
                    @Override
                    public void run() {
                        ((MasterForm) context).onReaderDisconnected();
                    }
                });
                basicDialog.show();
            }
        }
    }

    /**
     * Shows the Login init progress dialog when applicable and starts the prototype. Nothing
     * happens while context is null.
     */
    private void onDetect() {
        if (context != null) {
            if (context instanceof Login) {
                ((Login) context).showReaderInitPd();
            }

            if (controllerPrototype != null) {
                controllerPrototype.startDevice();
            }
        }
    }

    /**
     * Unregisters the headset receiver from both the first and the current activity, because
     * registration may have happened on either. It then drops the AudioManager and stops the
     * device, swallowing every failure.
     */
    public void stopService() {
        CustomLog.d("ekv", "Controller() - stopService()");
        try {
            if (initial != null) {
                try {
                    initial.unregisterReceiver(mHeadsetReceiver);
                } catch (Exception ex) {
                }
            }

            if (context != null) {
                try {
                    context.unregisterReceiver(mHeadsetReceiver);
                } catch (Exception ex) {
                }
            }

            am = null;

            stopDevice();
        } catch (Exception ex) {
        }
    }

    public ControllerPrototype getControllerPrototype() {
        return controllerPrototype;
    }

    /**
     * Wakes a thread inside the prototype that waits for the link to come up.
     */
    @Override
    public void onConnected() {
        ((SpireControllerPrototype) controllerPrototype).interruptWaitingThread();
    }

    @Override
    public void onDisconnected() {
        setConnected(false);
    }

    /**
     * Handles the reader's identity report. If a firmware upload has reached REBOOT or FINISHED,
     * it resets that state and resumes the interrupted transaction step. Otherwise setup screens
     * save the reader, and payment and return screens request transaction data for the stored
     * amount.
     */
    @Override
    public void onReceiveDeviceInformation(DeviceInformationResponseData deviceInformationResponseData) {
        final String message = context.getString(R.string.getting_data_from_server);
        // Auto-reversal is cleared at the start of each session and stays off until set again
        // through setMakeAutoReversal.
        makeAutoReversal = false;

        if (deviceInformationResponseData != null) {
            Log.d("Spire_Ksn", "getSerialNumber : " + deviceInformationResponseData.getSerialNumber());
            Log.d("Spire_Ksn", "getSerialNumber : " + deviceInformationResponseData.getVersionNumber());
            ((SpireControllerPrototype) controllerPrototype).setDeviceInformationResponseData(deviceInformationResponseData);
        }

        // Resetting to UNKNOWN first means a later device-information event takes the normal
        // per-screen path instead of resuming again.
        if (((SpireControllerPrototype) controllerPrototype).getUploadFirmwareConfig() == UploadFirmwareConfig.REBOOT
                || ((SpireControllerPrototype) controllerPrototype).getUploadFirmwareConfig() == UploadFirmwareConfig.FINISHED) {
            ((SpireControllerPrototype) controllerPrototype).setUploadFirmwareConfig(UploadFirmwareConfig.UNKNOWN);
            ((SpireControllerPrototype) controllerPrototype).startNextStepTransaction();
        } else {
            if (context instanceof GetReader) {
                SharedPreferences spref = context.getSharedPreferences(Login.PREFS,
                        0);
                SharedPreferences.Editor ed = spref.edit();
                ed.putString(SAVED_SPIRE_ADDRESS_KEY, controllerPrototype.getBlueToothDevice().getAddress());
                // commit writes synchronously, so the address is on disk before putKsn continues
                // the registration flow.
                ed.commit();
                ((GetReader) context).putKsn(null, null, deviceInformationResponseData.getSerialNumber());
            } else if (context instanceof RegisterReader) {
                SharedPreferences spref = context.getSharedPreferences(Login.PREFS,
                        0);
                SharedPreferences.Editor ed = spref.edit();
                ed.putString(SAVED_SPIRE_ADDRESS_KEY, controllerPrototype.getBlueToothDevice().getAddress());
                ed.commit();
                ((RegisterReader) context).putKsn(null, null, deviceInformationResponseData.getSerialNumber());
            } else if (context instanceof Reader) {
                ((SpireControllerPrototype) controllerPrototype).setReaderSerialNumber(deviceInformationResponseData.getSerialNumber());
                // The prototype is pointed at the current screen before the transaction-data
                // request, so its replies reach this activity.
                controllerPrototype.setContext(context);
                ((Reader) context).addText(message);

                requestTransactionData((MasterForm) context, Util.getReaderNumber(Config.readerNumber), getAmount());
            } else if (context instanceof Return) {
                ((SpireControllerPrototype) controllerPrototype).setReaderSerialNumber(deviceInformationResponseData.getSerialNumber());
                controllerPrototype.setContext(context);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((Return) context).pd.setMessage(message);
                        } catch (Exception ex) {
                        }
                    }
                });

                requestTransactionData((MasterForm) context, Util.getReaderNumber(Config.readerNumber), getAmount());
            }
        }
    }

    /**
     * Handles a magnetic swipe. It records SWIPED as the interaction type and builds a parser map
     * of the encrypted track 2, its length as decimal text and the key serial number. A Reader
     * screen sends that map through sendParserRequest, while a Return screen stores the values on
     * itself and starts a ParserHandler directly.
     */
    @Override
    public void onReceiveTrackData(GetSwipedTransactionResponseData getSwipedTransactionResponseData) {
        controllerPrototype.setInteractionType(CardInteractionType.SWIPED);
        HashMap<String, String> hashMap = new HashMap<String, String>();

        if (getSwipedTransactionResponseData != null) {
            Log.d("Spire_Ksn", "getDukptKeySerialNumberOrInitialVector : " + getSwipedTransactionResponseData.getDukptKeySerialNumberOrInitialVector());
        }

        if (context instanceof Reader) {
            ((Reader) context).addText(context.getString(R.string.data_handling));

            hashMap.put("Data", getSwipedTransactionResponseData.getEncryptedCardTrack2Data());
            // The length is the character count of the encrypted string, so a 48-character value
            // is sent as "48".
            hashMap.put("TrackLen", getSwipedTransactionResponseData.getEncryptedCardTrack2Data().length() + "");
            hashMap.put("KSN", getSwipedTransactionResponseData.getDukptKeySerialNumberOrInitialVector());

            // The null check runs after the put, so it overwrites the null KSN entry with the
            // fixed twenty-digit value.
            if (getSwipedTransactionResponseData.getDukptKeySerialNumberOrInitialVector() == null) {
                hashMap.put("KSN", "00000000000000000000");
            }

            ((Reader) context).sendParserRequest(hashMap);
        } else if (context instanceof Return) {
            final Return temp = (Return) context;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        temp.pd.setMessage(context.getString(R.string.data_handling));
                    } catch (Exception ex) {
                    }
                }
            });

            // The Return screen keeps its own copies of the track, length and KSN for the return
            // request built later in onWaitingToCompleteSwipedTransaction.
            final String trackData = getSwipedTransactionResponseData.getEncryptedCardTrack2Data();
            final String track_len = getSwipedTransactionResponseData.getEncryptedCardTrack2Data().length() + "";
            String ksn = getSwipedTransactionResponseData.getDukptKeySerialNumberOrInitialVector();
            ((Return) context).setTrackData(trackData);
            ((Return) context).setTrackLen(track_len);
            ((Return) context).setKsn(ksn);

            hashMap.put("Data", trackData);
            hashMap.put("TrackLen", track_len);
            hashMap.put("KSN", ksn);

            // The local ksn is replaced as well, because it is passed to ParserHandler as a
            // separate argument besides the map.
            if (ksn == null) {
                ksn = "00000000000000000000";
                hashMap.put("KSN", "00000000000000000000");
            }

            String additionalParams = "";
            new ParserHandler((MasterForm) context, ((MasterForm)context).pd, Login.getMsgNum(), ImeiHolder.getImei(), Login.OpLogin, Login.Session, null, trackData, track_len, ksn, hashMap, additionalParams);
        }

    }

    /**
     * While closeActivity is true, a user cancel shows an error and then goes back, and other
     * reasons go straight back, depending on the screen. While it is false, only a CARD_REMOVED
     * termination of type TERMINATE_TRANSACTION with auto-reversal on calls reversal(). Every
     * other case just restores closeActivity to true.
     */
    @Override
    public void onTransactionTermination(TransactionTerminationResponseData transactionTerminationResponseData) {
        if (getCloseActivity()) {
            if (transactionTerminationResponseData.getTransactionTerminationReason() == SpireTransactionTerminationReason.USER_CANCELLED) {
                ((MasterForm) context).unblockBackButton();
                if (!context.isFinishing()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InternetReader.showBasicError(context, context.getString(R.string.transaction_cancelled_by_user_message),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            context.onBackPressed();
                                        }
                                    });
                        }
                    });
                }
            } else if (context instanceof Mannual) {
                ((MasterForm) context).unblockBackButton();
                if (!context.isFinishing()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.onBackPressed();
                        }
                    });
                }
            } else if (context instanceof Return) {
                ((MasterForm) context).unblockBackButton();
                if (!context.isFinishing()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.onBackPressed();
                        }
                    });
                }
            } else if (context instanceof Reader) {
                // Back navigation is skipped while the PAN dialog is showing, so refund and cancel
                // entry on the Reader screen is not closed by the reader's termination.
                if (panDialog == null || !panDialog.isShowing()) {
                    ((MasterForm) context).unblockBackButton();
                    if (!context.isFinishing()) {


                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                context.onBackPressed();
                            }
                        });
                    }
                }

            }
        } else {
            // This branch is reached only after onDeclineTransaction has cleared closeActivity on
            // a non-Reader screen.
            if (makeAutoReversal) {
                if (transactionTerminationResponseData != null) {
                    if (transactionTerminationResponseData.getTransactionTerminationReason() == SpireTransactionTerminationReason.CARD_REMOVED && transactionTerminationResponseData
                            .getMessageType() == SpireMessageType.TERMINATE_TRANSACTION) {
                        reversal();
                    } else {
                        setCloseActivity(true);
                    }
                } else {
                    setCloseActivity(true);
                }
            } else {
                setCloseActivity(true);
            }
        }
    }

    /**
     * Sends a terminal-initiated reversal of the last request map held by Mannual or Return.
     * Nothing is sent when auto-reversal is off or the screen is of another class.
     */
    private void reversal() {
        if (makeAutoReversal) {
            if (context instanceof Mannual) {
                ((Mannual) context).sendReverseRequest(Mannual.map, AutoReversalType.TERMINAL);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((Mannual) context).pd.setMessage(context.getString(R.string.return_transaction));
                            ((Mannual) context).pd.show();
                        } catch (Exception ex) {
                        }
                    }
                });
            } else if (context instanceof Return) {
                ((Return) context).sendReverseRequest(Return.map, AutoReversalType.TERMINAL);
            }
        }
    }

    /**
     * On advice, unless the operation is a refund, the transaction is completed with code 2 for
     * chip cards, or for contactless cards when a PIN was entered. Chip cards then go on to the
     * Sign screen.
     */
    @Override
    public void onAdviceRequired(String message) {
        CustomLog.d("123", "Advice required");
        if (Reader.type != Reader.TYPE_MONEYBACK) {
            CustomLog.d("123", "Transaction completed");
            CompleteTransactionData completeTransactionData = new CompleteTransactionData(2);

            SpireControllerPrototype spireControllerPrototype = (SpireControllerPrototype) controllerPrototype;

            // Completion is skipped for swipes and for contactless cards without a PIN.
            if (spireControllerPrototype.getInteractionType() == CardInteractionType.ICC
                    || ((isPinEntered() && spireControllerPrototype.getInteractionType() == CardInteractionType.CONTACTLESS))) {
                spireControllerPrototype.completeTransaction(completeTransactionData);
            }


            if (spireControllerPrototype.getInteractionType() == CardInteractionType.ICC) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The request map is handed to the Sign screen and Mannual.map is nulled
                        // straight away, so a second completion callback cannot reuse it.
                        Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Sign.class));
                        intent.putExtra("com.renmelio.acquiring.activity.Sign.map", Mannual.map);
                        Mannual.map = null;
                        context.startActivityForResult(intent, 1);
                    }
                };

                runnable.run();
            }

        }
    }

    /**
     * Same flow as onAdviceRequired but completes with code 1. A refund screen never completes
     * here and never opens the Sign screen.
     */
    @Override
    public void onCompleteTransaction(SpireCompletionAction spireCompletionAction) {
        if (Reader.type != Reader.TYPE_MONEYBACK) {
            CustomLog.d("123", "Transaction completed");
            CompleteTransactionData completeTransactionData = new CompleteTransactionData(1);
            SpireControllerPrototype spireControllerPrototype = (SpireControllerPrototype) controllerPrototype;

            if (spireControllerPrototype.getInteractionType() == CardInteractionType.ICC
                    || ((isPinEntered() && spireControllerPrototype.getInteractionType() == CardInteractionType.CONTACTLESS))) {
                spireControllerPrototype.completeTransaction(completeTransactionData);
            }

            if (spireControllerPrototype.getInteractionType() == CardInteractionType.ICC) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Sign.class));
                        intent.putExtra("com.renmelio.acquiring.activity.Sign.map", Mannual.map);
                        Mannual.map = null;
                        context.startActivityForResult(intent, 1);
                    }
                };

                runnable.run();
            }
        }
    }

    /**
     * Acknowledges the decline to the reader. On Reader it goes back if allowed. Elsewhere it
     * clears closeActivity and attempts the reversal, and the matching termination event is then
     * routed to the auto-reversal branch of onTransactionTermination.
     */
    @Override
    public void onDeclineTransaction(SpireCompletionAction spireCompletionAction) {
        CompleteTransactionData completeTransactionData = new CompleteTransactionData(1);
        ((SpireControllerPrototype) controllerPrototype).completeTransaction(completeTransactionData);

        if (context instanceof Reader) {
            if (getCloseActivity()) {
                ((MasterForm) context).unblockBackButton();
                if (!context.isFinishing()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.onBackPressed();
                        }
                    });
                }
            }
        } else {
            setCloseActivity(false);
            reversal();
        }
    }

    /**
     * Runs when a chip card presents its application. It marks the interaction as ICC, looks up
     * the action codes, floor limit, version and risk data configured for that application ID on
     * the current reader, and sends them back as the terminal's ICC configuration.
     */
    @Override
    public void onReceiveTransactionAndApplicationData(GetTransactionAndApplicationResponseData getTransactionAndApplicationResponseData) {
        controllerPrototype.setInteractionType(CardInteractionType.ICC);

        if (context instanceof Return) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((Return) context).pd.setMessage(context.getString(R.string.data_handling));
                    } catch (Exception ex) {
                    }
                }
            });
        }


        com.renmelio.acquiring.network.response.objects.Reader currentReader = ((SpireControllerPrototype) controllerPrototype).getCurrentReader();
        ApplicationAndTransactionIccData applicationAndTransactionIccData = new ApplicationAndTransactionIccData(currentReader
                .getAppIds(), currentReader.getContactlessLimits(), getTransactionAndApplicationResponseData.getApplicationId());

        String terminalActionCodeOnline = applicationAndTransactionIccData.getTerminalActionCodeOnline();
        String terminalActionCodeDefault = applicationAndTransactionIccData.getTerminalActionCodeDefault();
        String terminalActionCodeDenial = applicationAndTransactionIccData.getTerminalActionCodeDenial();
        // The currency code loses its first character before the lookup, so a code "0123" looks up
        // the floor limit for "123".
        String floorLimit = applicationAndTransactionIccData.getFloorLimit(Config.currency.getCode().substring(1));

        String applicationVersionNumber = applicationAndTransactionIccData.getApplicationVersionNumber();

        // Online processing is not forced, so the floor limit and action codes decide whether the
        // card goes online.
        ApplicationAndTransactionData.Builder builder = new ApplicationAndTransactionData.Builder(
                terminalActionCodeDefault, terminalActionCodeDenial, terminalActionCodeOnline, true)
                .forceOnline(false).floorLimit(floorLimit)
                .applicationVersionNumber(applicationVersionNumber).constraintChecks('1');

        if (applicationAndTransactionIccData != null
                && applicationAndTransactionIccData.getTerminalRiskManagmentData() != null)
            builder.terminalRiskManagementData(applicationAndTransactionIccData
                    .getTerminalRiskManagmentData());

        ((SpireControllerPrototype) controllerPrototype).sendTerminalIccTransactionConfiguration(builder.build());
    }

    /**
     * Called when a swipe waits for the host. If chips are mandatory and no chip fallback was
     * reported, the swipe is refused and a repeat dialog is shown. Otherwise any pending PIN is
     * moved into the screen's request map and the payment or return request is posted.
     */
    @Override
    public void onWaitingToCompleteSwipedTransaction() {
        if (controllerPrototype.getInteractionType() == CardInteractionType.SWIPED && Config.mandatory_chip != null
                && Config.mandatory_chip.equalsIgnoreCase("true") && !Config.emvChipFallback) {
            TransactionDialogCreater.showRepeatTransactionDialog(context.getString(R.string.mandatory_chip_error), context);
        } else {
            if (context instanceof Mannual) {
                // The PIN statics are copied into the map and cleared together, so the PIN is used
                // by this request only.
                if (spirePinBlock != null) {
                    Mannual.map.put("PinBlock", spirePinBlock);
                    Mannual.map.put("PinKsn", spirePinKsn);
                    spirePinBlock = null;
                    spirePinKsn = null;
                }

                // getPaymentRequest supplies a runnable that the Handler runs on its thread.
                handler.post((((Mannual) context).getPaymentRequest()));
            } else if (context instanceof Return) {
                if (spirePinBlock != null) {
                    Return.map.put("PinBlock", spirePinBlock);
                    Return.map.put("PinKsn", spirePinKsn);
                    spirePinBlock = null;
                    spirePinKsn = null;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((Return) context).sendReturnRequest(Return.map);
                    }
                });
            }
        }
    }

    /**
     * Turns the EMV tags read before going online into a TLV parser request for Reader or Return
     * screens. A still-UNKNOWN interaction type means neither the swipe nor the chip-application
     * callback ran, so the card is treated as contactless.
     */
    @Override
    public void onReceiveEmvTagsBeforeGoOnline(Map<BaseEmvTag, String> map) {
        addApplicationIdInMap(map);
        SpireControllerPrototype spireControllerPrototype = (SpireControllerPrototype) controllerPrototype;

        // Capability adjustment and the signature decision happen before the TLV is built, so the
        // rewritten TerminalCapabilities value is the one that gets sent.
        if (spireControllerPrototype.getInteractionType() == CardInteractionType.UNKNOWN) {
            spireControllerPrototype.setInteractionType(CardInteractionType.CONTACTLESS);
            map = mutationTc(map);
            installSignatureForContactless(map);
        }

        HashMap<String, String> param = new HashMap<String, String>();
        // convertMap reads the PIN statics, so building the TLV before they are cleared below puts
        // the PIN block into the TLV as well as into the PinBlock parameter.
        String trackData = TagUtils.buildTLV(convertMap(map));
        param.put("tlv", trackData);

        if (map != null) {
            Log.d("Spire_Ksn", "DukptKeySerialNumber : " + map.get(BaseEmvTag.DukptKeySerialNumber));
        }

        if (spirePinBlock != null) {
            param.put("PinBlock", spirePinBlock);
            param.put("PinKsn", spirePinKsn);
            spirePinBlock = null;
            spirePinKsn = null;
        }

        // Nothing above puts a KSN into param, so it always gets the fixed value. The reader's key
        // serial number travels inside the TLV as C0.
        if (param != null && param.get("KSN") == null) {
            param.put("KSN", "00000000000000000000");
        }

        // AppId is taken from the terminal AID tag, and an absent or empty value adds nothing.
        addApplicationIdInMap(param, map.get(BaseEmvTag.TerminalApplicationIdentifier));

        if (context instanceof Reader) {
            ((Reader) context).addText(context.getString(R.string.data_handling));
            ((Reader) context).sendParserRequest(param);
        } else if (context instanceof Return) {
            String additionalParams = "";
            new ParserHandler((MasterForm) context, ((MasterForm)context).pd, Login.getMsgNum(), ImeiHolder.getImei(), Login.OpLogin, Login.Session, trackData, null, null, param.get("KSN"), param, additionalParams);
        }
    }

    /**
     * Adds the AppId parameter only for a non-empty identifier and a non-null map.
     */
    private void addApplicationIdInMap(Map<String, String> map, String applicationIdentifier) {
        if (map != null && applicationIdentifier != null && !applicationIdentifier.equals(""))
            map.put("AppId", applicationIdentifier);
    }

    /**
     * Fills a missing or empty card AID with the terminal AID, so later steps that read
     * ApplicationIdentifier find a value. An AID already present is kept.
     */
    private void addApplicationIdInMap(Map<BaseEmvTag, String> map) {
        if (map != null && map.get(BaseEmvTag.TerminalApplicationIdentifier) != null) {
            if (map.get(BaseEmvTag.ApplicationIdentifier) == null || map.get(BaseEmvTag.ApplicationIdentifier).equals("")) {
                map.put(BaseEmvTag.ApplicationIdentifier, map.get(BaseEmvTag.TerminalApplicationIdentifier));
            }
        }
    }

    /**
     * Converts tag-keyed values into the string keys that TagUtils.buildTLV takes. Three
     * reader-specific tags are renamed to C0, C1 and C2, and every other tag uses its tag number.
     * C3 and C4 are added only when a PIN block is pending.
     */
    private Map<String, String> convertMap(Map<BaseEmvTag, String> in) {
        Map<String, String> out = new HashMap<>();

        for (Map.Entry<BaseEmvTag, String> entry : in.entrySet()) {
            if (entry.getKey() == BaseEmvTag.DukptKeySerialNumber) {
                out.put("C0", entry.getValue());
                Log.d("Spire_Ksn", "DukptKeySerialNumber : " + entry.getValue());
            } else if (entry.getKey() == BaseEmvTag.EncryptedTrack2Data) {
                out.put("C1", entry.getValue());
            } else if (entry.getKey() == BaseEmvTag.ClearTrack2DataLength) {
                out.put("C2", entry.getValue());
            } else {
                out.put(entry.getKey().getTagNumber(), entry.getValue());
            }
        }

        // A PIN KSN without a PIN block is not added. For example, block set with KSN null yields
        // C3 only.
        if (spirePinBlock != null) {
            out.put("C3", spirePinBlock);
            if (spirePinKsn != null)
                out.put("C4", spirePinKsn);
        }

        return out;
    }

    @Override
    public void onReceiveCardSwiped() {

    }

    @Override
    public void onStartTransaction() {
        setText(context.getString(R.string.swipe_card_or_put_emv));
    }

    @Override
    public void onReceiveCardTapped() {

    }

    /**
     * A PIN entered on the reader turns off the signature request.
     */
    @Override
    public void onReceivePinEnteredEvent() {
        Config.showSign = false;
        controllerPrototype.setPinEntered(true);
    }

    /**
     * Stores the online PIN for the next request builder and marks the PIN as entered. A null
     * block changes nothing.
     */
    @Override
    public void onReceiveOnlinePin(final String pinBlock, final String pinKsn) {
        if (pinBlock != null) {
            Log.d("Spire_Ksn", "spirePinKsn : " + spirePinKsn);
            Controller.spirePinBlock = pinBlock;
            Controller.spirePinKsn = pinKsn;
            controllerPrototype.setPinEntered(true);
        }
    }

    /**
     * A bypassed PIN switches the signature request back on.
     */
    @Override
    public void onReceivePinEntryByPassedEvent() {
        Config.showSign = true;
    }

    /**
     * Same as the two-argument overload. The transaction token is not kept.
     */
    @Override
    public void onReceiveOnlinePin(final String pinBlock, final String pinKsn,
                                   String transactionToken) {
        if (pinBlock != null) {
            Log.d("Spire_Ksn", "spirePinKsn : " + spirePinKsn);
            Controller.spirePinBlock = pinBlock;
            Controller.spirePinKsn = pinKsn;
            controllerPrototype.setPinEntered(true);
        }
    }

    /**
     * Read by onWaitingToCompleteSwipedTransaction, where it lets a swipe through even when chips
     * are mandatory.
     */
    @Override
    public void onReceiveFallbackMark() {
        Config.emvChipFallback = true;
    }

    @Override
    public void onChipCardInserted() {
        if (context instanceof Reader) {
            ((Reader) context).addText(context.getString(R.string.data_handling));
        }
    }

    /**
     * Unregisters the ACL receiver only if onPingSuccess marked it registered, and clears the mark
     * in the same atomic step.
     */
    public void unregisterBluetoothBroadcastReceiver() {
        if (bluetoothBroadcastReceiverRegistered.compareAndSet(true, false)) {
            try {
                context.getApplication().unregisterReceiver(mBluetoothReceiver);
            }
            catch (IllegalArgumentException ignored) {

            }
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Checked by onTransactionTermination and onDeclineTransaction to decide between navigating
     * back and the auto-reversal path.
     */
    public synchronized void setCloseActivity(boolean closeActivity) {
        this.closeActivity = closeActivity;
    }

    public synchronized boolean getCloseActivity() {
        return closeActivity;
    }

    public CardInteractionType getCardInteractionType() {
        return controllerPrototype.getInteractionType();
    }

    public boolean isPinEntered() {
        return controllerPrototype.isPinEntered();
    }

    /**
     * Skipped before any prototype exists, so init can call it safely on a fresh Controller.
     */
    public void clearPinEnteredFlag() {
        if (controllerPrototype != null)
            controllerPrototype.setPinEntered(false);
    }

    @Override
    public void onFileUploadStarted() {

    }

    @Override
    public void onFileBlockUploaded(int i, int i1) {

    }

    /**
     * These file-upload callbacks are passed on to the prototype only when it is the Spire one.
     */
    @Override
    public void onFileUploaded() {
        if (controllerPrototype instanceof SpireControllerPrototype) {
            ((SpireControllerPrototype) controllerPrototype).fileUploaded();
        }
    }

    @Override
    public void onFileUploadAborted(SpireFileUploadResponseResult spireFileUploadResponseResult) {
        if (controllerPrototype instanceof SpireControllerPrototype) {
            ((SpireControllerPrototype) controllerPrototype).fileUploadAborted(spireFileUploadResponseResult);
        }
    }

    /**
     * Once a control command finishes, the Spire prototype continues into reading card data.
     */
    @Override
    public void onControlCommandComplete() {
        if (controllerPrototype instanceof SpireControllerPrototype) {
            ((SpireControllerPrototype) controllerPrototype).getCardDataTransaction();
        }
    }

    /**
     * Both contactless refund and payment completions share one handler.
     */
    @Override
    public void onReceiveEmvTagsAfterCompleteContactlessRefund(Map<BaseEmvTag, String> map) {
        onReceiveEmvTagsAfterCompleteContactless(map);
    }

    @Override
    public void onReceiveEmvTagsAfterCompleteContactlessPayment(Map<BaseEmvTag, String> map) {
        onReceiveEmvTagsAfterCompleteContactless(map);
    }

    /**
     * Builds the same TLV and parameter map as onReceiveEmvTagsBeforeGoOnline, but only a Return
     * screen sends it, through a ParserHandler. On other screens the PIN statics are still
     * consumed and nothing is sent.
     */
    public void onReceiveEmvTagsAfterCompleteContactless(Map<BaseEmvTag, String> map) {
        addApplicationIdInMap(map);
        SpireControllerPrototype spireControllerPrototype = (SpireControllerPrototype) controllerPrototype;

        if (spireControllerPrototype.getInteractionType() == CardInteractionType.UNKNOWN) {
            spireControllerPrototype.setInteractionType(CardInteractionType.CONTACTLESS);
            map = mutationTc(map);
            installSignatureForContactless(map);
        }

        HashMap<String, String> param = new HashMap<String, String>();
        String trackData = TagUtils.buildTLV(convertMap(map));
        param.put("tlv", trackData);

        if (map != null) {
            Log.d("Spire_Ksn", "onReceiveEmvTagsAfterCompleteContactless : " + map
                    .get(BaseEmvTag.DukptKeySerialNumber));
        }

        if (spirePinBlock != null) {
            param.put("PinBlock", spirePinBlock);
            param.put("PinKsn", spirePinKsn);
            spirePinBlock = null;
            spirePinKsn = null;
        }

        addApplicationIdInMap(param, map.get(BaseEmvTag.TerminalApplicationIdentifier));

        if (param != null && param.get("KSN") == null) {
            param.put("KSN", "00000000000000000000");
        }

        if (context instanceof Return) {
            new ParserHandler((MasterForm) context, ((MasterForm)context).pd, Login.getMsgNum(), ImeiHolder.getImei(), Login.OpLogin, Login.Session, trackData, null, null, param.get("KSN"), param, "");
        }
    }

    /**
     * Asks the Spire prototype for adjusted terminal capabilities for the current interaction
     * type. The map is changed in place only when a non-empty value comes back.
     */
    private Map<BaseEmvTag, String> mutationTc(Map<BaseEmvTag, String> map) {
        String mutationTc = ((SpireControllerPrototype) controllerPrototype)
                .mutationTerminalCapabilities(map, getCardInteractionType());

        if (mutationTc != null && !mutationTc.equals(""))
            map.put(BaseEmvTag.TerminalCapabilities, mutationTc);
        return map;
    }

    /**
     * Decides whether a contactless payment needs a signature. A recognised CVM result other than
     * CVM_FAIL sets showSign from that type. Otherwise the signature is turned off only when
     * characters 2 and 3 of TerminalCapabilities read "08", and in every other case showSign is
     * left as it was.
     */
    private void installSignatureForContactless(Map<BaseEmvTag, String> map) {
        ContactAndContactlessEmvVerification contactAndContactlessEmvVerification =
                new ContactAndContactlessEmvVerification();

        VerificationType verificationType = contactAndContactlessEmvVerification.
                getVerificationType(map.get(BaseEmvTag.CardholderVerificationMethodResult));
        if (verificationType != null && verificationType != VerificationType.CVM_FAIL) {
            Config.showSign = verificationType.getSign();
        } else {
            if (map.get(BaseEmvTag.TerminalCapabilities) != null
                            && map.get(BaseEmvTag.TerminalCapabilities).substring(2, 4).equals("08")) {
                Config.showSign = false;
            }
        }
    }

    public void setTransactionData(final TransactionData transactionData) {
        controllerPrototype.setTransactionData(transactionData);
    }

    public void requestTransactionData(final MasterForm context, final String readerId, final long amount) {
        controllerPrototype.requestTransactionData(context, readerId, amount);
    }

    /**
     * Checked in onTransactionTermination and reversal(). onReceiveDeviceInformation resets it to
     * false.
     */
    public void setMakeAutoReversal(boolean makeAutoReversal) {
        this.makeAutoReversal = makeAutoReversal;
    }

    /**
     * A connection abort on GetReader shows an error that only dismisses its progress dialog.
     * Other screens hand the error dialog MasterForm.gotoType as the action.
     */
    @Override
    public void onConnectionProcessAborted() {
        if (context instanceof GetReader) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InternetReader.showBasicError(context, context.getString(R.string.open_device_failed),
                            new Runnable() {
                                @Override
                                public void run() {
                                    ((GetReader) context).pd.dismiss();
                                }
                            });
                }
            });
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InternetReader.showBasicError(context, context.getString(R.string.open_device_failed),
                            MasterForm.gotoType);
                }
            });
        }
    }

    @Override
    public void onAmountConfirmed() {

    }

    @Override
    public void onCancelOperation() {

    }

    /**
     * Acts only after stopConnecting. It restores the flag so later connections proceed, and stops
     * the device to end the current attempt.
     */
    @Override
    public void onConnectionError() {
        if (continueConnecting == false) {
            continueConnecting = true;
            stopDevice();
        }
    }

    /**
     * Runs when the link answers. It marks the reader connected, resets the retry count and
     * watches for ACL disconnects on the application context so the watch outlives screen changes.
     * It then starts the step for the current screen.
     */
    @Override
    public void onPingSuccess() {
        controllerPrototype.dialogView(true);

        AcquiringApplication.readerConnected = true;
        repeatConnect = new AtomicInteger(0);
        setConnected(true);

        // Registering here rather than at connect time means disconnect events are only handled
        // for a link that actually answered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.getApplication().registerReceiver(mBluetoothReceiver, intentFilter);
        bluetoothBroadcastReceiverRegistered.set(true);

        // Setup screens and Return request the KSN at once. Reader does so for purchases after
        // blocking Back, and shows the PAN dialog for refunds. Other Reader operations wait.
        if (context instanceof GetReader || context instanceof RegisterReader) {
            getKsn();
        } else if (context instanceof Reader) {
            if (Reader.type == Reader.TYPE_BUY) {
                ((Reader) context).blockBackButton();
                getKsn();
            } else if (Reader.type == Reader.TYPE_MONEYBACK) {
                panDialog = new RoamPanDialog(context, controllerPrototype);
                panDialog.show();
            }
        } else if (context instanceof Return) {
            getKsn();
        }
    }

    @Override
    public void onPingError() {
        // The first failure retries silently; later ones ask the user
        if (repeatConnect.get() == 0) {
            // First failure: the counter is 0, becomes 1 and initById reconnects. A second failure
            // finds 1, resets it to 0 and shows the repeat dialog, so each retry the user confirms
            // again gets one silent attempt.
            repeatConnect = new AtomicInteger(1);
            initById(Config.readerType);
        } else {
            // Both dialogs offer a repeat that reconnects through initById. Cancel dismisses
            // GetReader's progress dialog, or runs MasterForm.gotoType elsewhere.
            if (context instanceof GetReader) {
                repeatConnect = new AtomicInteger(0);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                        dialog.setMessage(context.getString(R.string.text_listreader_fw_2));
                        dialog.setMessageButton(context.getString(R.string._repeat), context.getString(R.string.cancel));
                        dialog.setButton(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                initById(Config.readerType);
                            }
                        });
                        dialog.setCancelButton(new Runnable() {
                            @Override
                            public void run() {
                                ((GetReader) context).pd.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                repeatConnect = new AtomicInteger(0);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                        dialog.setMessage(context.getString(R.string.text_listreader_fw_2));
                        dialog.setMessageButton(context.getString(R.string._repeat), context.getString(R.string.cancel));
                        dialog.setButton(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                initById(Config.readerType);
                            }
                        });
                        dialog.setCancelButton(MasterForm.gotoType);
                        dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Dismisses and forgets the PAN dialog, so onTransactionTermination no longer treats it as
     * showing.
     */
    public void closeDialog() {
        if (panDialog != null) {
            panDialog.dismiss();
            panDialog = null;
        }
    }

    /**
     * Shown as screen text on Reader and Return only, through setText.
     */
    @Override
    public void onStartConfiguration() {
        setText(context.getString(R.string.text_loading_configuration));
    }
}
