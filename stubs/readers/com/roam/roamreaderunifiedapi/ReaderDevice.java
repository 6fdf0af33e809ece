// Stand-in for the card reader itself (RP350x / RP750x families) behind the SDK interfaces. It connects over the
// audio jack (a plugged headset) or over Bluetooth (an activated Bluetooth device with the adapter on), keeps the
// configuration it is sent (AIDs, CA public keys, DOL lists, options), and for a transaction reads the card given by
// the run through stub.card.CardSource. With no card it answers as the reader does when none comes: a timeout after
// the command timeout. It holds no keys, so "encrypted" track data is the track's own bytes in hex.
// A firmware update keeps the bytes of the file it is sent as the reader's firmware.
// Every command is answered once, on the main thread, in the order the commands were sent.
package com.roam.roamreaderunifiedapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.CardType;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.LanguageCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;
import com.roam.roamreaderunifiedapi.constants.ResponseType;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.Device;
import com.roam.roamreaderunifiedapi.data.PublicKey;
import com.roam.roamreaderunifiedapi.data.ReaderVersionInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stub.card.CardSource;

/**
 * One object answers as device manager, configuration, transaction, keypad and display, and its
 * getters return itself. Beep, display, power-time, user-interface and contactless-option commands
 * change no state and only answer success, so they have no effect on any later answer.
 */
final class ReaderDevice implements DeviceManager, ConfigurationManager, TransactionManager, KeypadControl,
        DisplayControl {

    private static final int DEFAULT_COMMAND_TIMEOUT_SECONDS = 60;

    private final DeviceType deviceType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object token = new Object();
    private final SecureRandom random = new SecureRandom();

    private final Set<ApplicationIdentifier> aids = new LinkedHashSet<>();
    private final Set<ApplicationIdentifier> contactlessAids = new LinkedHashSet<>();
    private final Map<String, PublicKey> publicKeys = new LinkedHashMap<>();
    private final Map<Command, List<Parameter>> dataObjectLists = new EnumMap<>(Command.class);
    private final List<String> rawCommands = new ArrayList<>();
    private volatile int commandTimeoutSeconds = DEFAULT_COMMAND_TIMEOUT_SECONDS;
    private boolean contactlessEnabled = true;
    private byte[] firmware;
    private volatile Device activeDevice;
    private volatile boolean ready;
    private DeviceStatusHandler statusHandler;

    private final Map<Parameter, Object> terminalData = new EnumMap<>(Parameter.class);
    private CardSource.Card card;
    private String selectedAid;
    private String selectedLabel;
    private String unpredictableNumber;
    private Runnable pendingTimeout;
    private DeviceResponseHandler pendingSwipe;

    ReaderDevice(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    // ---- DeviceManager

    @Override
    public boolean initialize(final Context context, final DeviceStatusHandler statusHandler) {
        final Device device = activeDevice;
        post(() -> {
            this.statusHandler = statusHandler;
            String failure = device != null && device.getConnectionType() == CommunicationType.Bluetooth
                    ? bluetoothFailure() : audioJackFailure(context);
            if (failure != null) {
                ready = false;
                statusHandler.onError(failure);
            } else {
                ready = true;
                statusHandler.onConnected();
            }
        });
        return true;
    }

    private static String bluetoothFailure() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? null : "Bluetooth is off";
    }

    @SuppressWarnings("deprecation")
    private static String audioJackFailure(Context context) {
        AudioManager audioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn() ? null : "No reader on the audio jack";
    }

    @Override
    public boolean release() {
        ready = false;
        statusHandler = null;
        handler.removeCallbacksAndMessages(token);
        endTransaction();
        return true;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public ConfigurationManager getConfigurationManager() {
        return this;
    }

    @Override
    public TransactionManager getTransactionManager() {
        return this;
    }

    @Override
    public void searchDevices(final Context context, final SearchListener listener) {
        post(() -> {
            if (audioJackFailure(context) == null) {
                listener.onDeviceDiscovered(new Device(deviceType.name(), null, CommunicationType.AudioJack, deviceType));
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                try {
                    for (BluetoothDevice bonded : adapter.getBondedDevices()) {
                        if (bonded.getName() != null) {
                            listener.onDeviceDiscovered(new Device(bonded.getName(), bonded.getAddress(),
                                    CommunicationType.Bluetooth, deviceType));
                        }
                    }
                } catch (SecurityException e) {
                    // no Bluetooth permission: only the audio jack is searched
                }
            }
            listener.onDiscoveryComplete();
        });
    }

    @Override
    public void enableFirmwareUpdateMode(DeviceResponseHandler handler) {
        // No update mode is entered here: the call only answers success, and updateFirmware later
        // reads the file whether or not this was called.
        command(Command.EnableFirmwareUpdateMode, handler, () -> success(Command.EnableFirmwareUpdateMode));
    }

    @Override
    public void updateFirmware(final String firmwareFilePath, DeviceResponseHandler handler) {
        command(Command.UpdateFirmware, handler, () -> {
            try {
                firmware = Files.readAllBytes(new File(firmwareFilePath).toPath());
            } catch (IOException | RuntimeException e) {
                return error(Command.UpdateFirmware, ErrorCode.InvalidCommandResponse, "firmware file not found");
            }
            return success(Command.UpdateFirmware);
        });
    }

    // ---- ConfigurationManager

    @Override
    public boolean activateDevice(Device device) {
        activeDevice = device;
        return device != null;
    }

    @Override
    public void retrieveKSN(DeviceResponseHandler handler) {
        command(Command.RetrieveKSN, handler, () -> {
            String ksn = CardSource.reader("ksn");
            if (ksn == null) {
                return error(Command.RetrieveKSN, ErrorCode.MasterOrSessionKeyNotFound, "no key loaded");
            }
            Map<Parameter, Object> response = success(Command.RetrieveKSN);
            response.put(Parameter.KSN, ksn);
            return response;
        });
    }

    @Override
    public void setCommandTimeout(int seconds) {
        commandTimeoutSeconds = seconds;
    }

    @Override
    public void submitPublicKey(final PublicKey key, DeviceResponseHandler handler) {
        command(Command.SubmitPublicKey, handler, () -> {
            if (key == null || !isHex(key.getRID(), 10) || !isHex(key.getCAPublicKeyIndex(), 2)
                    || !isHex(key.getModulusOfPublicKey(), -1) || !isHex(key.getExponentOfPublicKey(), -1)) {
                return error(Command.SubmitPublicKey, ErrorCode.RSAKeyNotFound, "invalid key");
            }
            publicKeys.put(key.getRID() + key.getCAPublicKeyIndex(), key);
            return success(Command.SubmitPublicKey);
        });
    }

    @Override
    public void readVersion(DeviceResponseHandler handler) {
        command(Command.ReadVersion, handler, () -> {
            Map<Parameter, Object> response = success(Command.ReadVersion);
            Device device = activeDevice;
            response.put(Parameter.ReaderVersionInfo, new ReaderVersionInfo(CardSource.reader("hardwareType"),
                    CardSource.reader("keyVersion"), CardSource.reader("pedVersion"),
                    CardSource.reader("fontFileVersion"), CardSource.reader("serial"),
                    device == null ? null : device.getAddress()));
            return response;
        });
    }

    @Override
    public void clearAIDSList(DeviceResponseHandler handler) {
        command(Command.ClearAIDsList, handler, () -> {
            aids.clear();
            contactlessAids.clear();
            return success(Command.ClearAIDsList);
        });
    }

    @Override
    public void submitAIDList(final Set<ApplicationIdentifier> list, DeviceResponseHandler handler) {
        command(Command.SubmitAIDsList, handler, () -> storeAids(Command.SubmitAIDsList, aids, list));
    }

    @Override
    public void submitContactlessAIDList(final Set<ApplicationIdentifier> list, DeviceResponseHandler handler) {
        command(Command.SubmitContactlessAIDsList, handler,
                () -> storeAids(Command.SubmitContactlessAIDsList, contactlessAids, list));
    }

    private Map<Parameter, Object> storeAids(Command command, Set<ApplicationIdentifier> target,
                                             Set<ApplicationIdentifier> list) {
        if (list == null) {
            return error(command, ErrorCode.InvalidCommandResponse, "no AID list");
        }
        for (ApplicationIdentifier aid : list) {
            if (aid == null || !isHex(aid.getAID(), -1)) {
                return error(command, ErrorCode.InvalidCommandResponse, "invalid AID");
            }
        }
        target.clear();
        target.addAll(list);
        return success(command);
    }

    @Override
    public void clearPublicKeys(DeviceResponseHandler handler) {
        command(Command.ClearPublicKeys, handler, () -> {
            publicKeys.clear();
            return success(Command.ClearPublicKeys);
        });
    }

    @Override
    public void sendRawcommand(final String hex, DeviceResponseHandler handler) {
        command(Command.RawCommand, handler, () -> {
            if (!isHex(hex, -1)) {
                return error(Command.RawCommand, ErrorCode.InvalidCommandResponse, "not a hex command");
            }
            Map<Parameter, Object> response = success(Command.RawCommand);
            if (hex.toUpperCase(Locale.ROOT).startsWith("FF84")) {
                // read the encrypted card data of the transaction: KSN (ASCII) then tag DF8223 with the track
                String ksn = CardSource.reader("ksn");
                String track = track2Equivalent();
                if (ksn == null || track == null) {
                    return error(Command.RawCommand, ErrorCode.CommandNotValidAtThisPointE2E, "no card data");
                }
                response.put(Parameter.RawResponse, "0200" + asciiHex(ksn) + "DF8223" + length(track) + track);
            } else {
                // Any raw command other than one starting with FF84 is only recorded and answered
                // with 9000; nothing is executed, while a real reader runs the command it is sent.
                rawCommands.add(hex);
                response.put(Parameter.RawResponse, "9000");
            }
            return response;
        });
    }

    @Override
    public void generateBeep(DeviceResponseHandler handler) {
        // Nothing sounds: the call only answers success, unlike the real reader, which beeps.
        command(Command.GenerateBeep, handler, () -> success(Command.GenerateBeep));
    }

    @Override
    public void setAmountDOL(List<Parameter> tags, DeviceResponseHandler handler) {
        storeList(Command.ConfigureAmountDOLData, tags, handler);
    }

    @Override
    public void setOnlineDOL(List<Parameter> tags, DeviceResponseHandler handler) {
        storeList(Command.ConfigureOnlineDOLData, tags, handler);
    }

    @Override
    public void setResponseDOL(List<Parameter> tags, DeviceResponseHandler handler) {
        storeList(Command.ConfigureResponseDOLData, tags, handler);
    }

    @Override
    public void setContactlessOnlineDOL(List<Parameter> tags, DeviceResponseHandler handler) {
        storeList(Command.ConfigureContactlessOnlineDOLData, tags, handler);
    }

    @Override
    public void setContactlessResponseDOL(List<Parameter> tags, DeviceResponseHandler handler) {
        storeList(Command.ConfigureContactlessResponseDOLData, tags, handler);
    }

    private void storeList(final Command command, final List<Parameter> tags, DeviceResponseHandler handler) {
        final List<Parameter> copy = tags == null ? new ArrayList<Parameter>() : new ArrayList<>(tags);
        command(command, handler, () -> {
            dataObjectLists.put(command, copy);
            return success(command);
        });
    }

    @Override
    public KeypadControl getKeypadControl() {
        return this;
    }

    @Override
    public DisplayControl getDisplayControl() {
        return this;
    }

    @Override
    public void setUserInterfaceOptions(int timeoutSeconds, LanguageCode language, byte firstOption,
                                        byte secondOption, DeviceResponseHandler handler) {
        // The timeout, language and both option bytes are ignored and not stored, so later prompts
        // are not changed by them as they would be on the real reader.
        command(Command.ConfigureUserInterfaceOptions, handler, () -> success(Command.ConfigureUserInterfaceOptions));
    }

    @Override
    public void getDeviceCapabilities(DeviceResponseHandler handler) {
        command(Command.ReadCapabilities, handler, () -> {
            Map<Parameter, Object> response = success(Command.ReadCapabilities);
            String serial = CardSource.reader("serial");
            if (serial != null) {
                response.put(Parameter.InterfaceDeviceSerialNumber, serial);
            }
            return response;
        });
    }

    @Override
    public void enableContactless(DeviceResponseHandler handler) {
        command(Command.EnableContactless, handler, () -> {
            contactlessEnabled = true;
            return success(Command.EnableContactless);
        });
    }

    @Override
    public void disableContactless(DeviceResponseHandler handler) {
        command(Command.DisableContactless, handler, () -> {
            contactlessEnabled = false;
            return success(Command.DisableContactless);
        });
    }

    @Override
    public void setShutDownModeTime(int value, DeviceResponseHandler handler) {
        // The value is ignored: the reader's shutdown timer is not changed, and only success is
        // answered.
        command(Command.ShutDownModeTime, handler, () -> success(Command.ShutDownModeTime));
    }

    @Override
    public void setEnergySaverModeTime(int value, DeviceResponseHandler handler) {
        // The value is ignored: the energy-saver timer is not changed, and only success is
        // answered.
        command(Command.EnergySaverModeTime, handler, () -> success(Command.EnergySaverModeTime));
    }

    @Override
    public void configureContactlessTransactionOptions(Boolean option1, Boolean option2, Boolean option3,
                                                       Boolean option4, Boolean option5, Boolean magneticStripe1,
                                                       Boolean chip1, Boolean chip2, Boolean option9, Boolean chip3,
                                                       Boolean magneticStripe2, int timeoutMs,
                                                       DeviceResponseHandler handler) {
        // Every option and the timeout are ignored; contactless reads are steered only by
        // enableContactless and disableContactless.
        command(Command.ConfigureContactlessTransaction, handler,
                () -> success(Command.ConfigureContactlessTransaction));
    }

    // ---- KeypadControl, DisplayControl

    @Override
    public void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode language, String keyLocator,
                                                          String pinFormat, String pan, boolean allowBypass,
                                                          final int timeoutMs, final DeviceResponseHandler handler) {
        post(() -> {
            if (!ready) {
                deliver(handler, error(Command.KeyPadControl, ErrorCode.CardReaderNotConnected, null));
                return;
            }
            handler.onProgress(ProgressMessage.FirstPinEntryPrompt, null);
            // No PIN is typed or encrypted here: the block comes ready-made from the card source,
            // and language, keyLocator, pinFormat, pan and allowBypass are ignored. A real PIN pad
            // builds the block from the digits the cardholder enters. A card with no PIN entered
            // is answered as if the cardholder pressed cancel.
            CardSource.Card presented = card != null ? card : CardSource.card();
            if (presented == null) {
                timeout(handler, error(Command.KeyPadControl, ErrorCode.TimeoutExpired, null), timeoutMs);
            } else if (!presented.isPinEntered()) {
                handler.onProgress(ProgressMessage.CardHolderPressedCancelKey, null);
                deliver(handler, error(Command.KeyPadControl, ErrorCode.PIN_ENTRY_ABORTED, null));
            } else {
                Map<Parameter, Object> response = success(Command.KeyPadControl);
                putIfPresent(response, Parameter.EncryptedIsoPinBlock, presented.getPinBlock());
                putIfPresent(response, Parameter.KSN, CardSource.reader("ksn"));
                deliver(handler, response);
            }
        });
    }

    @Override
    public void writeText(int row, int column, DisplayTextCharset charset, String text, DeviceResponseHandler handler) {
        // Row, column, charset and text are dropped and nothing is shown; only success is
        // answered.
        command(Command.DisplayText, handler, () -> success(Command.DisplayText));
    }

    @Override
    public void clearDisplay(DeviceResponseHandler handler) {
        // Nothing is cleared, since nothing was ever drawn; only success is answered.
        command(Command.DisplayControl, handler, () -> success(Command.DisplayControl));
    }

    // ---- TransactionManager

    @Override
    public void sendCommand(final Map<Parameter, Object> input, final DeviceResponseHandler handler) {
        final Map<Parameter, Object> copy = new EnumMap<>(Parameter.class);
        copy.putAll(input);
        final Command command = (Command) copy.remove(Parameter.Command);
        post(() -> {
            if (!ready) {
                deliver(handler, error(command, ErrorCode.CardReaderNotConnected, null));
                return;
            }
            if (command == null) {
                deliver(handler, error(null, ErrorCode.InvalidCommandResponse, "no command"));
                return;
            }
            switch (command) {
                case EMVStartTransaction:
                    startTransaction(copy, handler);
                    break;
                case EMVFinalApplicationSelection:
                    selectApplication((String) copy.get(Parameter.ApplicationIdentifier), handler);
                    break;
                case EMVTransactionData:
                    transactionData(copy, handler);
                    break;
                case EMVCompleteTransaction:
                    completeTransaction(copy, handler);
                    break;
                case EMVTransactionStop:
                    endTransaction();
                    deliver(handler, success(Command.EMVTransactionStop));
                    break;
                default:
                    deliver(handler, error(command, ErrorCode.CommandNotValidAtThisPointE2E, null));
                    break;
            }
        });
    }

    @Override
    public void waitForMagneticCardSwipe(final DeviceResponseHandler handler) {
        post(() -> {
            if (!ready) {
                deliver(handler, error(Command.WaitForMagneticCardSwipe, ErrorCode.CardReaderNotConnected, null));
                return;
            }
            cancelTimeout();
            CardSource.Card swiped = CardSource.card();
            if (swiped == null) {
                pendingSwipe = handler;
                timeout(handler, error(Command.WaitForMagneticCardSwipe, ErrorCode.ReaderTimeout, null),
                        commandTimeoutSeconds * 1000L);
                return;
            }
            Map<Parameter, Object> response = success(Command.WaitForMagneticCardSwipe);
            putIfPresent(response, Parameter.KSN, CardSource.reader("ksn"));
            response.put(Parameter.EncryptedTrack, asciiHex(swiped.getTrack1() + swiped.getTrack2()));
            response.put(Parameter.CardType, CardType.MagneticStripe);
            deliver(handler, response);
        });
    }

    @Override
    public void stopWaitingForMagneticCardSwipe() {
        post(() -> {
            if (pendingSwipe != null) {
                DeviceResponseHandler waiting = pendingSwipe;
                pendingSwipe = null;
                cancelTimeout();
                deliver(waiting, error(Command.WaitForMagneticCardSwipe,
                        ErrorCode.CommandCancelledUponReceiptOfACancelWaitCommand, null));
            }
        });
    }

    // ---- transaction

    private void startTransaction(Map<Parameter, Object> input, DeviceResponseHandler handler) {
        endTransaction();
        terminalData.putAll(input);
        unpredictableNumber = String.format(Locale.ROOT, "%08X", random.nextInt());
        handler.onProgress(ProgressMessage.PleaseInsertCard, null);
        CardSource.Card presented = CardSource.card();
        if (presented == null
                || (presented.getEntryMode() == CardSource.EntryMode.CONTACTLESS && !contactlessEnabled)) {
            timeout(handler, error(Command.EMVStartTransaction, ErrorCode.TimeoutExpired, null),
                    commandTimeoutSeconds * 1000L);
            return;
        }
        card = presented;
        if (card.getEntryMode() == CardSource.EntryMode.CHIP) {
            handler.onProgress(ProgressMessage.CardInserted, null);
        }
        List<String> cardAids = card.getAids();
        if (card.getEntryMode() == CardSource.EntryMode.CHIP && cardAids.size() > 1) {
            List<String> labels = card.getLabels();
            List<ApplicationIdentifier> offered = new ArrayList<>();
            for (int i = 0; i < cardAids.size(); i++) {
                String aid = cardAids.get(i);
                ApplicationIdentifier application = new ApplicationIdentifier(aid.substring(0, Math.min(10, aid.length())),
                        aid.length() > 10 ? aid.substring(10) : "", null, null, null, null);
                application.setApplicationLabel(i < labels.size() ? labels.get(i) : null);
                offered.add(application);
            }
            Map<Parameter, Object> response = success(Command.EMVStartTransaction);
            response.put(Parameter.ResponseType, ResponseType.LIST_OF_AIDS);
            response.put(Parameter.ListOfApplicationIdentifiers, offered);
            deliver(handler, response);
            return;
        }
        select(0);
        deliver(handler, cardResponse(Command.EMVStartTransaction, Command.ConfigureAmountDOLData, null));
    }

    private void selectApplication(String aid, DeviceResponseHandler handler) {
        if (card == null) {
            deliver(handler, error(Command.EMVFinalApplicationSelection, ErrorCode.CommandNotValidAtThisPointE2E, null));
            return;
        }
        int index = aid == null ? 0 : card.getAids().indexOf(aid);
        if (index < 0) {
            deliver(handler, error(Command.EMVFinalApplicationSelection, ErrorCode.NonEMVCardOrCardError, null));
            return;
        }
        select(index);
        deliver(handler, cardResponse(Command.EMVFinalApplicationSelection, Command.ConfigureAmountDOLData, null));
    }

    private void select(int index) {
        List<String> cardAids = card.getAids();
        List<String> labels = card.getLabels();
        selectedAid = index < cardAids.size() ? cardAids.get(index) : null;
        selectedLabel = index < labels.size() ? labels.get(index) : null;
    }

    private void transactionData(Map<Parameter, Object> input, DeviceResponseHandler handler) {
        if (card == null) {
            deliver(handler, error(Command.EMVTransactionData, ErrorCode.CommandNotValidAtThisPointE2E, null));
            return;
        }
        terminalData.putAll(input);
        if (card.isPinEntered() && card.getEntryMode() == CardSource.EntryMode.CHIP) {
            handler.onProgress(ProgressMessage.FirstPinEntryPrompt, null);
        }
        // The cryptogram information passed below is fixed at 80 whatever the amount, terminal
        // data or card, while a real card chooses its own cryptogram type in the first GENERATE
        // AC.
        Command list = card.getEntryMode() == CardSource.EntryMode.CONTACTLESS
                && dataObjectLists.containsKey(Command.ConfigureContactlessOnlineDOLData)
                ? Command.ConfigureContactlessOnlineDOLData : Command.ConfigureOnlineDOLData;
        // the card asks to go online (ARQC)
        deliver(handler, cardResponse(Command.EMVTransactionData, list, "80"));
    }

    private void completeTransaction(Map<Parameter, Object> input, DeviceResponseHandler handler) {
        if (card == null) {
            deliver(handler, error(Command.EMVCompleteTransaction, ErrorCode.CommandNotValidAtThisPointE2E, null));
            return;
        }
        terminalData.putAll(input);
        boolean approved = "01".equals(input.get(Parameter.ResultofOnlineProcess))
                && (input.get(Parameter.AuthorizationResponseCode) == null
                || "3030".equals(input.get(Parameter.AuthorizationResponseCode)));
        Command list = card.getEntryMode() == CardSource.EntryMode.CONTACTLESS
                && dataObjectLists.containsKey(Command.ConfigureContactlessResponseDOLData)
                ? Command.ConfigureContactlessResponseDOLData : Command.ConfigureResponseDOLData;
        // second GENERATE AC: TC when the issuer approved, AAC otherwise
        deliver(handler, cardResponse(Command.EMVCompleteTransaction, list, approved ? "40" : "00"));
    }

    private void endTransaction() {
        cancelTimeout();
        pendingSwipe = null;
        card = null;
        selectedAid = null;
        selectedLabel = null;
        terminalData.clear();
    }

    private Map<Parameter, Object> cardResponse(Command command, Command dataObjectList, String cryptogramInformation) {
        Map<Parameter, Object> response = success(command);
        response.put(Parameter.CardType, cardType());
        List<Parameter> requested = dataObjectLists.get(dataObjectList);
        if (requested != null) {
            for (Parameter parameter : requested) {
                if (parameter == null) {
                    continue;
                }
                Object value = parameter == Parameter.CryptogramInformationData ? cryptogramInformation : value(parameter);
                putIfPresent(response, parameter, value);
            }
        }
        CardSource.EntryMode mode = card.getEntryMode();
        if (mode != CardSource.EntryMode.CHIP || command == Command.EMVTransactionData
                || command == Command.EMVCompleteTransaction) {
            putIfPresent(response, Parameter.KSN, CardSource.reader("ksn"));
            response.put(Parameter.EncryptedTrack, mode == CardSource.EntryMode.SWIPE
                    ? asciiHex(card.getTrack1() + card.getTrack2()) : track2Equivalent());
        }
        if (mode != CardSource.EntryMode.CHIP) {
            putIfPresent(response, Parameter.Last4PANDigits, value(Parameter.Last4PANDigits));
            putIfPresent(response, Parameter.ContactlessInformationOut, value(Parameter.ContactlessInformationOut));
        }
        if (mode == CardSource.EntryMode.CONTACTLESS && cryptogramInformation == null) {
            // a contactless card answers the whole transaction in one tap
            putIfPresent(response, Parameter.CryptogramInformationData, "80");
        }
        return response;
    }

    private CardType cardType() {
        switch (card.getEntryMode()) {
            case SWIPE:
                return CardType.MagneticStripe;
            case CONTACTLESS:
                return CardType.ContactlessEMV;
            default:
                return CardType.ContactEMV;
        }
    }

    private Object value(Parameter parameter) {
        String given = card.getTags().get(parameter.getTagString());
        if (given != null && !"00".equals(parameter.getTagString())) {
            return given;
        }
        String pan = card.getPan();
        switch (parameter) {
            case PAN:
                return pan.length() % 2 == 0 ? pan : pan + "F";
            case Last4PANDigits:
                return pan.length() > 4 ? pan.substring(pan.length() - 4) : pan;
            case ApplicationExpirationDate:
                return card.getExpiry() == null ? null : card.getExpiry() + lastDayOfMonth(card.getExpiry());
            case CardHolderName:
                return card.getHolder();
            case Track2EquivalentData:
                return track2Equivalent();
            case Track1Data:
                return asciiHex(card.getTrack1());
            case PANSequenceNumber:
                return card.getPanSequenceNumber();
            case ApplicationIdentifier:
            case TerminalApplicationIdentifier:
            case DedicatedFileName:
                return card.getEntryMode() == CardSource.EntryMode.SWIPE ? null : selectedAid;
            case ApplicationLabel:
                return card.getEntryMode() == CardSource.EntryMode.SWIPE ? null : selectedLabel;
            case ApplicationVersionNumber:
                ApplicationIdentifier configured = configuredAid();
                return configured == null ? null : configured.getTerminalApplicationVersion();
            case POSEntryMode:
                return card.getEntryMode() == CardSource.EntryMode.SWIPE ? "90"
                        : card.getEntryMode() == CardSource.EntryMode.CONTACTLESS ? "07" : "05";
            case CardholderVerificationMethodResult:
                // These CVM results are fixed values that depend only on whether a PIN was entered
                // and on the entry mode, not on any CVM list read from the card, unlike a real EMV
                // kernel.
                if (card.isPinEntered()) {
                    return "420300";
                }
                return card.getEntryMode() == CardSource.EntryMode.CONTACTLESS ? "3F0000" : "1E0300";
            case TransactionPersonalIdentificationNumberData:
            case OnlinePINBlock:
            case EncryptedIsoPinBlock:
                return card.isPinEntered() ? card.getPinBlock() : null;
            case UnpredictableNumber:
                return unpredictableNumber;
            case TerminalVerificationResults:
                // Every bit stays zero whatever happened in the transaction, while a real EMV
                // kernel sets TVR bits from the checks it ran.
                return "0000000000";
            case InterfaceDeviceSerialNumber:
                return CardSource.reader("serial");
            case ContactlessInformationOut:
                return card.getTags().get("DF6F");
            case KSN:
                return CardSource.reader("ksn");
            default:
                return terminalData.get(parameter);
        }
    }

    private ApplicationIdentifier configuredAid() {
        if (selectedAid == null) {
            return null;
        }
        Set<ApplicationIdentifier> configured = card.getEntryMode() == CardSource.EntryMode.CONTACTLESS
                ? contactlessAids : aids;
        for (ApplicationIdentifier aid : configured) {
            if (selectedAid.startsWith(aid.getAID())) {
                return aid;
            }
        }
        return null;
    }

    private String track2Equivalent() {
        if (card == null) {
            return null;
        }
        String track = card.getPan() + "D" + (card.getExpiry() == null ? "" : card.getExpiry())
                + (card.getServiceCode() == null ? "" : card.getServiceCode());
        return track.length() % 2 == 0 ? track : track + "F";
    }

    private static String lastDayOfMonth(String yymm) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000 + Integer.parseInt(yymm.substring(0, 2)), Integer.parseInt(yymm.substring(2, 4)) - 1, 1);
        return String.format(Locale.ROOT, "%02d", calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    // ---- delivery

    private interface Answer {
        Map<Parameter, Object> run();
    }

    private void command(final Command command, final DeviceResponseHandler handler, final Answer answer) {
        post(() -> deliver(handler, ready ? answer.run() : error(command, ErrorCode.CardReaderNotConnected, null)));
    }

    private void post(Runnable runnable) {
        handler.postAtTime(runnable, token, SystemClock.uptimeMillis());
    }

    private void deliver(final DeviceResponseHandler responseHandler, final Map<Parameter, Object> response) {
        if (responseHandler != null) {
            if (RoamReaderUnifiedAPI.isDebugLogging()) {
                Log.d("ReaderDevice", String.valueOf(response));
            }
            responseHandler.onResponse(response);
        }
    }

    private void timeout(final DeviceResponseHandler responseHandler, final Map<Parameter, Object> response,
                         long delayMs) {
        cancelTimeout();
        pendingTimeout = () -> {
            pendingTimeout = null;
            pendingSwipe = null;
            responseHandler.onResponse(response);
        };
        handler.postAtTime(pendingTimeout, token, SystemClock.uptimeMillis() + delayMs);
    }

    private void cancelTimeout() {
        if (pendingTimeout != null) {
            handler.removeCallbacks(pendingTimeout, token);
            pendingTimeout = null;
        }
    }

    private static Map<Parameter, Object> success(Command command) {
        Map<Parameter, Object> response = new EnumMap<>(Parameter.class);
        putIfPresent(response, Parameter.Command, command);
        response.put(Parameter.ResponseCode, ResponseCode.Success);
        return response;
    }

    private static Map<Parameter, Object> error(Command command, ErrorCode errorCode, String details) {
        Map<Parameter, Object> response = new EnumMap<>(Parameter.class);
        putIfPresent(response, Parameter.Command, command);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, errorCode);
        putIfPresent(response, Parameter.ErrorDetails, details);
        return response;
    }

    private static void putIfPresent(Map<Parameter, Object> response, Parameter parameter, Object value) {
        if (value != null) {
            response.put(parameter, value);
        }
    }

    private static boolean isHex(String value, int length) {
        return value != null && !value.isEmpty() && value.length() % 2 == 0 && (length < 0 || value.length() == length)
                && value.matches("[0-9A-Fa-f]+");
    }

    private static String asciiHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            hex.append(String.format(Locale.ROOT, "%02X", (int) c));
        }
        return hex.toString();
    }

    private static String length(String hex) {
        return String.format(Locale.ROOT, "%02X", hex.length() / 2);
    }
}
