package com.renmelio.interfaces;

import android.app.Activity;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.firmware.ReaderFirmWareCallback;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.reader.StartAidErrorDialog;
import com.renmelio.interfaces.roam.StateGenAc2;
import com.renmelio.interfaces.util.UtilVersion;
import com.renmelio.util.PinByPass;
import com.renmelio.util.Util;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import java.util.Set;

public class ControllerEmvRoam750 extends ControllerPrototype {



    Set<ApplicationIdentifier> aidsSet;
    Set<ApplicationIdentifier> contactlessAIDSet;


    public DeviceManager mRP350xReader = null;
    public DeviceResponseHandler mRP350xReaderResponseHandler = null;


    UtilVersion utilVersion;

    private Activity context;

    private boolean isAlive = true;
    private boolean pinIsSkipped = false;


    private boolean flagTrans = false;
    private boolean flagContactAidSet = false;
    private boolean flagContactLessAidSet = false;
    public static boolean isDiscovered;
    private PinByPass pinByPassUtil = null;
    private ReaderFirmWareCallback readerFirmWareCallback = null;
    private int repeatTransaction = 0;
    private boolean dialogView = true;
    private StateGenAc2 isGenAc2 = StateGenAc2.UNKNOWN;

    /**
     * Maps reader progress events onto the hosting activity; only a Reader activity gets connect
     * or disconnect callbacks, other contexts just see the status text.
     */
    public class RP350xReaderResponseHandler implements DeviceResponseHandler {
        @Override
        public void onProgress(ProgressMessage message, String additionalMessage) {
            if (message != null) {
                switch (message) {
                    case PleaseInsertCard:
                        if(context  instanceof Reader ){
                            // The Reader callbacks are posted through runOnUiThread, so they run
                            // on the activity's main thread.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Reader) context).onDeviceConnected();
                                }
                            });
                        }
                        addText(context.getString(R.string.swipe_card_or_put_emv));
                        break;
                    case CardInserted:
                        if(context  instanceof Reader ){
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Reader) context).onDeviceDisconnected();
                                }
                            });
                        }
                        break;
                    case CardHolderPressedCancelKey:
                        // card holder refused to enter PIN
                        pinIsSkipped = true;
                        break;
                    // A new PinByPass is created at every first PIN prompt, so nothing carries
                    // over from an earlier prompt.
                    case FirstPinEntryPrompt:
                        pinByPassUtil = new PinByPass();
                        pinByPassUtil.managerPinByPass(0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Connection lifecycle of the reader. Firmware installation, when active, takes over every
     * event here before the normal transaction flow.
     */
    private class RP350xReaderStatusHandler implements DeviceStatusHandler {
        @Override
        public void onConnected() {
            // Debug logging follows the isPublish flag, set again on every connection.
            if (BaseAppUtils.getBoolValue("isPublish")) {
                RoamReaderUnifiedAPI.enableDebugLogging(false);
            } else {
                RoamReaderUnifiedAPI.enableDebugLogging(true);
            }
            // Per-connection state is reset before anything can return early.
            isGenAc2 = StateGenAc2.UNKNOWN;
            dialogView = true;
            // When the AID check dialog starts, this connection goes no further, and isDiscovered
            // is left unchanged.
            if (new StartAidErrorDialog(context).start(flagContactAidSet,
                    flagContactLessAidSet,aidsSet,contactlessAIDSet)) return;
            if (readerFirmWareCallback != null && readerFirmWareCallback.getInstallFirmWare()) {
                isDiscovered = true;
                initFirmWareCommandStack();
                readerFirmWareCallback.onConnectedReader();
            } else {
                isDiscovered = true;

                addText(context.getString(R.string.init));
                utilVersion = new UtilVersion();
                if (mRP350xReader != null) {

                    isAlive = true;
                    repeatTransaction = 0;


                    // Reader and Return both start a transaction with flagTrans set. GetReader and
                    // RegisterReader only load keys or AIDs and read the version. Any other
                    // activity does nothing after the init text.
                    if (context instanceof Reader) {
                        flagTrans = true;
                        startEMVTransaction();

                    } else if (context instanceof Return) {
                        flagTrans = true;
                        startEMVTransaction();
                    } else if (context instanceof GetReader || context instanceof RegisterReader) {
                        flagTrans = false;
                        startOrNotPkAndAid(flagTrans);
                        addText(context.getString(R.string.get_params));
                        executeCommand(Command.ReadVersion, mRP350xReaderResponseHandler);
                    }
                }
            }

        }

        @Override
        public void onDisconnected() {
            // Marked dead first, so later steps see the reader as gone whichever branch runs.
            setIsAlive(false);
            if (readerFirmWareCallback != null && readerFirmWareCallback.getInstallFirmWare()) {
                isDiscovered = true;

                // The saved device is cleared and written to transactions.dat so it is not reused.
                AcquiringApplication.model.savedRP750Device = null;
                Util.writeObjectToFile(context, AcquiringApplication.model, "transactions.dat");

                if (mRP350xReader != null) {
                    mRP350xReader.release();
                }
                readerFirmWareCallback.onErrorReader();
            } else if (!context.isFinishing() && dialogView) {
                closeMainDialogText();
                BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                dialog.setMessage(context.getString(R.string.open_device_failed));
                dialog.setMessageButton(context.getString(R.string._repeat), context.getString(R.string._complete));
                dialog.setCancelButton(new Runnable() {
                    @Override
                    public void run() {
                        AcquiringApplication.model.savedRP750Device = null;
                        Util.writeObjectToFile(context, AcquiringApplication.model, "transactions.dat");
                        // GetReader only drops its progress dialog and stays open. Other
                        // activities release the reader and finish with result 105.
                        if (context instanceof GetReader) {
                            ((GetReader) context).pd.dismiss();
                        } else {
                            if (mRP350xReader != null) {
                                mRP350xReader.release();
                            }
                            context.setResult(105);
                            context.finish();
                        }
                    }
                });
                dialog.setButton(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Retry reinitialises through the global controller rather than this
                        // instance.
                        Config.controller.init();
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onError(String error) {
            // During firmware installation errors go to the firmware callback instead of the
            // status text.
            if (readerFirmWareCallback != null && readerFirmWareCallback.getInstallFirmWare()) {
                readerFirmWareCallback.onErrorReader();
            } else {
                addText(context.getString(R.string.insert_reader));
            }
        }
    }


}
