package com.renmelio.interfaces;

import android.app.Activity;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.date.ManagerDate;
import com.renmelio.acquiring.network.response.objects.ContactlessLimit;
import com.renmelio.gui.BasicDialogCart;
import com.renmelio.interfaces.roam.BuilderParameter;
import com.renmelio.interfaces.util.BuilderHexText;
import com.renmelio.log.error.ErrorLogHandler;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.LimitsUtil;
import com.renmelio.util.Util;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.PublicKey;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Class for work with a Roam card reader
 */
public class ControllerEmvRoam750 extends ControllerPrototype {

    /**
     * Static, so shared by every controller instance.
     */
    public static boolean isDiscovered;

    private BuilderParameter builderParameter;
    private BasicDialogCart cardDialog;
    private Activity context;
    private Command lastCmd;

    List<Parameter> onlineDOLList;
    private List<PublicKey> publicKeyList;
    List<Parameter> responseDOLList;

    public DeviceManager mRP350xReader = null;
    DeviceStatusHandler mRP350xReaderStatusHandler = null;
    public DeviceResponseHandler mRP350xReaderResponseHandler = null;

    private String tlv = null;
    private HashMap<String, String> trInfo = new HashMap<>();
    private Stack<Command> transStack = new Stack<>();
    private boolean isAlive = true;
    private String pinBlock = null;
    private boolean isVisaCard = true;
    private int currPublicKeyIndex = 0;
    private boolean flagTrans = false;
    private boolean flagContactAidSet = false;
    private boolean flagContactLessAidSet = false;
    private int numStackPkAid = 0;
    private ErrorLogHandler errorLogHandler = new ErrorLogHandler();
    private boolean skipErrorStop = false;
    private String amountPinForMagnetic = "";
    private String textOnScreenReader = null;
    private BuilderHexText builderHexText = new BuilderHexText();
    private Integer floorLimit = null;
    private TypeTransaction typeTransaction;

    /**
     * The contains checks keep repeated calls from adding duplicates. The online list gains three
     * tags, and the response list gains two.
     */
    private void appendDolListTrackDataContactless() {
        if (!onlineDOLList.contains(Parameter.Track1Data)) {
            onlineDOLList.add(Parameter.Track1Data);
        }
        if (!onlineDOLList.contains(Parameter.Track2DataMasterCard)) {
            onlineDOLList.add(Parameter.Track2DataMasterCard);
        }
        if (!onlineDOLList.contains(Parameter.PayPassThirdPartyData)) {
            onlineDOLList.add(Parameter.PayPassThirdPartyData);
        }
        if (!responseDOLList.contains(Parameter.Track1Data)) {
            responseDOLList.add(Parameter.Track1Data);
        }
        if (!responseDOLList.contains(Parameter.Track2DataMasterCard)) {
            responseDOLList.add(Parameter.Track2DataMasterCard);
        }

    }

    /**
     * List.remove drops only the first match and returns false for an absent tag, so calling this
     * without a prior append is harmless.
     */
    private void deleteDolListTrackDataContactless() {
        onlineDOLList.remove(Parameter.Track1Data);
        onlineDOLList.remove(Parameter.Track2DataMasterCard);
        onlineDOLList.remove(Parameter.PayPassThirdPartyData);
        responseDOLList.remove(Parameter.Track1Data);
        responseDOLList.remove(Parameter.Track2DataMasterCard);
    }

    /**
     * Logs each parameter name with its tag in hex.
     */
    private void interateSet(String operation, Set<Parameter> sets) {
        CustomLog.d("tag", "----------------------");
        CustomLog.d("tag", "Operation = " + operation);
        for (Parameter param : sets) {
            CustomLog.d("tag", "Parameter." + param.name() + " = " + Long.toHexString(param.getTag()));
        }
        CustomLog.d("tag", "----------------------");
    }

    private Map<Parameter, Object> getStartTransactionInputMap() {

        builderParameter = new BuilderParameter();
        ManagerDate managerDate = new ManagerDate();
        String transactionAmount;
        String transactionAmountPadded = null;
        EnumMap<Parameter, Object> startTransMap = new EnumMap<>(Parameter.class);
        startTransMap.put(Parameter.Command, Command.EMVStartTransaction);
        startTransMap.put(Parameter.TransactionCurrencyCode, Config.currency.getCode());
        // Only types 0, 2 and 1 set a TransactionType; any other value leaves the key absent.
        if (Reader.type == 0) { //Sale
            startTransMap.put(Parameter.TransactionType, "00");
        } else if (Reader.type == 2) { //Return
            startTransMap.put(Parameter.TransactionType, "20");
        } else if (Reader.type == 1) { //Cancellation
            startTransMap.put(Parameter.TransactionType, "02");
        }

        if (context instanceof Reader) {
            if (Reader.type == 0) { //Sale
                // Rubles and kopecks are joined as text, e.g. "150" + "25" gives "15025". After
                // left-padding to 12 digits that is "000000015025", and amountPinForMagnetic
                // becomes "150.25".
                transactionAmount = ((Reader) context).summRub + ((Reader) context).summCop;
                amountPinForMagnetic = ((Reader) context).summRub;
                // Kopecks are appended with a dot only when they are neither null, empty nor a
                // single space.
                if (((Reader) context).summCop != null && !((Reader) context).summCop.equals("") && !((Reader) context).summCop.equals(" ")) {
                    amountPinForMagnetic = amountPinForMagnetic + "." + ((Reader) context).summCop;
                }
                // Integer.valueOf below cannot parse amounts above Integer.MAX_VALUE, so the
                // contactless path is turned off. Config.ContactLess is static, so it stays off
                // for later transactions until something sets it again.
                if (Long.valueOf(transactionAmount) > 2147483647) {
                    Config.ContactLess = false;
                }
                StringBuilder sb = new StringBuilder(transactionAmount);
                int stlength = sb.length();
                transactionAmountPadded = sb.toString();
                // Amounts already 12 digits or longer are left as they are.
                if (stlength < 12) {
                    int n = 12 - stlength;
                    for (int k = 0; k < n; k++) {
                        transactionAmountPadded = "0" + transactionAmountPadded;
                    }
                }

                if (Config.ContactLess) {
                    //binAmount
                    String hexAmount = "";
                    try {
                        hexAmount = Util.from10to16(Integer.valueOf(transactionAmount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String am = Util.addZero(hexAmount, 8);
                    startTransMap.put(Parameter.AmountAuthorizedBinary, am);
                }

                startTransMap.put(Parameter.AmountAuthorizedNumeric, transactionAmountPadded);
            } else if ((context instanceof Reader) && Reader.type == 2) { //Return
                // Returns send an amount of 1 and cancellations an amount of 0, not the
                // user-entered sum.
                startTransMap.put(Parameter.AmountAuthorizedNumeric, "000000000001");
            } else if ((context instanceof Reader) && Reader.type == 1) { //Cancellation
                startTransMap.put(Parameter.AmountAuthorizedNumeric, "000000000000");
            }
        } else if (context instanceof Return) {
            try {
                transactionAmount = ((Return) context).cashbackAmount;
                amountPinForMagnetic = transactionAmount;
                // Both "." and "," are stripped, e.g. "12.50" becomes "1250", which pads to
                // "000000001250".
                transactionAmount = transactionAmount.replace(".", "").replace(",", "");
                StringBuilder sb = new StringBuilder(transactionAmount);
                // An empty amount adds no amount keys. Any exception in this block, including a
                // null cashbackAmount, is swallowed and also leaves the amount keys out.
                if (sb.length() > 0) {
                    transactionAmountPadded = sb.toString();
                    int stlength = sb.length();
                    if (stlength < 12) {
                        int n = 12 - stlength;
                        for (int k = 0; k < n; k++) {
                            transactionAmountPadded = "0" + transactionAmountPadded;
                        }
                    }

                    if (Config.ContactLess) {
                        //binAmount
                        String hexAmount = "";
                        try {
                            hexAmount = Util.from10to16(Integer.valueOf(transactionAmount));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String am = Util.addZero(hexAmount, 8);
                        startTransMap.put(Parameter.AmountAuthorizedBinary, am);
                    }

                    startTransMap.put(Parameter.AmountAuthorizedNumeric, transactionAmountPadded);
                }
            } catch (Exception ignored) {
            }
        }

        startTransMap.put(Parameter.AmountOtherNumeric, "000000000000");
        startTransMap.put(Parameter.TerminalCountryCode, BaseAppUtils.getStringValue("countryCode"));
        startTransMap.put(Parameter.TransactionDate, managerDate.getDateServer());
        startTransMap.put(Parameter.TransactionTime, managerDate.getFinalTime());
        if (context instanceof Return) {
            // If readerNumber matches no configured reader name, no TerminalCapabilities key is
            // put at all.
            if (Config.readers != null && Config.readerNumber != null) {
                for (int i = 0; i < Config.readers.size(); i++) {
                    if (Config.readers.get(i).getReaderName().equals(Config.readerNumber)) {
                        if (Config.readers.get(i).getTerminalCapabilitiesForRefund() != null && !Config.readers.get(i).getTerminalCapabilitiesForRefund().equals("")) {
                            startTransMap.put(Parameter.TerminalCapabilities, Config.readers.get(i).getTerminalCapabilitiesForRefund());
                        } else {
                            startTransMap.put(Parameter.TerminalCapabilities, "E0F0C8");
                        }
                        break;
                    }
                }
            } else {
                startTransMap.put(Parameter.TerminalCapabilities, "E0F0C8");
            }
        } else {
            if (Config.readers != null && Config.readerNumber != null) {
                for (int i = 0; i < Config.readers.size(); i++) {
                    if (Config.readers.get(i).getReaderName().equals(Config.readerNumber)) {
                        if (Config.readers.get(i).getTerminalCapabilities() != null && !Config.readers.get(i).getTerminalCapabilities().equals("")) {
                            startTransMap.put(Parameter.TerminalCapabilities, Config.readers.get(i).getTerminalCapabilities());
                        } else {
                            startTransMap.put(Parameter.TerminalCapabilities, "E0F0C8");
                        }
                        break;
                    }
                }
            } else {
                startTransMap.put(Parameter.TerminalCapabilities, "E0F8C8");
            }
        }

        if (Config.ContactLess) {
            //binOther
            startTransMap.put(Parameter.AmountOtherBinary, "00000001");
            String transactionCurrencyExponent = Integer.toString(Config.currency.getExponent());

            transactionCurrencyExponent = Util.addZero(transactionCurrencyExponent, 2);
            startTransMap.put(Parameter.TransactionCurrencyExponent, transactionCurrencyExponent);

            startTransMap.put(Parameter.AdditionalTerminalCapabilities, "6000F0B001");

            startTransMap.put(Parameter.OnlinePINBlockKeyLocator, "00010101");
            startTransMap.put(Parameter.OnlinePINBlockFormat, "00");

        } else {
            startTransMap.put(Parameter.AdditionalTerminalCapabilities, "6000A0A001");
        }

        startTransMap.put(Parameter.TerminalType, "22");

        //binDefaultDDOL
        startTransMap.put(Parameter.DefaultValueForDDOL, "9F3704");

        //binAuthorizationResponseCodeList
        startTransMap.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");

        //binPOSEntryMode
        startTransMap.put(Parameter.POSEntryMode, "00");

        //binMerchantCategoryCode
        startTransMap.put(Parameter.MerchantCategoryCode, "0000");

        // terminalIdentification
        startTransMap.put(Parameter.TerminalIdentification, "0000000000000000");

        // transactionSequenceCounter
        startTransMap.put(Parameter.TransactionSequenceCounter, "00110321");

        LimitsUtil limitsUtil = new LimitsUtil();
        com.renmelio.acquiring.network.response.objects.Reader reader = Util.getReaderFromConfig(Config.readerNumber);

        if (reader != null && reader.getCountryCode() != null) {
            // Replaces the TerminalCountryCode put earlier, adding a leading zero, e.g. "123"
            // becomes "0123".
            startTransMap.put(Parameter.TerminalCountryCode, "0" + reader.getCountryCode());
        }

        ContactlessLimit limit = limitsUtil.getLimit(context, reader, Config.currency.getCode());
        String contactlessTransactionLimit = "77359400";
        // Only payments take the configured transaction limit; every other type keeps the fixed
        // default above.
        if (typeTransaction == TypeTransaction.PAYMENT) {
            contactlessTransactionLimit = limit.getContactlessTransactionLimit();
        }
        startTransMap.put(Parameter.OverallContactlessTransactionLimit, contactlessTransactionLimit);
        startTransMap.put(Parameter.TerminalFloorLimit, limit.getContactlessFloorLimit());
        if (limit != null && limit.getContactlessFloorLimit() != null) {
            // The floor limit is hex text, e.g. "00002710" parses to 10000.
            floorLimit = Integer.parseInt(limit.getContactlessFloorLimit(), 16);
        }

        if (typeTransaction == TypeTransaction.RETURN) {
            startTransMap.put(Parameter.GenerateACControl, "02");
        }

        //roaminitdata
        builderParameter.addAdditionalDataInformationRoam(startTransMap);
        return startTransMap;
    }

    private Map<Parameter, Object> getTransactionDataInputMap() {
        EnumMap<Parameter, Object> transDataMap = new EnumMap<>(Parameter.class);
        transDataMap.put(Parameter.Command, Command.EMVTransactionData);

        // Replaced by the configured contactless floor limit at the end of this method.
        transDataMap.put(Parameter.TerminalFloorLimit, "00000000");

        //binThreshold
        transDataMap.put(Parameter.ThresholdValue, "00000000");

        //binTarget
        transDataMap.put(Parameter.TargetPercentage, "00");

        //binMax
        transDataMap.put(Parameter.Maximumtargetpercentage, "00");

        //binTerminalActionCodeDefault
        if (isVisaCard) {
            transDataMap.put(Parameter.TerminalActionCodeDefault, "DC4000A800");
            transDataMap.put(Parameter.TerminalActionCodeDenial, "0010000000");
            transDataMap.put(Parameter.TerminalActionCodeOnline, "DC4004F800");
        } else {
            transDataMap.put(Parameter.TerminalActionCodeDefault, "FC50BCA000");
            transDataMap.put(Parameter.TerminalActionCodeDenial, "0000000000");
            transDataMap.put(Parameter.TerminalActionCodeOnline, "FC50BCF800");
        }
        // Values from trInfo take precedence over the card-brand defaults above.
        if (trInfo.get("TACDefault") != null) {
            transDataMap.put(Parameter.TerminalActionCodeDefault, trInfo.get("TACDefault"));
        }
        if (trInfo.get("TACDenial") != null) {
            transDataMap.put(Parameter.TerminalActionCodeDenial, trInfo.get("TACDenial"));
        }
        if (trInfo.get("TACOnline") != null) {
            transDataMap.put(Parameter.TerminalActionCodeOnline, trInfo.get("TACOnline"));
        }

        transDataMap.put(Parameter.OnlinePINBlockFormat, "00");

        transDataMap.put(Parameter.OnlinePINBlockKeyLocator, "00010101");

        com.renmelio.acquiring.network.response.objects.Reader reader = Util.getReaderFromConfig(Config.readerNumber);
        LimitsUtil limitsUtil = new LimitsUtil();
        ContactlessLimit limit = limitsUtil.getLimit(context, reader, Config.currency.getCode());
        transDataMap.put(Parameter.TerminalFloorLimit, limit.getContactlessFloorLimit());

        return transDataMap;
    }

    private Map<Parameter, Object> getCompleteTransactionInputMap() {
        EnumMap<Parameter, Object> comTransDataMap = new EnumMap<>(Parameter.class);
        comTransDataMap.put(Parameter.Command, Command.EMVCompleteTransaction);
        comTransDataMap.put(Parameter.ResultofOnlineProcess, "01");
        comTransDataMap.put(Parameter.AuthorizationCode, "010203040506");
        comTransDataMap.put(Parameter.AuthorizationResponseCode, "3030");
        return comTransDataMap;
    }

    private Map<Parameter, Object> getTransactionStopInputMap() {
        EnumMap<Parameter, Object> transStopMap = new EnumMap<>(Parameter.class);
        transStopMap.put(Parameter.Command, Command.EMVTransactionStop);
        return transStopMap;
    }

    private Map<Parameter, Object> getFinalApplicationSelectionInputMap(ApplicationIdentifier applicationIdentifier) {

        EnumMap<Parameter, Object> applSelectMap = new EnumMap<>(Parameter.class);
        applSelectMap.put(Parameter.Command, Command.EMVFinalApplicationSelection);
        // A null identifier falls back to a fixed AID here, while
        // sendFinalApplicationSelectionCommand omits the key instead.
        if (applicationIdentifier != null) {
            applSelectMap.put(Parameter.ApplicationIdentifier, applicationIdentifier.getAID());
        } else {
            applSelectMap.put(Parameter.ApplicationIdentifier, "A0000000031010");
        }
        return applSelectMap;
    }

    private void sendFinalApplicationSelectionCommand(ApplicationIdentifier applicationIdentifier, DeviceResponseHandler responseHandler) {
        EnumMap<Parameter, Object> applSelectMap = new EnumMap<>(Parameter.class);
        applSelectMap.put(Parameter.Command, Command.EMVFinalApplicationSelection);
        if (applicationIdentifier != null) {
            applSelectMap.put(Parameter.ApplicationIdentifier, applicationIdentifier.getAID());
        }
        mRP350xReader.getTransactionManager().sendCommand(applSelectMap, responseHandler);
    }

    public void addContactLessCommand() {
        if (!BaseAppUtils.getBoolValue("disableFunctionContactLess")) {
            transStack.push(Command.EnableContactless);
        }
    }

    /**
     * Create stack for other transaction
     */
    private void initMiddleTransactionCommandStack() {
        transStack.clear();
        currPublicKeyIndex = 0;

        transStack.push(Command.EMVTransactionStop);

        transStack.push(Command.EMVCompleteTransaction);

        transStack.push(Command.EMVTransactionData);

        transStack.push(Command.EMVStartTransaction);

        transStack.push(Command.ReadCapabilities);

        transStack.push(Command.RetrieveKSN);

        transStack.push(Command.ClearAIDsList);

        addContactLessCommand();

        transStack.push(Command.ReadVersion);
    }

    /**
     * Create stack for first transaction
     */
    private void initPKTransactionCommandStack() {
        transStack.clear();
        transStack.push(Command.EMVTransactionStop);

        transStack.push(Command.EMVCompleteTransaction);

        transStack.push(Command.EMVTransactionData);

        transStack.push(Command.EMVStartTransaction);

        transStack.push(Command.ReadCapabilities);

        transStack.push(Command.RetrieveKSN);

        // With flagTrans false this call clears the six commands pushed above. The stack then
        // holds only the key/AID setup plus the pushes that follow.
        startOrNotPkAndAid(flagTrans);

        addContactLessCommand();

        transStack.push(Command.ReadVersion);

        transStack.push(Command.ShutDownModeTime);

        transStack.push(Command.EnergySaverModeTime);

        // Raised together with the EMVTransactionStop pushed next, which sits on top and runs
        // before the power-mode commands and everything else.
        skipErrorStop = true;

        transStack.push(Command.EMVTransactionStop);

    }

    /**
     * Create minimal stack
     */
    private void initMinTransactionCommandStack() {
        transStack.clear();
        transStack.push(Command.EMVTransactionStop);

        transStack.push(Command.EMVCompleteTransaction);

        transStack.push(Command.EMVTransactionData);

        transStack.push(Command.EMVStartTransaction);

        transStack.push(Command.ReadCapabilities);

        addContactLessCommand();

        transStack.push(Command.ReadVersion);
    }

    /**
     * Firmware update commands
     */
    private void initFirmWareCommandStack() {
        transStack.clear();
        transStack.push(Command.UpdateFirmware);
        transStack.push(Command.EnableFirmwareUpdateMode);
    }

    /**
     * When isEMVStartTransaction is false the whole stack is cleared first, so any commands the
     * caller pushed before this call are dropped. The stack is LIFO, so pushes below run in
     * reverse: ClearAIDsList, then SubmitAIDsList, then SubmitContactlessAIDsList, then
     * ClearPublicKeys, then SubmitPublicKey. numStackPkAid counts the commands added here, from 0
     * up to 5.
     */
    private void startOrNotPkAndAid(boolean isEMVStartTransaction) {

        if (!isEMVStartTransaction) {
            transStack.clear();
        }

        numStackPkAid = 0;

        //first public keys to reader
        if (!flagTrans && BaseAppUtils.getBoolValue("publicKeyDefault") && currPublicKeyIndex < publicKeyList.size()) {
            currPublicKeyIndex = 0;
            transStack.push(Command.SubmitPublicKey);
            transStack.push(Command.ClearPublicKeys);
            numStackPkAid += 2;
        }

        //initial AIDs
        if (flagContactLessAidSet) {
            transStack.push(Command.SubmitContactlessAIDsList);
            numStackPkAid++;
        }
        if (flagContactAidSet) {
            transStack.push(Command.SubmitAIDsList);
            numStackPkAid++;
        }
        //initial base AIDs into reader
        if (flagContactLessAidSet || flagContactAidSet) {
            transStack.push(Command.ClearAIDsList);
            numStackPkAid++;
        }
    }

    /**
     * Queues ClearPublicKeys to run before SubmitPublicKey and restarts key submission at index 0.
     * Does nothing with an empty key list.
     */
    private void pushCommandsOfAid() {
        if (publicKeyList.size() > 0) {
            currPublicKeyIndex = 0;
            transStack.push(Command.SubmitPublicKey);
            transStack.push(Command.ClearPublicKeys);
        }
    }

    /**
     * Run order is ConfigureAmountDOLData, the online and response DOL commands for the active
     * mode, then ConfigureUserInterfaceOptions. Does nothing while no reader is attached.
     */
    private void addConfigurationCommands(Stack<Command> transStack) {
        if (null != mRP350xReader) {
            transStack.push(Command.ConfigureUserInterfaceOptions);
            if (Config.ContactLess) {
                transStack.push(Command.ConfigureContactlessTransaction);
                transStack.push(Command.ConfigureContactlessResponseDOLData);
                transStack.push(Command.ConfigureContactlessOnlineDOLData);
            } else {
                transStack.push(Command.ConfigureResponseDOLData);
                transStack.push(Command.ConfigureOnlineDOLData);
            }
            transStack.push(Command.ConfigureAmountDOLData);
        }
    }

    /**
     * Pushed in this order, so ConfigureOnlineDOLData runs before ConfigureResponseDOLData.
     */
    private void addConfigurationCommandsChip(Stack<Command> transStack) {
        transStack.push(Command.ConfigureResponseDOLData);
        transStack.push(Command.ConfigureOnlineDOLData);
    }

    /**
     * Pushes onto the current stack without clearing it. If flagTrans is false, startOrNotPkAndAid
     * clears the four pushes made before it. The top command is started with peek, so it stays on
     * the stack.
     */
    @Override
    public void disableContactLess() {
        isAlive = true;
        tlv = "";
        skipErrorStop = true;
        pinBlock = null;
        transStack.push(Command.EMVStartTransaction);
        transStack.push(Command.ReadCapabilities);
        transStack.push(Command.DisableContactless);
        transStack.push(Command.RetrieveKSN);
        startOrNotPkAndAid(flagTrans);
        transStack.push(Command.EMVTransactionStop);
        executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
    }

    /**
     * Start EMV transaction
     */
    private void startEMVTransaction() {
        // A fresh error log and a cleared PIN block are used for every transaction. The stack is
        // built even without a reader, but only started when one is attached.
        pinBlock = null;
        errorLogHandler = new ErrorLogHandler();
        initPKTransactionCommandStack();
        if (mRP350xReader != null) {
            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
        }
    }

    @Override
    protected void getKsn() {
        if (mRP350xReader != null) {
            mRP350xReader.getConfigurationManager().retrieveKSN(mRP350xReaderResponseHandler);
        }
    }

    /**
     * Stops device
     */
    @Override
    protected void stopDevice() {
        // Cleared first so work still in progress can tell the device is shutting down.
        isAlive = false;
        if (null != cardDialog) {
            cardDialog.dismiss();
        }
        if (null != mRP350xReader) {
            try {
                if (isDiscovered) {
                    textOnScreenReader = builderHexText.createSpaceHexArray();
                    // If a stop was already the last command, only the reader display is blanked;
                    // otherwise a stop is sent.
                    if (lastCmd != Command.EMVTransactionStop) {
                        executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
                    } else {
                        executeCommand(Command.DisplayText, mRP350xReaderResponseHandler);
                    }
                }
            } catch (Exception ignored) {
            }
            // After release, the reader and both handlers are nulled, so later calls skip every
            // reader branch.
            mRP350xReader.release();
            mRP350xReader = null;
            mRP350xReaderStatusHandler = null;
            mRP350xReaderResponseHandler = null;
        }
    }

    @Override
    public void stopTransaction() {
        isAlive = false;
        if (null != mRP350xReader) {
            try {
                if (isDiscovered) {
                    textOnScreenReader = builderHexText.createSpaceHexArray();
                    executeCommand(Command.DisplayText, mRP350xReaderResponseHandler);
                }
            } catch (Exception ignored) {
            }
            mRP350xReader.release();
            mRP350xReader = null;
            mRP350xReaderStatusHandler = null;
            mRP350xReaderResponseHandler = null;
        }
    }
}
