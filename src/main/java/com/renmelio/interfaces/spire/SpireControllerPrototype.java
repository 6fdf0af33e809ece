/*
 * Drives a Spire card terminal through SpireController: connecting over Bluetooth, uploading
 * configuration files to it, then starting a card transaction. getCardData builds a fixed queue of
 * configuration steps, and startNextStepTransaction takes one step at a time, uploading that
 * step's file only when ManagerStateConfiguration reports that its content changed. Each call to
 * fileUploaded or fileUploadAborted advances the queue. A MASTER upload pushes a REBOOT step to
 * the head, and REBOOT or FINISHED reboots the terminal, waits and reconnects on a background
 * thread. An UNKNOWN or empty step starts the transaction, through control initialization or
 * directly depending on the reported firmware version.
 */
package com.renmelio.interfaces.spire;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.data.TransactionData;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.request.GetReaderKeysRequest;
import com.renmelio.acquiring.network.response.GetReaderKeysResponse;
import com.renmelio.acquiring.network.response.callback.handler.GetReaderKeysResponseHandler;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.interfaces.ControllerPrototype;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.interfaces.spire.callbacks.OperationTextable;
import com.renmelio.interfaces.spire.creater.CaKeysCreater;
import com.renmelio.interfaces.spire.creater.IccApplicationIdCreater;
import com.renmelio.interfaces.util.ReplacementTerminalCapabilities;
import com.renmelio.util.AidKeyUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.fenvavo.util.spirelib.SpireController;
import ru.fenvavo.util.spirelib.api.dto.ApplicationAndTransactionData;
import ru.fenvavo.util.spirelib.api.dto.CompleteTransactionData;
import ru.fenvavo.util.spirelib.api.dto.ControlData;
import ru.fenvavo.util.spirelib.api.dto.EnterTransactionModeData;
import ru.fenvavo.util.spirelib.api.dto.GoOnlineData;
import ru.fenvavo.util.spirelib.api.dto.StartTransactionData;
import ru.fenvavo.util.spirelib.api.enums.SpireSwipedTransactionResult;
import ru.fenvavo.util.spirelib.api.enums.SpireTransactionType;
import ru.fenvavo.util.spirelib.data.enums.SpireFileUploadResponseResult;
import ru.fenvavo.util.spirelib.data.etc.DeviceInformationResponseData;
import ru.fenvavo.util.spirelib.enums.SpireProcessType;
import ru.fenvavo.util.spirelib.firmware.Instruction;
import ru.fenvavo.util.spirelib.firmware.cakeys.CakeysInstruction;
import ru.fenvavo.util.spirelib.firmware.data.BaseDto;
import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactLessArrayDto;
import ru.fenvavo.util.spirelib.firmware.icc.IccApplicationInstruction;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;
import ru.fenvavo.utils.network.serialization.SerializationException;

import timber.log.Timber;

public class SpireControllerPrototype extends ControllerPrototype {

    public static final String DEFAULT_TERMINAL_COUNTRY_CODE = "268";

    /**
     * Seconds the watchdog started by connect sleeps before it calls
     * Config.controller.stopConnecting(), unless interruptWaitingThread wakes it first.
     */
    private static final int TIME_TO_WAIT_TO_TERMINAL_TO_CONNECT = 60;

    /**
     * Seconds rebootTimeout sleeps after asking the terminal to reboot, before it calls connect
     * again.
     */
    private static final int TIME_TO_WAIT_TO_TERMINAL_TO_RECONNECT = 40;

    private final SpireController spireController;

    /**
     * The volatile fields below can be written on one thread and read on another without locking.
     */
    private volatile String readerSerialNumber;

    private volatile String pinBlock;

    /**
     * Set by requestOnlinePin, passed to the next sendSwipedTransactionAmount and then reset to
     * false, so it covers one swiped transaction; allowPinByPass below works the same way.
     */
    private volatile boolean requestOnlinePin;

    private volatile boolean allowPinByPass;

    /**
     * Source of the encryption keys for the next transaction; getCardDataTransaction reads the
     * keys and then sets this to null, so each key set is used once.
     */
    private volatile TransactionData transactionData;

    /**
     * Amount recorded by getCardData, later sent in the start-transaction data and used by
     * mutationTerminalCapabilities.
     */
    private long amount;

    /**
     * Watchdog from the latest connect call; a new thread replaces it on every connect.
     */
    private Thread waitingThread;

    /**
     * While this is null, mutationTerminalCapabilities returns null.
     */
    private ContactLessArrayDto contactLessArrayDto;

    /**
     * Obtained in getCardData; decides per configuration name whether file content changed and
     * whether the full update is complete.
     */
    private ManagerStateConfiguration managerStateConfiguration;

    /**
     * Pending configuration steps; null until getCardData builds it, so startNextStepTransaction
     * must not run before getCardData.
     */
    private LinkedList<UploadFirmwareConfig> queueStepsFirmwareConfig = null;

    private boolean dialogView = true;

    private Context context;

    /**
     * Step in progress; UNKNOWN means no configuration is being applied, and isRestart is true
     * only for FINISHED or REBOOT.
     */
    private UploadFirmwareConfig uploadFirmwareConfig = UploadFirmwareConfig.UNKNOWN;

    /**
     * Last reported device information; its version number selects the transaction start path.
     */
    private DeviceInformationResponseData deviceInformationResponseData;

    private OperationTextable operationTextable;

    public SpireControllerPrototype(SpireController spireController, OperationTextable operationTextable) {
        this.spireController = spireController;
        this.operationTextable = operationTextable;
    }

    public void setReaderSerialNumber(String readerSerialNumber) {
        this.readerSerialNumber = readerSerialNumber;
    }

    public String getReaderSerialNumber() {
        return readerSerialNumber;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    public void requestOnlinePin() {

        requestOnlinePin = true;
    }

    public void allowPinByPass() {

        allowPinByPass = true;
    }

    /**
     * Wakes the connect watchdog early; its InterruptedException is swallowed, so the thread ends
     * without calling stopConnecting.
     */
    public void interruptWaitingThread() {

        if (waitingThread != null && !waitingThread.isInterrupted()) {

            waitingThread.interrupt();
        }
    }

    /**
     * Standby here means leaving transaction mode on the terminal.
     */
    public void enterStandbyMode() {

        spireController.quitTransactionMode();
    }

    public UploadFirmwareConfig getUploadFirmwareConfig() {
        return uploadFirmwareConfig;
    }

    public void setUploadFirmwareConfig(UploadFirmwareConfig uploadFirmwareConfig) {
        this.uploadFirmwareConfig = uploadFirmwareConfig;
    }

    @Override
    protected void getCardData(int interactionType, long amount) {

        // Stored before the queue runs, because the transaction that finally starts reads this
        // field.
        this.amount = amount;


        queueStepsFirmwareConfig = new LinkedList<UploadFirmwareConfig>() {};
        Reader reader = getCurrentReader();

        String readerNumber = reader.getReaderNumber();
        // init is keyed by the current reader's number and must run before getInstance on the next
        // line.
        ManagerStateConfiguration.init(context, readerNumber);

        managerStateConfiguration = ManagerStateConfiguration.getInstance();

        // Steps run in this order; FINISHED is last, so the transaction starts only after all file
        // steps are handled and, on a full update, the terminal has rebooted.
        queueStepsFirmwareConfig.add(UploadFirmwareConfig.MASTER);
        queueStepsFirmwareConfig.add(UploadFirmwareConfig.CURRENCY);
        queueStepsFirmwareConfig.add(UploadFirmwareConfig.SECURITYMODE);
        queueStepsFirmwareConfig.add(UploadFirmwareConfig.TERMINAL);
        queueStepsFirmwareConfig.add(UploadFirmwareConfig.ICCAPP);
        queueStepsFirmwareConfig.add(UploadFirmwareConfig.CAKEYS);
        queueStepsFirmwareConfig.add(UploadFirmwareConfig.CONTACTLESS);
        queueStepsFirmwareConfig.add(UploadFirmwareConfig.BOOT);
        queueStepsFirmwareConfig.add(UploadFirmwareConfig.FINISHED);

        startNextStepTransaction();
    }

    public void getCardDataTransaction() {
        Config.showSign = true;
        // Missing transaction data or a missing key gives an empty string, which formatKey returns
        // unchanged.
        String pinEncryptionKey = transactionData == null || transactionData.getPinEncryptionKey() == null ? "" : transactionData.getPinEncryptionKey();
        String dataEncryptionKey = transactionData == null || transactionData.getDataEncryptionKey() == null ? "" : transactionData.getDataEncryptionKey();
        String macGenerationKey = transactionData == null || transactionData.getMacGenerationKey() == null ? "" : transactionData.getMacGenerationKey();

        // Cleared here so the same keys are not sent to a later transaction.
        transactionData = null;

        String pinKeyFormatted = formatKey(pinEncryptionKey);
        String dataKeyFormatted = formatKey(dataEncryptionKey);
        String macKeyFormatted = formatKey(macGenerationKey);

        Reader reader = getCurrentReader();

        // Interaction type resets to UNKNOWN before each new transaction.
        setInteractionType(CardInteractionType.UNKNOWN);

        // Currency and fallback country codes are sent without their first character via
        // substring(1); the reader's country code wins when non-null. The fixed terminal
        // capabilities are a default that payment and refund may override below.
        EnterTransactionModeData.Builder enterTransactionModeDataBuilder = new EnterTransactionModeData.Builder(readerSerialNumber)
                .terminalCurrencyCode(Config.currency.getCode().substring(1))
                .terminalCurrencyExponent(Config.currency.getExponent().toString())
                .terminalCountryCode(reader.getCountryCode() != null ? reader.getCountryCode() : Config.countryCode.substring(1))
                .encryptedPinKey(pinKeyFormatted)
                .encryptedDataKey(dataKeyFormatted)
                .encryptedMacKey(macKeyFormatted)
                .terminalCapabilities("E0C0F8");

        Config.showSign = true;

        SpireTransactionType spireTransactionType;

        // Config.type_operation 0 is payment, 1 reversal, 2 refund; any other value gives UNKNOWN.
        // Reversal always keeps the default capabilities.
        switch (Config.type_operation) {
            case 0:

                spireTransactionType = SpireTransactionType.PAYMENT;

                // The reader's value replaces the default only when it is non-null and non-empty;
                // the refund case checks its own field the same way.
                if (reader != null && reader.getTerminalCapabilities() != null && !reader.getTerminalCapabilities().equals("")) {
                    enterTransactionModeDataBuilder.terminalCapabilities(reader.getTerminalCapabilities());
                }
                break;

            case 1:

                spireTransactionType = SpireTransactionType.REVERSAL;

                break;

            case 2:

                spireTransactionType = SpireTransactionType.REFUND;

                if (reader != null && reader.getTerminalCapabilitiesForRefund() != null && !reader.getTerminalCapabilitiesForRefund().equals("")) {
                    enterTransactionModeDataBuilder.terminalCapabilities(reader.getTerminalCapabilitiesForRefund());
                }
                break;

            default:
                spireTransactionType = SpireTransactionType.UNKNOWN;
                break;
        }

        // Stamped with the current time and the amount recorded by getCardData, then sent with the
        // enter-mode data in one startTransaction call.
        StartTransactionData startTransactionData = new StartTransactionData.Builder(SpireProcessType.CONTACTLESS_FAIL_FORWARD_TO_ICC_OR_SWIPED)
                .transactionDate(new Date(System.currentTimeMillis()))
                .transactionType(spireTransactionType)
                .amount(amount)
                .entryModeCode("02")
                .build();

        spireController.startTransaction(enterTransactionModeDataBuilder.build(), startTransactionData);
    }

    /**
     * Control initialization is used only when device information is known and its version passes
     * the minimum check; with no device information yet, the transaction starts directly.
     */
    private void selectStartTransactionStrategy() {
        if (deviceInformationResponseData != null) {
            if (new CompareToStringCheckerSpireFirmware().checkCurrentValueAboveMinValue(deviceInformationResponseData.getVersionNumber())) {
                getControlInitialization();
            } else {
                getCardDataTransaction();
            }
        } else {
            getCardDataTransaction();
        }
    }

    public void getControlInitialization() {
        // Sends a ControlData built with only the builder's defaults.
        spireController.getControlInitialization(new ControlData.Builder().build());
    }

    // A 32-character key is extended by repeating its first 16 characters
    private String formatKey(String encryptionKey) {

        String result = encryptionKey;

        // Example: a 32-character key becomes 32 + 16 = 48 characters; null or any other length,
        // including the empty string, is returned unchanged.
        if (encryptionKey != null && encryptionKey.length() == 32) {

            result = encryptionKey + encryptionKey.substring(0, 16);

        }

        return result;
    }

    @Override
    protected void getKsn() {
        // The KSN is obtained through the terminal's information request.
        spireController.getInformation();
    }

    @Override
    protected void stopDevice() {
        // The global flag is cleared first so the next startDevice reconnects instead of only
        // requesting information.
        AcquiringApplication.readerConnected = false;
        spireController.disconnect();
    }

    @Override
    protected void startDevice() {
        // Resetting to UNKNOWN makes isRestart false for the new session.
        uploadFirmwareConfig = UploadFirmwareConfig.UNKNOWN;
        if (!AcquiringApplication.readerConnected) {

            connect();

        } else {

            getKsn();

        }
    }

    public void connect() {

        BluetoothDevice device = getBlueToothDevice();

        // With no Bluetooth device, nothing is started and no watchdog runs.
        if (device == null) return;

        // Started before the connect call, so stopConnecting fires 60 seconds later unless
        // interruptWaitingThread runs first; the field holds only the latest watchdog.
        waitingThread = new Thread() {

            @Override
            public void run() {

                try {

                    TimeUnit.SECONDS.sleep(TIME_TO_WAIT_TO_TERMINAL_TO_CONNECT);

                    Config.controller.stopConnecting();

                } catch (InterruptedException e) {

                }
            }
        };

        waitingThread.start();

        spireController.connect(device);
    }

    @Override
    protected void setContext(Activity activity) {
        context = activity;
    }

    @Override
    protected void setKsn(byte[] bytes, byte[] address, byte[] ksn) {
    }

    @Override
    protected void setIsAlive(boolean isAlive) {
    }

    /**
     * The PAN goes into the map under "CardNumber". A cancel-type Reader activity gets it at once;
     * a moneyback-type one gets it only when an internet connection is present, otherwise a
     * network error is shown; any other activity or type gets nothing.
     */
    public void panDiscovered(String pan, Activity activity) {

        HashMap<String, String> data = new HashMap<>();

        data.put("CardNumber", pan);

        if (activity instanceof com.renmelio.acquiring.activity.Reader && com.renmelio.acquiring.activity.Reader.type == com.renmelio.acquiring.activity.Reader.TYPE_CANCEL) {

            com.renmelio.acquiring.activity.Reader readerActivity = (com.renmelio.acquiring.activity.Reader) activity;

            readerActivity.sendData(data);

        } else if (activity instanceof com.renmelio.acquiring.activity.Reader && com.renmelio.acquiring.activity.Reader.type == com.renmelio.acquiring.activity.Reader.TYPE_MONEYBACK) {

            if (InternetReader.checkConnection(activity)) {

                com.renmelio.acquiring.activity.Reader readerActivity = (com.renmelio.acquiring.activity.Reader) activity;
                readerActivity.addText(activity.getString(R.string.emv_online_auth));
                readerActivity.sendData(data);

            } else {

                InternetReader.showNetworkError(activity);

            }
        }

    }

    public void sendSwipedTransactionAmount() {

        // Both flags are reset after sending, so each applies to exactly one swiped transaction.
        spireController.sendSwipedTransactionAmount(requestOnlinePin, allowPinByPass);

        requestOnlinePin = false;
        allowPinByPass = false;
    }

    public void completeSwipedTransaction(SpireSwipedTransactionResult spireSwipedTransactionResult) {

        spireController.completeSwipedTransaction(spireSwipedTransactionResult);
    }

    public void sendTerminalIccTransactionConfiguration(ApplicationAndTransactionData applicationAndTransactionData) {

        spireController.sendGetTransactionAndApplicationDataResponse(applicationAndTransactionData);
    }

    public void sendOnlineResult(GoOnlineData goOnlineData) {

        spireController.goOnlineInIccTransaction(goOnlineData);
    }

    public void completeTransaction(CompleteTransactionData completeTransactionData) {

        spireController.completeTransaction(completeTransactionData);
    }

    public boolean isConnected() {
        return spireController.isConnected();
    }

    @Override
    public void setTransactionData(TransactionData transactionData) {

        this.transactionData = transactionData;
    }

    @Override
    public void requestTransactionData(MasterForm masterForm, String readerSerial, long transactionId) {

        // Keys are requested with the current login and session; the response goes to
        // GetReaderKeysResponseHandler with the transaction id, and a serialization failure is
        // only printed.
        GetReaderKeysRequest request = new GetReaderKeysRequest(Login.OpLogin, Login.Session, readerSerial);

        try {

            masterForm.executePostRequest(request, GetReaderKeysResponse.class, new GetReaderKeysResponseHandler(masterForm, masterForm.pd, transactionId), null);

        } catch (SerializationException e) {

            e.printStackTrace();
        }

    }

    /**
     * Linear search for the first reader whose name equals Config.readerNumber; returns null when
     * the list or the number is null or nothing matches.
     */
    public Reader getCurrentReader() {

        Reader current = null;

        if (Config.readers != null && Config.readerNumber != null) {

            for (int i = 0; i < Config.readers.size(); i++) {

                if (Config.readers.get(i).getReaderName().equals(Config.readerNumber)) {

                    current = Config.readers.get(i);

                    break;

                }

            }

        }

        return current;
    }

    @Override
    protected void readAgain() {

    }

    @Override
    protected void getVersion() {

    }

    @Override
    public void setCallback(ResponseController callback) {


    }

    public void fileUploaded() {
        // After the contactless file uploads, the reconciliation is recorded under reader number
        // plus serial with "SubmitPublicKey" before the queue advances.
        if (uploadFirmwareConfig == UploadFirmwareConfig.CONTACTLESS) {
            AidKeyUtil.ReconciliationKeyAid(Config.readerNumber + readerSerialNumber, context, "SubmitPublicKey");
        }
        startNextStepTransaction();
    }

    @Override
    public void disableContactLess() {

    }

    public void fileUploadAborted(SpireFileUploadResponseResult responseResult) {
        // The upload result is ignored, so a failed upload still lets the remaining steps and the
        // transaction proceed.
        startNextStepTransaction();
    }

    public void startNextStepTransaction() {
        // poll returns null once the queue is empty, which is handled like UNKNOWN below.
        uploadFirmwareConfig = queueStepsFirmwareConfig.poll();

        // Example: when the queue reaches FINISHED without a full update, the step becomes
        // UNKNOWN, so the transaction starts with no reboot.
        if (uploadFirmwareConfig == UploadFirmwareConfig.FINISHED && managerStateConfiguration.isFullUpdated() == false) {
            uploadFirmwareConfig = UploadFirmwareConfig.UNKNOWN;
        }

        if (uploadFirmwareConfig == UploadFirmwareConfig.REBOOT) {
            rebootTimeout();
        } else if (uploadFirmwareConfig == UploadFirmwareConfig.FINISHED) {
            rebootTimeout();
        } else if (uploadFirmwareConfig == UploadFirmwareConfig.UNKNOWN || uploadFirmwareConfig == null) {
            operationTextable.onStartTransaction();
            selectStartTransactionStrategy();
        } else {
            // Any other step is a configuration upload.
            operationTextable.onStartConfiguration();
            Reader reader = getCurrentReader();

            Instruction instruction = null;

            BaseDto baseDto = null;

            // ICCAPP builds from the reader's application ids; CAKEYS builds from its public keys
            // only when AidKeyUtil returns true for "InitPublicKey"; every other step leaves
            // instruction null.
            switch (uploadFirmwareConfig) {
                case ICCAPP: {
                    instruction = new IccApplicationInstruction();
                    baseDto = IccApplicationIdCreater.create(reader.getAppIds());
                }
                break;
                case CAKEYS: {
                    instruction = new CakeysInstruction();
                    baseDto = null;
                    if (AidKeyUtil.ReconciliationKeyAid(Config.readerNumber + readerSerialNumber, context, "InitPublicKey")) {
                        baseDto = CaKeysCreater.create(reader.getPublicKeys());
                    }

                    break;
                }
            }

            byte[] arrays = null;

            // A step with no instruction, or one the validator marks as standard, uses the bundled
            // raw file named by its configuration name.
            if (instruction == null || DefaultConfigurationValidator.isStandartConfiguration(uploadFirmwareConfig)) {
                arrays = getFileConfiguration(uploadFirmwareConfig);
            } else {
                arrays = instruction.create(baseDto);
            }

            // Unchanged content is skipped by calling this method again at once, so a run of
            // unchanged steps recurses until a step uploads or the queue ends.
            if (managerStateConfiguration.isUpdate(arrays, uploadFirmwareConfig.getConfigurationName())) {
                Log.d("HASH_EXAMPLE", "instruction.getName() = " + arrays.hashCode());
                Timber.d(new String(arrays));

                // Must run before the upload: after a MASTER upload the queue becomes REBOOT,
                // CURRENCY, SECURITYMODE and so on, so the reboot comes next.
                addRebootCommndInFirst();

                // The target file name is the library-specific configuration name prefixed with
                // "f:\\".
                spireController.uploadFile(arrays, "f:\\" + uploadFirmwareConfig.getConfigurationNameForSpireLibrary());
            } else {
                startNextStepTransaction();
            }
        }
    }

    private byte[] getFileConfiguration(UploadFirmwareConfig uploadFirmwareConfig) {
        // Needs context from setContext; loads the raw content named by the step's configuration
        // name.
        return new RawContentLoader(context, uploadFirmwareConfig.getConfigurationName()).loadContent();
    }

    @Override
    public boolean isRestart() {
        // True while the terminal is rebooting for configuration.
        return uploadFirmwareConfig == UploadFirmwareConfig.FINISHED || uploadFirmwareConfig == UploadFirmwareConfig.REBOOT;
    }

    public String mutationTerminalCapabilities(Map<BaseEmvTag, String> emv, CardInteractionType interactionType) {
        String tc = null;
        if (contactLessArrayDto != null) {
            TypeTransaction accounttype = TypeTransaction.DEFAULT;
            if (Config.type_operation == com.renmelio.acquiring.activity.Reader.TYPE_BUY) {
                accounttype = TypeTransaction.PAYMENT;
            }
            ReplacementTerminalCapabilities replacementTerminalCapabilities = new ReplacementTerminalCapabilities();
            tc = replacementTerminalCapabilities.replaceTc(contactLessArrayDto, emv.get(BaseEmvTag.TerminalApplicationIdentifier), interactionType,
                    amount, emv.get(BaseEmvTag.TerminalCapabilities));
        }
        return tc;
    }

    /**
     * Only a MASTER step adds the reboot.
     */
    private void addRebootCommndInFirst() {
        if (uploadFirmwareConfig == UploadFirmwareConfig.MASTER) {
            queueStepsFirmwareConfig.addFirst(UploadFirmwareConfig.REBOOT);
        }
    }

    private void saveDefaultConfiguration() {
        if (managerStateConfiguration != null) {
            managerStateConfiguration.saveStandartConfiguration();
        }
    }

    /**
     * Runs off the caller's thread: reboot, sleep 40 seconds, then connect, which starts a new
     * 60-second watchdog. An interrupt only shortens the wait, and the queue keeps its remaining
     * steps across the reconnect.
     */
    private void rebootTimeout() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                spireController.rebootTerminal();
                try {
                    TimeUnit.SECONDS.sleep(TIME_TO_WAIT_TO_TERMINAL_TO_RECONNECT);
                } catch (InterruptedException e) {

                }
                Log.d("rebootTimeout", "instruction.TIME_TO_WAIT_TO_TERMINAL_TO_RECONNECT = " + TIME_TO_WAIT_TO_TERMINAL_TO_RECONNECT);
                connect();
            }
        }).start();
    }

    @Override
    public void dialogView(boolean dialogView) {
        this.dialogView = dialogView;
    }

    @Override
    public boolean isShowDialodDisconnected() {
        return dialogView;
    }

    /**
     * Consulted at the next selectStartTransactionStrategy call to pick the start path.
     */
    public void setDeviceInformationResponseData(DeviceInformationResponseData deviceInformationResponseData) {
        this.deviceInformationResponseData = deviceInformationResponseData;
    }
}
