/*
 * Drives an RP750x card reader through the Roam unified API for card payments, refunds and
 * cancellations, and for setup screens that load keys and AIDs and record the reader's KSN. Reader
 * commands wait on transStack: executeCommand sends the top one, and
 * RP350xReaderResponseHandler.onResponse usually pops it and sends the next. Some replies rewrite
 * the stack or pause it until the hosting activity or the host answers through sendOnlineResult,
 * chipTransactionData, getPinForMagnetic or executePaymentrequest. getResponseMap folds every
 * reply into shared fields, chiefly the hex TLV string tlv, ksn, encTrack, pinBlock and trInfo,
 * which the requests built for the activity then read. RP350xReaderStatusHandler.onConnected
 * chooses the command sequence from the activity's concrete class, and several static fields
 * (isDiscovered, isChipCard, rp750, the serial numbers) are shared by every instance.
 */
package com.renmelio.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.FirmWareActivity;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.MenuSettings;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.date.ManagerDate;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.firmware.ReaderFirmWareCallback;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.ParserHandler;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseRegistationStrategy;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.acquiring.network.response.enums.AppIdType;
import com.renmelio.acquiring.network.response.objects.AppId;
import com.renmelio.acquiring.network.response.objects.ContactlessLimit;
import com.renmelio.acquiring.transaction.KeysOfTransaction;
import com.renmelio.acquiring.transaction.TransactionInformation;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogCart;
import com.renmelio.gui.BasicDialogList;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.RoamBTDevicesDialog;
import com.renmelio.gui.reader.StartAidErrorDialog;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.interfaces.check.ManagerStartActivity;
import com.renmelio.interfaces.initroamlist.ControllerInitAidList;
import com.renmelio.interfaces.offline.OfflineOperationManager;
import com.renmelio.interfaces.roam.BuilderParameter;
import com.renmelio.interfaces.roam.StateGenAc2;
import com.renmelio.interfaces.util.BuilderHexText;
import com.renmelio.interfaces.util.EmvProcessAnalyzer;
import com.renmelio.interfaces.util.ReplacementTerminalCapabilities;
import com.renmelio.interfaces.util.TransformerCardTransType;
import com.renmelio.interfaces.util.UtilVersion;
import com.renmelio.log.error.ErrorLogHandler;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.parse.ksn.ParseKsnRoam750;
import com.renmelio.util.AidKeyUtil;
import com.renmelio.util.ApidKeyUtil;
import com.renmelio.util.LimitsUtil;
import com.renmelio.util.PinByPass;
import com.renmelio.util.TpkKeyUtil;
import com.renmelio.util.Util;
import com.renmelio.util.contactless.DeclineAnalyzer;
import com.renmelio.util.contactless.TypeCardAccess;
import com.renmelio.util.contactless.UtilContactLess;
import com.renmelio.util.pan.NumberCardBin;
import com.renmelio.util.verification.client.Df6fVerificationResult;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.constants.CardType;
import com.roam.roamreaderunifiedapi.constants.Command;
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
import com.roam.roamreaderunifiedapi.utils.LogUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import ru.fenvavo.utils.emv.taglib.utils.StringUtils;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

/**
 * Each instance serves one hosting activity held in context. typeTransaction, the AID sets, the
 * key list and the three DOL lists are built at construction, while most other fields change with
 * every card read; almost every branch below tests context's concrete class, so the same object
 * behaves differently under Reader, Return, GetReader, RegisterReader and ActivateReader.
 */
public class ControllerEmvRoam750 extends ControllerPrototype {

    /**
     * PAYMENT, RETURN, CANCEL or DEFAULT, chosen in the constructor. It decides the overall
     * contactless limit, whether GenerateACControl is sent, which terminal capabilities
     * contactless AIDs get, and whether the contactless decline check and the contactless
     * signature rule apply.
     */
    private TypeTransaction typeTransaction;

    /**
     * Contact AIDs sent by SubmitAIDsList. It is null when publicKeyDefault is off and neither the
     * reader configuration nor preferences supply AIDs; flagContactAidSet is then false, so no
     * SubmitAIDsList is queued for it.
     */
    Set<ApplicationIdentifier> aidsSet;
    /**
     * Contactless AIDs sent by SubmitContactlessAIDsList; ReplacementTerminalCapabilities and
     * ApidKeyUtil.noSignAndPin also read it for the card just read. It is null in the same case as
     * aidsSet.
     */
    Set<ApplicationIdentifier> contactlessAIDSet;
    /**
     * Tags the reader must return with the start-transaction reply, set by ConfigureAmountDOLData;
     * the KSN, PAN, track, CVM and PIN entries here are what readCardDataWithReader and
     * getResponseMap work from.
     */
    List<Parameter> amountDOLList;
    /**
     * Tags for the online stage. ConfigureOnlineDOLData strips the contactless track tags before
     * sending and ConfigureContactlessOnlineDOLData adds them, so the content of this list depends
     * on which of the two ran last.
     */
    List<Parameter> onlineDOLList;
    /**
     * Tags for the final response, set by ConfigureResponseDOLData or
     * ConfigureContactlessResponseDOLData; it takes part in the same adding and removing of track
     * tags as onlineDOLList.
     */
    List<Parameter> responseDOLList;
    /**
     * CA public keys submitted one per SubmitPublicKey command, in list order.
     * reconciliationPublicKey replaces the built-in list with the current reader's configured keys
     * when it has any, and currPublicKeyIndex indexes whichever list is current.
     */
    private List<PublicKey> publicKeyList;
    /**
     * Hosting activity, set only through setContext; an activity type that setContext does not
     * list leaves it unchanged, null on a fresh instance.
     */
    private Activity context;
    /**
     * Collects errors raised while loading contactless AIDs from preferences; its text is appended
     * to errorLogHandler's text in the ReaderError value sent with card data.
     */
    private ErrorLogHandler errorLogApplicationIdHandler;
    /**
     * Set when the reader configuration supplied at least one non-null AppId.
     */
    private boolean flagkeyApid = false;
    /**
     * True when aidsSet should be submitted; startOrNotPkAndAid queues SubmitAIDsList only then.
     */
    private boolean flagContactAidSet = false;
    /**
     * Counterpart of flagContactAidSet for contactlessAIDSet and SubmitContactlessAIDsList.
     */
    private boolean flagContactLessAidSet = false;
    /**
     * Static, so shared by all instances. Set true when a reader connects; DiscoveryTimeout reads
     * it after its wait, and stopDevice and stopTransaction send a last command only when it is
     * true.
     */
    public static boolean isDiscovered = false;

    /**
     * Recreated for every start command; its addParameters result is what readCardDataWithReader
     * and the EMVTransactionData reply parse, so a start must have been built before those replies
     * arrive.
     */
    private BuilderParameter builderParameter;
    /**
     * Confirmation dialog showing cardholder, expiry, card and amount; stopDevice and the dialog's
     * cancel action dismiss it.
     */
    private BasicDialogCart cardDialog;
    /**
     * Last command sent by executeCommand. stopDevice reads it to avoid a second
     * EMVTransactionStop, and installPublicKey re-sends it for the next key.
     */
    private Command lastCmd;

    /**
     * Reader handle from RoamReaderUnifiedAPI; stopDevice and stopTransaction release it and set
     * it to null, and several entry points check it before sending.
     */
    public DeviceManager mRP350xReader = null;
    /**
     * The status handler receives connect, disconnect and error events; the response handler
     * receives every command reply and drives transStack.
     */
    DeviceStatusHandler mRP350xReaderStatusHandler = null;
    public DeviceResponseHandler mRP350xReaderResponseHandler = null;

    /**
     * Accumulated hex TLV of card data. getResponseMap appends to it on every reply and
     * renormalises it, so it is reset to an empty string before a new card read, as in
     * getForPan0000 and disableContactLess.
     */
    private String tlv = null;
    /**
     * Card details for the host (KSN, CardNumber, Owner, ExpDate, TAC overrides) filled by
     * getResponseMap and chipTransactionData; sendOnlineResult replaces the whole map with the
     * host reply, which reversal requests then send.
     */
    private HashMap<String, String> trInfo = new HashMap<>();
    /**
     * Pending reader commands. The top is the next to send, so the builders push in the reverse of
     * execution order, and each reply handler pops its own command before sending the new top.
     */
    private Stack<Command> transStack = new Stack<>();
    /**
     * While false, onResponse drops every reply. It goes false while waiting for the host, after
     * the keypad reply and in stopDevice, stopTransaction and onDisconnected, and true again when
     * a new step starts.
     */
    private boolean isAlive = true;
    /**
     * Encrypted PIN block from an OnlinePINBlock entry or the keypad reply; requests carry it only
     * when it is non-empty and not sixteen zeros.
     */
    private String pinBlock = null;
    /**
     * Chooses the built-in Terminal Action Codes in getTransactionDataInputMap; getResponseMap can
     * clear it from the AID, and nothing in this class sets it back to true.
     */
    private boolean isVisaCard = true;
    /**
     * Index of the next key to submit. executeCommand advances it when it sends a key, so while a
     * reply is handled it points one past the key just answered.
     */
    private int currPublicKeyIndex = 0;
    /**
     * True when a payment or refund screen drives the reader, false for setup screens; it decides
     * whether key loading happens in startOrNotPkAndAid and whether AID and key commands end by
     * continuing the stack or by putKsn.
     */
    private boolean flagTrans = false;
    /**
     * Counts the commands queued by startOrNotPkAndAid; the AID reply handlers decrement it and,
     * outside a transaction, call putKsn once it is no longer positive.
     */
    private int numStackPkAid = 0;
    /**
     * Collects key-loading failures, RID plus key index and exponent, for the ReaderError value;
     * startEMVTransaction replaces it for every run.
     */
    private ErrorLogHandler errorLogHandler = new ErrorLogHandler();
    /**
     * Set right before a leading EMVTransactionStop is pushed, so an error reply to that stop is
     * not handled as an error and the sequence continues; the stop reply clears it.
     */
    private boolean skipErrorStop = false;
    /**
     * Amount text for the PIN prompt of swiped cards: "150" and "50" give "150.50", and a refund
     * uses the amount as entered.
     */
    private String amountPinForMagnetic = "";
    /**
     * Hex-encoded text for the next DisplayText command; DisplayText sends nothing while it is
     * null.
     */
    private String textOnScreenReader = null;
    private BuilderHexText builderHexText = new BuilderHexText();
    /**
     * Contactless floor limit in minor units, parsed from hex; amounts at or below it may complete
     * offline when offline operation is on and the TVR does not demand an online check.
     */
    private Integer floorLimit = null;
	/**
	 * Posts work to the main thread for ActivateReader status text and for PanReturn.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Arguments for EMVCompleteTransaction; executeCommand sends nothing for that command while it
	 * is null.
	 */
	private EnumMap<Parameter, Object> completeData = null;
	/**
	 * Keeps error dialogs from stacking: the first error sets it and later errors return early
	 * until a dialog button or a restart clears it.
	 */
	private boolean errorHandlingInProgress = false;
	/**
	 * Result of the last reconciliationPublicKey call.
	 */
	private boolean flagkey = false;
	/**
	 * False after a start failure switched to fallback mode; ConfigureUserInterfaceOptions then
	 * sends a raw command with a 300 timeout instead of the standard options call.
	 */
	private boolean stripeSuccess = true;
	/**
	 * Firmware update callback; while it reports an installation, connect, disconnect and error
	 * events and reply errors are routed to it.
	 */
	private ReaderFirmWareCallback readerFirmWareCallback = null;
	/**
	 * Static pointer to the instance started through startDevice.
	 */
	public static ControllerEmvRoam750 rp750;
	/**
	 * Last four PAN digits passed to the keypad PIN prompt for swiped cards.
	 */
	private String panPinForMagnetic = "";

    public static boolean isChipCard = true;          // признак наличия чипа
    private String               ksn   = null;     // массив синхрапосылки, закодированный в ASCII
    private String               encTrack = null;// массив данных с треков, закодированный в ASCII
    private String                rawDOL      = null;
    /**
     * Name of the last transaction-stage reply, set in onResponse. getResponseMap uses it to pick
     * the tag names for KSN, track and raw DOL and to capture statusTag1 and statusTag2.
     */
    private String            step = "";
    /**
     * Request data kept for the contactless path: parserHandlerContactLess sends it after
     * EMVCompleteTransaction replies, and PanReturn reads its Data and tlv entries.
     */
    private HashMap<String, String> mapDataContactless = new HashMap<String, String>();

    private String cardHolderName;
    private String appId = null;
    private String appLabel = null;
    /**
     * Replaced by the Last4PANDigits value whenever a reply carries one.
     */
    private String panCut = "0172";
    /**
     * Masked PAN from the last PAN entry seen; the Return chip path compares its last four
     * characters with those of the stored transaction.
     */
    private String savedPan = null;
    /**
     * CryptogramInformationData captured while step is EMVTransactionData; "00" on a purchase
     * makes errorEmvTransactionData report a decline.
     */
    private String statusTag1 = null;
    /**
     * TerminalDecisionafterGenerateAC captured while step is EMVCompleteTransaction.
     */
    private String statusTag2 = null;
    /**
     * Currency code returned by the card; a value other than Config.currency's code fails
     * errorEmvTransactionData.
     */
    private String currencyOut = null;
    /**
     * Value of the entry read by Parameter.getEnum(40794L) in readCardDataWithReader.
     */
    private String t9f5a = null;
    private String transactionPersonalIdentificationNumberDataValue = null;
    /**
     * CVMOUTresult text from the reader; isShowSign reads its first byte.
     */
    private String cardholderVerificationMethodResultValue = null;
    /**
     * Terminal verification results, used by the offline decision in errorEmvTransactionData and
     * executePaymentrequest.
     */
    private String tvrValue = null;
    /**
     * Latest PIN block, from OnlinePINBlock or the keypad; isShowSign and isShowSignContactlessEmv
     * treat null or sixteen zeros as no PIN.
     */
    private String pinDataValue = null;
    /**
     * Set when the chip path asks the reader for raw data; the next RawCommand reply then goes to
     * addKsnAndTrackInTlv instead of only advancing the stack.
     */
    private boolean rawKsn = false;
    /**
     * Padded numeric amount echoed in the start reply.
     */
    private String amountBase = "";
    /**
     * Start reply kept so addKsnAndTrackInTlv can add the KSN and track parsed from the later raw
     * command and run getResponseMap over it again.
     */
    private Map<Parameter, Object> dataEmvStartTransaction = null;
    /**
     * amountBase as an integer in minor units, e.g. "000000015050" gives 15050; it stays null when
     * the reply had no amount, which disables the floor-limit offline test.
     */
    private Integer amountWithPoint = null;
    /**
     * CardType name from the start reply, or for swiped cards a card type code from the host or
     * derived from the PAN; isShowSign compares it with "ContactlessEMV".
     */
    private String cardType = null;
    /**
     * UNKNOWN until setGenAC2 records whether the host approved or asked for a reversal; a known
     * state makes the EMVCompleteTransaction reply stop the device and then reverse or finish.
     */
    private StateGenAc2 isGenAc2 = StateGenAc2.UNKNOWN;

	/**
	 * Host reply saved by chipTransactionData and passed to executePaymentrequest once
	 * EMVTransactionData has replied.
	 */
	private	HashMap<String, String> mapDataChip = new HashMap<String, String>();
	/**
	 * Device given to setDevice; the retry button of the setup error dialog reconnects to it
	 * through WaitAndRun.
	 */
	public Device savedDevice = null;
	/**
	 * Host data saved by getPinForMagnetic; the KeyPadControl reply adds PinBlock to it and sends
	 * it on.
	 */
	private HashMap<String, String> keyPadControlMap = null;
	/**
	 * Trimmed KSN from the RetrieveKSN reply; putKsn hands it to the setup screens, and its first
	 * 14 characters key the TPK reconciliation.
	 */
	private String localKsn = null;
	/**
	 * Screen callback for the contactless button and the retry timeout error.
	 */
	private ResponseController responseController = null;
	/**
	 * Number of retries made by getForPan0000; reset on connect and after the limit is reached.
	 */
	private int repeatTransaction = 0;
	
	/**
	 * Card details taken from trInfo by executePaymentrequest, or set by setTransactionDate, and
	 * reused by the confirmation dialog, PanReturn and AutoReversalChip; expDate holds MM/YY after
	 * executePaymentrequest.
	 */
	private String owner;
	private String expDate;
	private String card;

    /**
     * Serial number from the last ReadCapabilities reply; it is appended to the reader number when
     * keys are reconciled.
     */
    public static String currentDeviceSerialNumber;
    /**
     * Serial numbers of readers that reached the raw-command step on a transaction screen,
     * mirrored in default SharedPreferences by the load and save methods.
     */
    public static Set<String> configuredDevicesSerialNumbers = new HashSet<>();
    /**
     * Counts successful SubmitPublicKey replies; the key set is recorded as reconciled only when
     * the count equals the number of keys.
     */
    private int publicKeySuccess = 0;

    /**
     * While false, a disconnect shows no reconnect dialog; onConnected sets it true and a
     * contactless completion clears it.
     */
    private boolean dialogView = true;
	
	// авторизация без пин кода
	public boolean isPinBypassEnabled = false;
	/**
	 * Together with isPinBypassEnabled, lets an aborted or invalid keypad reply skip error
	 * handling.
	 */
	public boolean isCvmSet = false;
	/**
	 * Raw command that loads Config.keyTpk and Config.keyKcv into the reader, built in the
	 * RetrieveKSN reply.
	 */
	String KsnKeyTemp = null;
	/**
	 * Set once that key-loading raw command has been sent, so the following RawCommand reply
	 * repeats the TPK reconciliation.
	 */
	private boolean flagwrite = false;
	/**
	 * Created in onConnected; the ReadVersion reply stores the firmware version in it and the
	 * EnableContactless reply asks it whether contactless is usable, so it must exist before
	 * either reply arrives.
	 */
	UtilVersion utilVersion;
    /**
     * Created when the reader first prompts for a PIN; its elapsed value can turn an
     * EMVTransactionData reply into an error.
     */
    private PinByPass pinByPassUtil = null;
    /**
     * Set when the cardholder presses cancel during the PIN prompt.
     */
    private boolean pinIsSkipped = false;

    /**
     * Picks typeTransaction, builds the AID, key and DOL data and loads the known serial numbers,
     * then either starts the Bluetooth connection flow or initialises the reader directly; in both
     * cases the session continues asynchronously in RP350xReaderStatusHandler.onConnected.
     */
    public ControllerEmvRoam750(Activity context, boolean bluetooth) {
        setContext(context);
        // Return screens and money-back readers count as refunds; otherwise Reader.type decides,
        // and any other screen gets DEFAULT.
        if (context instanceof Return || (context instanceof Reader && Reader.type == Reader.TYPE_MONEYBACK)) {
            typeTransaction = TypeTransaction.RETURN;
        } else if (context instanceof Reader && Reader.type == Reader.TYPE_BUY) {
            typeTransaction = TypeTransaction.PAYMENT;
        } else if (context instanceof Reader && Reader.type == Reader.TYPE_CANCEL) {
            typeTransaction = TypeTransaction.CANCEL;
        } else {
            typeTransaction = TypeTransaction.DEFAULT;
        }
        // Runs after typeTransaction is set because the AID installation and terminal capability
        // choice read it.
        initializeCommandList();
        loadConfiguredDeviceSerialNumbers(context);

        // A new controller starts with no error dialog pending and with replies accepted.
        errorHandlingInProgress = false;
        isAlive = true;
        // With no activity no reader handle or handlers are created, so mRP350xReader stays null.
        if (context == null) {
            return;
        }
        if (bluetooth) {
            startDevice();
        } else {
            // The handlers exist before initialize because onConnected starts sending commands
            // through them as soon as the reader connects.
            mRP350xReaderStatusHandler = new RP350xReaderStatusHandler();
            mRP350xReaderResponseHandler = new RP350xReaderResponseHandler();
            mRP350xReader = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP750x);
            mRP350xReader.initialize(context, mRP350xReaderStatusHandler);
        }
    }

    /**
     * Fills aidsSet, contactlessAIDSet, publicKeyList and the three DOL lists in priority order:
     * built-in defaults, then AIDs from the current reader's configuration, then AIDs stored in
     * preferences, each later source replacing a set wholesale when it yields one.
     */
    private void initializeCommandList() {
        TypeTransaction typeTransaction1 = this.typeTransaction;
        // True only for PAYMENT; it is passed to every AID installation and preference lookup.
        boolean DebitIccBool = false;
        if (typeTransaction1 == TypeTransaction.PAYMENT) {
            DebitIccBool = true;
        } else if (typeTransaction1 == TypeTransaction.RETURN) {
            DebitIccBool = false;
        }
        /// add contactLess AID list
        contactlessAIDSet = new ControllerInitAidList().getControllerInitAidList();
        // Both flags start true because the built-in sets exist; the publicKeyDefault check below
        // can clear them.
        flagContactAidSet = true;
        flagContactLessAidSet = true;
        aidsSet = new HashSet<>();
        // Each built-in AID is passed to the library as six hex strings; the reader receives this
        // set unchanged when neither configuration nor preferences provide AIDs.
        aidsSet.add(new ApplicationIdentifier("A000000004", "1010", "0002", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000042", "1010", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000004", "9999", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000004", "3060", "0002", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000004", "6000", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "1010", "008C", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "2010", "008C", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "3010", "008C", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "2020", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "8010", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000225", "2306", "3033", "3031", "00", "01"));

        // With publicKeyDefault off the built-in AIDs are dropped and both submit flags cleared;
        // only the preference lookups below set the flags again.
        boolean publicKeyDefault = BaseAppUtils.getBoolValue("publicKeyDefault");
        if (publicKeyDefault) {
            aidsSet.add(new ApplicationIdentifier("A000000025", "01", "3033", "3031", "00", "01"));
        } else {
            aidsSet = null;
            flagContactAidSet = false;
            contactlessAIDSet = null;
            flagContactLessAidSet = false;
        }

        // Built-in CA keys, each given as RID, key index, modulus and exponent;
        // reconciliationPublicKey may later replace this list.
        publicKeyList = new ArrayList<>();
        publicKeyList.add(new PublicKey("A000000003", "07", "A89F25A56FA6DA258C8CA8B40427D927B4A1EB4D7EA326BBB12F97DED70AE5E4480FC9C5E8A972177110A1CC318D06D2F8F5C4844AC5FA79A4DC470BB11ED635699C17081B90F1B984F12E92C1C529276D8AF8EC7F28492097D8CD5BECEA16FE4088F6CFAB4A1B42328A1B996F9278B0B7E3311CA5EF856C2F888474B83612A82E4E00D0CD4069A6783140433D50725F", "03"));
        publicKeyList.add(new PublicKey("A000000003", "08", "D9FD6ED75D51D0E30664BD157023EAA1FFA871E4DA65672B863D255E81E137A51DE4F72BCC9E44ACE12127F87E263D3AF9DD9CF35CA4A7B01E907000BA85D24954C2FCA3074825DDD4C0C8F186CB020F683E02F2DEAD3969133F06F7845166ACEB57CA0FC2603445469811D293BFEFBAFAB57631B3DD91E796BF850A25012F1AE38F05AA5C4D6D03B1DC2E568612785938BBC9B3CD3A910C1DA55A5A9218ACE0F7A21287752682F15832A678D6E1ED0B", "03"));
        publicKeyList.add(new PublicKey("A000000003", "09", "9D912248DE0A4E39C1A7DDE3F6D2588992C1A4095AFBD1824D1BA74847F2BC4926D2EFD904B4B54954CD189A54C5D1179654F8F9B0D2AB5F0357EB642FEDA95D3912C6576945FAB897E7062CAA44A4AA06B8FE6E3DBA18AF6AE3738E30429EE9BE03427C9D64F695FA8CAB4BFE376853EA34AD1D76BFCAD15908C077FFE6DC5521ECEF5D278A96E26F57359FFAEDA19434B937F1AD999DC5C41EB11935B44C18100E857F431A4A5A6BB65114F174C2D7B59FDF237D6BB1DD0916E644D709DED56481477C75D95CDD68254615F7740EC07F330AC5D67BCD75BF23D28A140826C026DBDE971A37CD3EF9B8DF644AC385010501EFC6509D7A41", "03"));
        publicKeyList.add(new PublicKey("A000000003", "92", "996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F", "03"));
        publicKeyList.add(new PublicKey("A000000003", "94", "ACD2B12302EE644F3F835ABD1FC7A6F62CCE48FFEC622AA8EF062BEF6FB8BA8BC68BBF6AB5870EED579BC3973E121303D34841A796D6DCBC41DBF9E52C4609795C0CCF7EE86FA1D5CB041071ED2C51D2202F63F1156C58A92D38BC60BDF424E1776E2BC9648078A03B36FB554375FC53D57C73F5160EA59F3AFC5398EC7B67758D65C9BFF7828B6B82D4BE124A416AB7301914311EA462C19F771F31B3B57336000DFF732D3B83DE07052D730354D297BEC72871DCCF0E193F171ABA27EE464C6A97690943D59BDABB2A27EB71CEEBDAFA1176046478FD62FEC452D5CA393296530AA3F41927ADFE434A2DF2AE3054F8840657A26E0FC617", "03"));
        publicKeyList.add(new PublicKey("A000000003", "95", "BE9E1FA5E9A803852999C4AB432DB28600DCD9DAB76DFAAA47355A0FE37B1508AC6BF38860D3C6C2E5B12A3CAAF2A7005A7241EBAA7771112C74CF9A0634652FBCA0E5980C54A64761EA101A114E0F0B5572ADD57D010B7C9C887E104CA4EE1272DA66D997B9A90B5A6D624AB6C57E73C8F919000EB5F684898EF8C3DBEFB330C62660BED88EA78E909AFF05F6DA627B", "03"));
        publicKeyList.add(new PublicKey("A000000003", "99", "AB79FCC9520896967E776E64444E5DCDD6E13611874F3985722520425295EEA4BD0C2781DE7F31CD3D041F565F747306EED62954B17EDABA3A6C5B85A1DE1BEB9A34141AF38FCF8279C9DEA0D5A6710D08DB4124F041945587E20359BAB47B7575AD94262D4B25F264AF33DEDCF28E09615E937DE32EDC03C54445FE7E382777", "03"));
        publicKeyList.add(new PublicKey("A000000003", "88", "BFAEA0F659C8955A71EE525B7F9C9AEEDB1637A4050E46CA452EEEA52B01FFF3AEFAB46F477A261D74D09A8BF73E8FD6028B98137904B93F8B8259585A9E64B2EE0EE7F13798564A8F6800FFB99BC15EB48D9061E4EEC5F12A1598B1F30EF9398D09118EFF08A8942B94831A85B34C3F42BCDCCE3F336606A415DCFF5B9D1CFF37D1BE15D59D3C352E5726DA819F0CDB", "03"));

        publicKeyList.add(new PublicKey("A000000004", "04", "A6DA428387A502D7DDFB7A74D3F412BE762627197B25435B7A81716A700157DDD06F7CC99D6CA28C2470527E2C03616B9C59217357C2674F583B3BA5C7DCF2838692D023E3562420B4615C439CA97C44DC9A249CFCE7B3BFB22F68228C3AF13329AA4A613CF8DD853502373D62E49AB256D2BC17120E54AEDCED6D96A4287ACC5C04677D4A5A320DB8BEE2F775E5FEC5", "03"));
        publicKeyList.add(new PublicKey("A000000004", "05", "B8048ABC30C90D976336543E3FD7091C8FE4800DF820ED55E7E94813ED00555B573FECA3D84AF6131A651D66CFF4284FB13B635EDD0EE40176D8BF04B7FD1C7BACF9AC7327DFAA8AA72D10DB3B8E70B2DDD811CB4196525EA386ACC33C0D9D4575916469C4E4F53E8E1C912CC618CB22DDE7C3568E90022E6BBA770202E4522A2DD623D180E215BD1D1507FE3DC90CA310D27B3EFCCD8F83DE3052CAD1E48938C68D095AAC91B5F37E28BB49EC7ED597", "03"));
        publicKeyList.add(new PublicKey("A000000004", "06", "CB26FC830B43785B2BCE37C81ED334622F9622F4C89AAE641046B2353433883F307FB7C974162DA72F7A4EC75D9D657336865B8D3023D3D645667625C9A07A6B7A137CF0C64198AE38FC238006FB2603F41F4F3BB9DA1347270F2F5D8C606E420958C5F7D50A71DE30142F70DE468889B5E3A08695B938A50FC980393A9CBCE44AD2D64F630BB33AD3F5F5FD495D31F37818C1D94071342E07F1BEC2194F6035BA5DED3936500EB82DFDA6E8AFB655B1EF3D0D7EBF86B66DD9F29F6B1D324FE8B26CE38AB2013DD13F611E7A594D675C4432350EA244CC34F3873CBA06592987A1D7E852ADC22EF5A2EE28132031E48F74037E3B34AB747F", "03"));

        publicKeyList.add(new PublicKey("A000000004", "EF", "A191CB87473F29349B5D60A88B3EAEE0973AA6F1A082F358D849FDDFF9C091F899EDA9792CAF09EF28F5D22404B88A2293EEBBC1949C43BEA4D60CFD879A1539544E09E0F09F60F065B2BF2A13ECC705F3D468B9D33AE77AD9D3F19CA40F23DCF5EB7C04DC8F69EBA565B1EBCB4686CD274785530FF6F6E9EE43AA43FDB02CE00DAEC15C7B8FD6A9B394BABA419D3F6DC85E16569BE8E76989688EFEA2DF22FF7D35C043338DEAA982A02B866DE5328519EBBCD6F03CDD686673847F84DB651AB86C28CF1462562C577B853564A290C8556D818531268D25CC98A4CC6A0BDFFFDA2DCCA3A94C998559E307FDDF915006D9A987B07DDAEB3B", "03"));
        publicKeyList.add(new PublicKey("A000000004", "F1", "A0DCF4BDE19C3546B4B6F0414D174DDE294AABBB828C5A834D73AAE27C99B0B053A90278007239B6459FF0BBCD7B4B9C6C50AC02CE91368DA1BD21AAEADBC65347337D89B68F5C99A09D05BE02DD1F8C5BA20E2F13FB2A27C41D3F85CAD5CF6668E75851EC66EDBF98851FD4E42C44C1D59F5984703B27D5B9F21B8FA0D93279FBBF69E090642909C9EA27F898959541AA6757F5F624104F6E1D3A9532F2A6E51515AEAD1B43B3D7835088A2FAFA7BE7", "03"));
        publicKeyList.add(new PublicKey("A000000004", "F3", "98F0C770F23864C2E766DF02D1E833DFF4FFE92D696E1642F0A88C5694C6479D16DB1537BFE29E4FDC6E6E8AFD1B0EB7EA0124723C333179BF19E93F10658B2F776E829E87DAEDA9C94A8B3382199A350C077977C97AFF08FD11310AC950A72C3CA5002EF513FCCC286E646E3C5387535D509514B3B326E1234F9CB48C36DDD44B416D23654034A66F403BA511C5EFA3", "03"));
        publicKeyList.add(new PublicKey("A000000004", "F8", "A1F5E1C9BD8650BD43AB6EE56B891EF7459C0A24FA84F9127D1A6C79D4930F6DB1852E2510F18B61CD354DB83A356BD190B88AB8DF04284D02A4204A7B6CB7C5551977A9B36379CA3DE1A08E69F301C95CC1C20506959275F41723DD5D2925290579E5A95B0DF6323FC8E9273D6F849198C4996209166D9BFC973C361CC826E1", "03"));
        publicKeyList.add(new PublicKey("A000000004", "FF", "B855CC64313AF99C453D181642EE7DD21A67D0FF50C61FE213BCDC18AFBCD07722EFDD2594EFDC227DA3DA23ADCC90E3FA907453ACC954C47323BEDCF8D4862C457D25F47B16D7C3502BE081913E5B0482D838484065DA5F6659E00A9E5D570ADA1EC6AF8C57960075119581FC81468D", "03"));

        publicKeyList.add(new PublicKey("A000000004", "FA", "A90FCD55AA2D5D9963E35ED0F440177699832F49C6BAB15CDAE5794BE93F934D4462D5D12762E48C38BA83D8445DEAA74195A301A102B2F114EADA0D180EE5E7A5C73E0C4E11F67A43DDAB5D55683B1474CC0627F44B8D3088A492FFAADAD4F42422D0E7013536C3C49AD3D0FAE96459B0F6B1B6056538A3D6D44640F94467B108867DEC40FAAECD740C00E2B7A8852D", "03"));
        publicKeyList.add(new PublicKey("A000000004", "FE", "A653EAC1C0F786C8724F737F172997D63D1C3251C44402049B865BAE877D0F398CBFBE8A6035E24AFA086BEFDE9351E54B95708EE672F0968BCD50DCE40F783322B2ABA04EF137EF18ABF03C7DBC5813AEAEF3AA7797BA15DF7D5BA1CBAF7FD520B5A482D8D3FEE105077871113E23A49AF3926554A70FE10ED728CF793B62A1", "03"));

        publicKeyList.add(new PublicKey("A000000025", "10", "CF98DFEDB3D3727965EE7797723355E0751C81D2D3DF4D18EBAB9FB9D49F38C8C4A826B99DC9DEA3F01043D4BF22AC3550E2962A59639B1332156422F788B9C16D40135EFD1BA94147750575E636B6EBC618734C91C1D1BF3EDC2A46A43901668E0FFC136774080E888044F6A1E65DC9AAA8928DACBEB0DB55EA3514686C6A732CEF55EE27CF877F110652694A0E3484C855D882AE191674E25C296205BBB599455176FDD7BBC549F27BA5FE35336F7E29E68D783973199436633C67EE5A680F05160ED12D1665EC83D1997F10FD05BBDBF9433E8F797AEE3E9F02A34228ACE927ABE62B8B9281AD08D3DF5C7379685045D7BA5FCDE58637", "03"));
        publicKeyList.add(new PublicKey("A000000025", "0E", "AA94A8C6DAD24F9BA56A27C09B01020819568B81A026BE9FD0A3416CA9A71166ED5084ED91CED47DD457DB7E6CBCD53E560BC5DF48ABC380993B6D549F5196CFA77DFB20A0296188E969A2772E8C4141665F8BB2516BA2C7B5FC91F8DA04E8D512EB0F6411516FB86FC021CE7E969DA94D33937909A53A57F907C40C22009DA7532CB3BE509AE173B39AD6A01BA5BB85", "03"));
        publicKeyList.add(new PublicKey("A000000025", "0F", "C8D5AC27A5E1FB89978C7C6479AF993AB3800EB243996FBB2AE26B67B23AC482C4B746005A51AFA7D2D83E894F591A2357B30F85B85627FF15DA12290F70F05766552BA11AD34B7109FA49DE29DCB0109670875A17EA95549E92347B948AA1F045756DE56B707E3863E59A6CBE99C1272EF65FB66CBB4CFF070F36029DD76218B21242645B51CA752AF37E70BE1A84FF31079DC0048E928883EC4FADD497A719385C2BBBEBC5A66AA5E5655D18034EC5", "03"));
        publicKeyList.add(new PublicKey("A000000025", "03", "B0C2C6E2A6386933CD17C239496BF48C57E389164F2A96BFF133439AE8A77B20498BD4DC6959AB0C2D05D0723AF3668901937B674E5A2FA92DDD5E78EA9D75D79620173CC269B35F463B3D4AAFF2794F92E6C7A3FB95325D8AB95960C3066BE548087BCB6CE12688144A8B4A66228AE4659C634C99E36011584C095082A3A3E3", "03"));
        publicKeyList.add(new PublicKey("A000000004", "F1", "C4BC12801C975A0F13F81290D953313BB0ACB341458E8A07C77DDE0DA558C27886FE29C289C6E3480F6C6B39563F1E63E17C2E80C7A4C16CC9E9BDBC5A9BB5806EE983059643C5351A990A6938F616D828E7CB865016B16CF6809087D568C7874DBA67785600B64F1E148187DC75BC3FD30FDA63C5FC9E91C6958CE2986CD0FA3354D62AE00E5CDD144C220A228DA7C948918DEE92AD3DB69326600865A4229963E3FB94D9E79AC4350AC9ED44274EBD", "03"));

        // A fresh handler per construction, so errors logged while loading stored contactless AIDs
        // start empty.
        errorLogApplicationIdHandler = new ErrorLogHandler();

        // Terminal capabilities of the last contactless AID installed from the configuration,
        // passed on to the contactless preference lookup; it stays null when the configuration has
        // no contactless AIDs.
        String str = null;
        // AIDs configured for the current reader replace the default ones
        if (Config.readers != null && Config.readerNumber != null) {
            for (int i = 0; i < Config.readers.size(); i++) {
                if (Config.readers.get(i).getReaderName().equals(Config.readerNumber)) {
                    // The matching reader's TPK and KCV go into global Config, where the
                    // RetrieveKSN reply uses them to build the key-loading raw command.
                    Config.keyTpk = Config.readers.get(i).getTerminalPinKey();
                    Config.keyKcv = Config.readers.get(i).getKeyCheckValue();
                    // Only a non-empty AppId list replaces the sets; both are recreated empty
                    // first, so built-in AIDs missing from the configuration are not kept.
                    if (Config.readers.get(i).getAppIds() != null && !Config.readers.get(i).getAppIds().isEmpty()) {
                        aidsSet = null;
                        contactlessAIDSet = null;
                        aidsSet = new HashSet<>();
                        contactlessAIDSet = new HashSet<>();

                        for (int j = 0; j < Config.readers.get(i).getAppIds().size(); j++) {
                            AppId appId = Config.readers.get(i).getAppIds().get(j);
                            if (appId != null) {
                                if (AppIdType.CONTACTLESS == appId.getType()) {
                                    List<ContactlessLimit> contactlessLimit = Config.readers.get(i).getContactlessLimits();

                                    // Contactless AIDs carry terminal capabilities for the
                                    // transaction type: payments use the normal value, every other
                                    // type the refund value.
                                    if (typeTransaction == TypeTransaction.PAYMENT) {
                                        str = Config.readers.get(i).getTerminalCapabilities();
                                    } else {
                                        str = Config.readers.get(i).getTerminalCapabilitiesForRefund();
                                    }
                                    // A null result skips the AID instead of adding an empty
                                    // entry.
                                    ApplicationIdentifier applicationIdentifier = ApidKeyUtil.getInstallApidList(appId, contactlessLimit, true, DebitIccBool, typeTransaction, null, str);
                                    if (applicationIdentifier != null) {
                                        contactlessAIDSet.add(applicationIdentifier);
                                    }
                                } else {
                                    ApplicationIdentifier applicationIdentifier = ApidKeyUtil.getInstallApidList(appId, null, false, DebitIccBool, typeTransaction, null, null);
                                    if (applicationIdentifier != null) {
                                        aidsSet.add(applicationIdentifier);
                                    }
                                }
                                flagkeyApid = true;
                            }
                        }
                        // Records the configured AIDs as reconciled for this reader once per
                        // matching reader.
                        ApidKeyUtil.ReconciliationKeyApid(Config.readerNumber, context, "Init");
                    }
                }
            }
        }
        // AIDs stored in preferences take precedence
        if (ApidKeyUtil.getKeyApidFromPrefs(context, false, DebitIccBool, typeTransaction, null, null) != null) {
            // The preference lookup runs a second time to take the value once the first call
            // showed it is non-null.
            aidsSet = ApidKeyUtil.getKeyApidFromPrefs(context, false, DebitIccBool, typeTransaction, null, null);
            flagContactAidSet = true;
        }
        // The contactless lookup receives str, so it sees terminal capabilities only when the
        // configuration supplied contactless AIDs; only the assigning call gets
        // errorLogApplicationIdHandler.
        if (ApidKeyUtil.getKeyApidFromPrefs(context, true, DebitIccBool, typeTransaction, null, str) != null) {
            contactlessAIDSet = ApidKeyUtil.getKeyApidFromPrefs(context, true, DebitIccBool,
                    typeTransaction, errorLogApplicationIdHandler, str);
            flagContactLessAidSet = true;
        }

        // Amount DOL: tags the reader returns with the start reply; the KSN, PAN, track
        // equivalent, CVM result and PIN block entries feed getResponseMap and the host request.
        amountDOLList = new ArrayList<>();
        amountDOLList.add(Parameter.KSN);               // KSN
        amountDOLList.add(Parameter.CardHolderName);    // 5F20
        amountDOLList.add(Parameter.Track2EquivalentData);    // 57
        amountDOLList.add(Parameter.PANSequenceNumber);    // 5F34
        amountDOLList.add(Parameter.ApplicationExpirationDate);         // 5F24  date (y y m m d d)
        amountDOLList.add(Parameter.ApplicationEffectiveDate);          // 5F25
        amountDOLList.add(Parameter.ApplicationIdentifier);             // 4F
        amountDOLList.add(Parameter.ApplicationLabel);                  // 50
        amountDOLList.add(Parameter.getEnum(0x8C));                    // [8C]
        amountDOLList.add(Parameter.getEnum(0x9F10));                    // [9F10]
        amountDOLList.add(Parameter.ApplicationCryptogram);             // [9F26] Application Cryptogram
        amountDOLList.add(Parameter.CryptogramInformationData);         // [9F27] Cryptogram Information Data
        amountDOLList.add(Parameter.UnpredictableNumber);               // [9F37] Unpredictable Number
        amountDOLList.add(Parameter.CardholderVerificationMethodResult);//[9F34]
        amountDOLList.add(Parameter.IssuerApplicationData);             // [9F10]
        amountDOLList.add(Parameter.ApplicationTransactionCounter);     // [9F36]
        amountDOLList.add(Parameter.TransactionStatusInformation);      // [9B]
        amountDOLList.add(Parameter.getEnum(0x82));                     // [82]
        amountDOLList.add(Parameter.getEnum(0x84));                     // [84]
        amountDOLList.add(Parameter.TerminalVerificationResults);       // [95]
        amountDOLList.add(Parameter.TerminalType);              // [9F35]
        amountDOLList.add(Parameter.TerminalApplicationIdentifier);           // 9F06
        amountDOLList.add(Parameter.ApplicationVersionNumber);
        amountDOLList.add(Parameter.PAN);
        amountDOLList.add(Parameter.TransactionPersonalIdentificationNumberData); // [99]
        amountDOLList.add(Parameter.InterfaceDeviceSerialNumber);
        amountDOLList.add(Parameter.CVMOUTresult);
        amountDOLList.add(Parameter.ContactlessInformationOut);
        amountDOLList.add(Parameter.TerminalCapabilities);
        amountDOLList.add(Parameter.OnlinePINBlock);
        amountDOLList.add(Parameter.AuthorizationResponseCode);

        // Online DOL for the contact interface; ConfigureContactlessOnlineDOLData sends the same
        // list after adding the track tags.
        onlineDOLList = new ArrayList<>();
        onlineDOLList.add(Parameter.KSN);               // KSN
        onlineDOLList.add(Parameter.PAN);    // [5A]
        onlineDOLList.add(Parameter.ApplicationExpirationDate);         // 5F24  date (y y m m d d)
        onlineDOLList.add(Parameter.ApplicationEffectiveDate);          // 5F25
        onlineDOLList.add(Parameter.ApplicationIdentifier);             // 4F
        onlineDOLList.add(Parameter.IssuerApplicationData);             // [9F10]
        onlineDOLList.add(Parameter.PANSequenceNumber);    // 5F34
        onlineDOLList.add(Parameter.ApplicationLabel);                  // 50
        onlineDOLList.add(Parameter.getEnum(0x8C));                    // [8C]
        onlineDOLList.add(Parameter.getEnum(0x9F10));                    // [9F10]
        onlineDOLList.add(Parameter.Track2EquivalentData);  // 57
        onlineDOLList.add(Parameter.ApplicationCryptogram);             // [9F26] Application Cryptogram
        onlineDOLList.add(Parameter.CryptogramInformationData);         // [9F27] Cryptogram Information Data
        onlineDOLList.add(Parameter.TransactionStatusInformation);      // [9B]
        onlineDOLList.add(Parameter.getEnum(0x82));                     // [82]
        onlineDOLList.add(Parameter.getEnum(0x84));                     // [84]
        onlineDOLList.add(Parameter.TerminalVerificationResults);       // [95]
        onlineDOLList.add(Parameter.ApplicationTransactionCounter);     // [9F36]
        onlineDOLList.add(Parameter.UnpredictableNumber);               // [9F37] Unpredictable Number
        onlineDOLList.add(Parameter.TerminalType);              // [9F35]
        onlineDOLList.add(Parameter.InterfaceDeviceSerialNumber);
        onlineDOLList.add(Parameter.getEnum(0xDF4F)); // [DF4F]
        onlineDOLList.add(Parameter.TransactionPersonalIdentificationNumberData); // [99]
        onlineDOLList.add(Parameter.CardholderVerificationMethodResult);//[9F34]
        onlineDOLList.add(Parameter.CVMOUTresult);
        onlineDOLList.add(Parameter.ContactlessInformationOut);
        onlineDOLList.add(Parameter.TerminalCapabilities);
        onlineDOLList.add(Parameter.OnlinePINBlock);
        onlineDOLList.add(Parameter.AuthorizationResponseCode);

        // Response DOL; unlike the other two it also asks for TransactionSequenceCounter.
        responseDOLList = new ArrayList<>();
        responseDOLList.add(Parameter.KSN);               // KSN
        responseDOLList.add(Parameter.CVMOUTresult);
        responseDOLList.add(Parameter.PANSequenceNumber);    // 5F34
        responseDOLList.add(Parameter.ApplicationLabel);                  // 50
        responseDOLList.add(Parameter.TerminalVerificationResults);            //[95]
        responseDOLList.add(Parameter.TransactionStatusInformation);      // [9B]
        responseDOLList.add(Parameter.Track2EquivalentData);  // 57
        responseDOLList.add(Parameter.ApplicationCryptogram);
        responseDOLList.add(Parameter.CryptogramInformationData);         // [9F27] Cryptogram Information Data
        responseDOLList.add(Parameter.IssuerApplicationData);             // [9F10]
        responseDOLList.add(Parameter.UnpredictableNumber);
        responseDOLList.add(Parameter.ApplicationTransactionCounter);
        responseDOLList.add(Parameter.CardholderVerificationMethodResult);
        responseDOLList.add(Parameter.TerminalType);
        responseDOLList.add(Parameter.TransactionSequenceCounter);
        responseDOLList.add(Parameter.CardHolderName);   // [5F20]
        responseDOLList.add(Parameter.getEnum(0x4F)); // [4F] AID
        responseDOLList.add(Parameter.getEnum(0x82));                     // [82]
        responseDOLList.add(Parameter.getEnum(0x84));                     // [84]
        responseDOLList.add(Parameter.InterfaceDeviceSerialNumber);
        responseDOLList.add(Parameter.TransactionPersonalIdentificationNumberData); // [99]
        responseDOLList.add(Parameter.ContactlessInformationOut);
        responseDOLList.add(Parameter.TerminalCapabilities);
        responseDOLList.add(Parameter.OnlinePINBlock);
        responseDOLList.add(Parameter.AuthorizationResponseCode);

    }

    /**
     * Each track tag is added only if missing, so running this for every contactless configuration
     * does not duplicate entries; PayPassThirdPartyData goes into the online list only.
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
     * Removes the tags appendDolListTrackDataContactless adds; removing an absent element leaves a
     * list unchanged, so repeated calls change nothing.
     */
    private void deleteDolListTrackDataContactless() {
        onlineDOLList.remove(Parameter.Track1Data);
        onlineDOLList.remove(Parameter.Track2DataMasterCard);
        onlineDOLList.remove(Parameter.PayPassThirdPartyData);
        responseDOLList.remove(Parameter.Track1Data);
        responseDOLList.remove(Parameter.Track2DataMasterCard);
    }

    /**
     * Debug helper that logs each parameter with its tag in hex, e.g. tag 0x9F26 logs as 9f26.
     */
    private void interateSet(String operation, Set<Parameter> sets) {
        CustomLog.d("tag", "----------------------");
        CustomLog.d("tag", "Operation = " + operation);
        for (Parameter param : sets) {
            CustomLog.d("tag", "Parameter." + param.name() + " = " + Long.toHexString(param.getTag()));
        }
        CustomLog.d("tag", "----------------------");
    }

    /**
     * Builds the EMVStartTransaction arguments at send time from the current screen's amount,
     * Config, the reader configuration and the contactless limits, then lets BuilderParameter add
     * its extra data.
     */
    private Map<Parameter, Object> getStartTransactionInputMap() {

        // Replaced on every start, so the addParameters calls made for the following replies use
        // this start's builder.
        builderParameter = new BuilderParameter();
        ManagerDate managerDate = new ManagerDate();
        String transactionAmount;
        String transactionAmountPadded = null;
        EnumMap<Parameter, Object> startTransMap = new EnumMap<>(Parameter.class);
        startTransMap.put(Parameter.Command, Command.EMVStartTransaction);
        startTransMap.put(Parameter.TransactionCurrencyCode, Config.currency.getCode());
        // Other Reader.type values leave TransactionType unset.
        if (Reader.type == Reader.TYPE_BUY) { //Sale
            startTransMap.put(Parameter.TransactionType, "00");
        } else if (Reader.type == Reader.TYPE_MONEYBACK) { //Return
            startTransMap.put(Parameter.TransactionType, "20");
        } else if (Reader.type == Reader.TYPE_CANCEL) { //Cancellation
            startTransMap.put(Parameter.TransactionType, "02");
        }

        if (context instanceof Reader) {
            if (Reader.type == Reader.TYPE_BUY) { //Sale
                // summRub and summCop are concatenated into minor units, e.g. "150" and "50" give
                // "15050".
                transactionAmount = ((Reader) context).summRub + ((Reader) context).summCop;
                // The PIN prompt amount keeps a decimal point: "150" and "50" give "150.50", while
                // an empty or blank summCop leaves "150".
                amountPinForMagnetic = ((Reader) context).summRub;
                if (((Reader) context).summCop != null && !((Reader) context).summCop.equals("") && !((Reader) context).summCop.equals(" ")) {
                    amountPinForMagnetic = amountPinForMagnetic + "." + ((Reader) context).summCop;
                }
                // An amount beyond Integer.MAX_VALUE cannot go through Integer.valueOf for the
                // binary amount, so contactless is switched off in Config.
                if (Long.valueOf(transactionAmount) > 2147483647) {
                    Config.ContactLess = false;
                }
                // Left-pads with zeros to twelve digits: "15050" becomes "000000015050"; longer
                // strings are kept as they are.
                StringBuilder sb = new StringBuilder(transactionAmount);
                int stlength = sb.length();
                transactionAmountPadded = sb.toString();
                if (stlength < 12) {
                    int n = 12 - stlength;
                    for (int k = 0; k < n; k++) {
                        transactionAmountPadded = "0" + transactionAmountPadded;
                    }
                }

                // The binary amount is the hex form of the same value, e.g. 15050 is 3ACA, widened
                // to eight characters by Util.addZero; if the conversion throws, the empty string
                // is widened instead.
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
            } else if ((context instanceof Reader) && Reader.type == Reader.TYPE_MONEYBACK) { //Return
                startTransMap.put(Parameter.AmountAuthorizedNumeric, "000000000001");
            } else if ((context instanceof Reader) && Reader.type == Reader.TYPE_CANCEL) { //Cancellation
                startTransMap.put(Parameter.AmountAuthorizedNumeric, "000000000000");
            }
        } else if (context instanceof Return) {
            // The Return screen's amount is text: separators are removed, so "150.50" becomes
            // "15050". Any exception, such as a null amount, is swallowed and leaves no amount in
            // the map, as does an empty string.
            try {
                transactionAmount = ((Return) context).cashbackAmount;
                amountPinForMagnetic = transactionAmount;
                transactionAmount = transactionAmount.replace(".", "").replace(",", "");
                StringBuilder sb = new StringBuilder(transactionAmount);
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

        // Fields common to every start; TerminalCountryCode may be overridden below from the
        // reader configuration.
        startTransMap.put(Parameter.AmountOtherNumeric, "000000000000");
        startTransMap.put(Parameter.TerminalCountryCode, BaseAppUtils.getStringValue("countryCode"));
        startTransMap.put(Parameter.TransactionDate, managerDate.getDateServer());
        startTransMap.put(Parameter.TransactionTime, managerDate.getFinalTime());
        // The Return screen uses the reader's refund capabilities and other screens the normal
        // ones, each falling back to a fixed value when missing or empty; when Config has readers
        // but none matches by name, no TerminalCapabilities is put at all.
        if (context instanceof Return) {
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

        // Contactless starts add a binary other-amount, the currency exponent, online PIN block
        // settings and their own additional capabilities.
        if (Config.ContactLess) {
            //binOther
            startTransMap.put(Parameter.AmountOtherBinary, "00000001");
            // The exponent is decimal text, e.g. 2 gives "2", widened to two characters by
            // Util.addZero.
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

        // Limits come from LimitsUtil for the current reader and currency.
        LimitsUtil limitsUtil = new LimitsUtil();
        com.renmelio.acquiring.network.response.objects.Reader reader = Util.getReaderFromConfig(Config.readerNumber);

        // A configured country code overrides the preference value, prefixed with "0", e.g. "123"
        // becomes "0123".
        if (reader != null && reader.getCountryCode() != null) {
            startTransMap.put(Parameter.TerminalCountryCode, "0" + reader.getCountryCode());
        }

        // Only payments use the configured overall contactless limit; other types keep the fixed
        // default.
        ContactlessLimit limit = limitsUtil.getLimit(context, reader, Config.currency.getCode());
        String contactlessTransactionLimit = "77359400";
        if (typeTransaction == TypeTransaction.PAYMENT) {
            contactlessTransactionLimit = limit.getContactlessTransactionLimit();
        }
        startTransMap.put(Parameter.OverallContactlessTransactionLimit, contactlessTransactionLimit);
        startTransMap.put(Parameter.TerminalFloorLimit, limit.getContactlessFloorLimit());
        // The floor limit is hex: "00002710" gives floorLimit 10000, later compared with
        // amountWithPoint for offline approval.
        if (limit != null && limit.getContactlessFloorLimit() != null) {
            floorLimit = Integer.parseInt(limit.getContactlessFloorLimit(), 16);
        }

        // Refunds send a GenerateACControl value that the other types do not.
        if (typeTransaction == TypeTransaction.RETURN) {
            startTransMap.put(Parameter.GenerateACControl, "02");
        }

        //roaminitdata
        builderParameter.addAdditionalDataInformationRoam(startTransMap);
        return startTransMap;
    }

    /**
     * Arguments for EMVTransactionData: fixed threshold and percentages, Terminal Action Codes
     * picked by isVisaCard and then overridden by any TAC values chipTransactionData stored in
     * trInfo, PIN settings and the contactless floor limit.
     */
    private Map<Parameter, Object> getTransactionDataInputMap() {
        EnumMap<Parameter, Object> transDataMap = new EnumMap<>(Parameter.class);
        transDataMap.put(Parameter.Command, Command.EMVTransactionData);

        // This zero floor limit is overwritten with the contactless floor limit at the end.
        transDataMap.put(Parameter.TerminalFloorLimit, "00000000");

        //binThreshold
        transDataMap.put(Parameter.ThresholdValue, "00000000");

        //binTarget
        transDataMap.put(Parameter.TargetPercentage, "00");

        //binMax
        transDataMap.put(Parameter.Maximumtargetpercentage, "00");

        //binTerminalActionCodeDefault
        if (isVisaCard) {
            // The two built-in TAC sets are sent as given; isVisaCard alone chooses between them.
            transDataMap.put(Parameter.TerminalActionCodeDefault, "DC4000A800");
            transDataMap.put(Parameter.TerminalActionCodeDenial, "0010000000");
            transDataMap.put(Parameter.TerminalActionCodeOnline, "DC4004F800");
        } else {
            transDataMap.put(Parameter.TerminalActionCodeDefault, "FC50BCA000");
            transDataMap.put(Parameter.TerminalActionCodeDenial, "0000000000");
            transDataMap.put(Parameter.TerminalActionCodeOnline, "FC50BCF800");
        }
        // Host-supplied TACs win over both built-in sets; they are in trInfo before
        // EMVTransactionData is sent because chipTransactionData stores them before sending the
        // next command.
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

    /**
     * Fixed online-result arguments for EMVCompleteTransaction; executeCommand sends completeData
     * for that command, not this map.
     */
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

    /**
     * executeCommand calls this with null, so an EMVFinalApplicationSelection taken from the stack
     * selects the fixed AID; a chosen application goes through
     * sendFinalApplicationSelectionCommand.
     */
    private Map<Parameter, Object> getFinalApplicationSelectionInputMap(ApplicationIdentifier applicationIdentifier) {

        EnumMap<Parameter, Object> applSelectMap = new EnumMap<>(Parameter.class);
        applSelectMap.put(Parameter.Command, Command.EMVFinalApplicationSelection);
        if (applicationIdentifier != null) {
            applSelectMap.put(Parameter.ApplicationIdentifier, applicationIdentifier.getAID());
        } else {
            applSelectMap.put(Parameter.ApplicationIdentifier, "A0000000031010");
        }
        return applSelectMap;
    }

    /**
     * Sends final selection for the AID picked after a LIST_OF_AIDS reply; a null identifier sends
     * the command without an AID. The reply is handled like a start reply in
     * readCardDataWithReader.
     */
    private void sendFinalApplicationSelectionCommand(ApplicationIdentifier applicationIdentifier, DeviceResponseHandler responseHandler) {
        EnumMap<Parameter, Object> applSelectMap = new EnumMap<>(Parameter.class);
        applSelectMap.put(Parameter.Command, Command.EMVFinalApplicationSelection);
        if (applicationIdentifier != null) {
            applSelectMap.put(Parameter.ApplicationIdentifier, applicationIdentifier.getAID());
        }
        mRP350xReader.getTransactionManager().sendCommand(applSelectMap, responseHandler);
    }

    /**
     * Queues EnableContactless unless the disableFunctionContactLess preference is set; the reply
     * to it decides Config.ContactLess.
     */
    public void addContactLessCommand() {
        if (!BaseAppUtils.getBoolValue("disableFunctionContactLess")) {
            transStack.push(Command.EnableContactless);
        }
    }

    /**
     * Create stack for other transaction
     */
    private void initMiddleTransactionCommandStack() {
        // Because the stack runs top first, the order is ReadVersion, EnableContactless when
        // allowed, ClearAIDsList, RetrieveKSN, ReadCapabilities, EMVStartTransaction,
        // EMVTransactionData, EMVCompleteTransaction and EMVTransactionStop.
        transStack.clear();
        // Key submission restarts from the first key.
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
        // Full sequence for a transaction screen. With flagTrans true it runs EMVTransactionStop,
        // EnergySaverModeTime, ShutDownModeTime, ReadVersion, EnableContactless, ClearAIDsList,
        // SubmitAIDsList, SubmitContactlessAIDsList, RetrieveKSN, ReadCapabilities and then the
        // four transaction commands; AID commands appear only when their flags are set.
        transStack.clear();
        transStack.push(Command.EMVTransactionStop);

        transStack.push(Command.EMVCompleteTransaction);

        transStack.push(Command.EMVTransactionData);

        transStack.push(Command.EMVStartTransaction);

        transStack.push(Command.ReadCapabilities);

        transStack.push(Command.RetrieveKSN);

        // With flagTrans false this call empties the stack, dropping the six commands pushed
        // above.
        startOrNotPkAndAid(flagTrans);

        addContactLessCommand();

        transStack.push(Command.ReadVersion);

        transStack.push(Command.ShutDownModeTime);

        transStack.push(Command.EnergySaverModeTime);

        // The leading stop ends any transaction still open on the reader; an error reply to it
        // must not abort the sequence.
        skipErrorStop = true;

        transStack.push(Command.EMVTransactionStop);

    }

    /**
     * Create minimal stack
     */
    private void initMinTransactionCommandStack() {
        // Runs ReadVersion, EnableContactless when allowed, ReadCapabilities, then the transaction
        // commands; the ResetDevice reply rebuilds this stack and pops its top, so ReadVersion is
        // skipped there.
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
        // EnableFirmwareUpdateMode runs first; its reply pops it and starts UpdateFirmware, whose
        // reply queues and sends a stop.
        transStack.clear();
        transStack.push(Command.UpdateFirmware);
        transStack.push(Command.EnableFirmwareUpdateMode);
    }

    /**
     * Queues AID loading, plus CA key loading on setup screens, on top of the stack and counts it
     * in numStackPkAid. Top-first order is ClearAIDsList, SubmitAIDsList,
     * SubmitContactlessAIDsList, ClearPublicKeys, SubmitPublicKey, each present only when its
     * condition holds.
     */
    private void startOrNotPkAndAid(boolean isEMVStartTransaction) {

        // Outside a transaction the stack is rebuilt from scratch.
        if (!isEMVStartTransaction) {
            transStack.clear();
        }

        numStackPkAid = 0;

        //first public keys to reader
        if (!flagTrans && BaseAppUtils.getBoolValue("publicKeyDefault") && currPublicKeyIndex < publicKeyList.size()) {
            // Keys are queued here only for setup screens; transaction screens queue them from the
            // ReadCapabilities reply instead.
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
            // Pushed last, so clearing runs before either submit.
            transStack.push(Command.ClearAIDsList);
            numStackPkAid++;
        }
    }

    /**
     * Queues ClearPublicKeys followed by SubmitPublicKey from the first key; an empty key list
     * queues nothing.
     */
    private void pushCommandsOfAid() {
        if (publicKeyList.size() > 0) {
            currPublicKeyIndex = 0;
            transStack.push(Command.SubmitPublicKey);
            transStack.push(Command.ClearPublicKeys);
        }
    }

    /**
     * Queues DOL and interface configuration. Top-first order is ConfigureAmountDOLData, then
     * ConfigureOnlineDOLData and ConfigureResponseDOLData, or with contactless on the two
     * contactless DOLs and ConfigureContactlessTransaction, then ConfigureUserInterfaceOptions.
     * Without a reader handle nothing is queued.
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
     * With Config.ContactLess on, chipTransactionData queues these so the contact online list,
     * stripped of track tags, and the response list reach the reader before EMVTransactionData;
     * the online DOL runs first.
     */
    private void addConfigurationCommandsChip(Stack<Command> transStack) {
        transStack.push(Command.ConfigureResponseDOLData);
        transStack.push(Command.ConfigureOnlineDOLData);
    }

    /**
     * Restarts the read with contactless turned off after the contactless path was refused.
     * Top-first order: a leading EMVTransactionStop whose error is not handled, the commands from
     * startOrNotPkAndAid, RetrieveKSN, DisableContactless, ReadCapabilities and
     * EMVStartTransaction; with flagTrans false the AID call drops the four commands pushed before
     * it.
     */
    @Override
    public void disableContactLess() {
        isAlive = true;
        // tlv is emptied so the new card's data is not appended to the refused read.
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
        // A new read clears the PIN block and the key-error log, builds the full stack and sends
        // its top; without a reader handle the stack is built but nothing is sent.
        pinBlock = null;
        errorLogHandler = new ErrorLogHandler();
        initPKTransactionCommandStack();
        if (mRP350xReader != null) {
            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
        }
    }

    @Override
    protected void getKsn() {
        // Sends RetrieveKSN outside the stack; the reply goes to the RetrieveKSN case of
        // onResponse.
        if (mRP350xReader != null) {
            mRP350xReader.getConfigurationManager().retrieveKSN(mRP350xReaderResponseHandler);
        }
    }

    /**
     * Stops device
     */
    @Override
    protected void stopDevice() {
        // isAlive goes false first, so replies to the commands sent below are ignored.
        isAlive = false;
        if (null != cardDialog) {
            cardDialog.dismiss();
        }
        if (null != mRP350xReader) {
            try {
                // A last command is tried only once a reader was discovered: a stop unless the
                // last command was already a stop, in which case the display is blanked;
                // exceptions are swallowed so the release below still runs.
                if (isDiscovered) {
                    textOnScreenReader = builderHexText.createSpaceHexArray();
                    if (lastCmd != Command.EMVTransactionStop) {
                        executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
                    } else {
                        executeCommand(Command.DisplayText, mRP350xReaderResponseHandler);
                    }
                }
            } catch (Exception ignored) {
            }
            // After release the handle and handlers are dropped, so a later startDevice creates
            // new ones.
            mRP350xReader.release();
            mRP350xReader = null;
            mRP350xReaderStatusHandler = null;
            mRP350xReaderResponseHandler = null;
        }
    }

    @Override
    public void stopTransaction() {
        // Like stopDevice but it only blanks the display; it sends no stop and leaves cardDialog
        // alone.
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

	@Override
	protected void startDevice() {
		// Bluetooth entry: publishes this instance in rp750 and connects either to the saved
		// device or through the device picker; onConnected follows once a link is up.
		isAlive = true;
		rp750 = this;
		errorHandlingInProgress = false;
		// An existing handle is reused, while both handlers are recreated on every call.
		if (mRP350xReader == null)
			mRP350xReader = RoamReaderUnifiedAPI
					.getDeviceManager(DeviceType.RP750x);
		mRP350xReaderStatusHandler = new RP350xReaderStatusHandler();
		mRP350xReaderResponseHandler = new RP350xReaderResponseHandler();
		// Without a saved device the user picks one; cancelling the picker backs out of the
		// activity.
		if (AcquiringApplication.model.savedRP750Device == null) {
			RoamBTDevicesDialog dialog = new RoamBTDevicesDialog(context,
					mRP350xReader, mRP350xReaderStatusHandler);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					context.onBackPressed();
				}
			});
			dialog.show();
		} else {
			// A saved device is activated directly and WaitAndRun continues the connection; when
			// activation fails the picker is shown instead.
			if (mRP350xReader.getConfigurationManager().activateDevice(
					AcquiringApplication.model.savedRP750Device)) {
				new WaitAndRun(mRP350xReader, context,
						mRP350xReaderStatusHandler,
						AcquiringApplication.model.savedRP750Device);
			} else {
				// was not able to activate, show bluetooth dialog
				RoamBTDevicesDialog dialog = new RoamBTDevicesDialog(context,
						mRP350xReader, mRP350xReaderStatusHandler);
				dialog.show();
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						context.onBackPressed();
					}
				});
			}
		}
	}

	@Override
	protected void setContext(Activity cont) {
		// Only the listed activity types are stored; any other leaves context as it was.
		if (cont instanceof Reader) {
			this.context = (Reader) cont;
		} else if (cont instanceof RegisterReader) {
			this.context = (RegisterReader) cont;
		} else if (cont instanceof GetReader) {
			this.context = (GetReader) cont;
		} else if (cont instanceof Return) {
			this.context = (Return) cont;
		} else if (cont instanceof ActivateReader) {
			this.context = (ActivateReader) cont;
		} else if (cont instanceof Login) {
			this.context = (Login) cont;
		} else if (cont instanceof MenuSettings) {
			this.context = (MenuSettings) cont;
		} else if (cont instanceof FirmWareActivity) {
			this.context = (FirmWareActivity) cont;
		}
	}

	@Override
	protected void setIsAlive(boolean alive) {
		this.isAlive = alive;
	}

	/**
	 * Returns true when at least one key was loaded and ReconciliationKeyAid reports that the
	 * reader needs them; the same result is also recorded in flagkey.
	 */
	private boolean reconciliationPublicKey(String word) {
		// word is appended to Config.readerNumber as the reconciliation key, and the
		// ReadCapabilities reply passes the current serial number. Each non-null configured key is
		// added with its exponent passed through Util.reqularExponentPublicKey.
		flagkey = false;
		// Load the public keys configured for the current reader
		if (Config.readers != null && Config.readerNumber != null) {
			for (int i = 0; i < Config.readers.size(); i++) {
				if (Config.readers.get(i).getReaderName()
						.equals(Config.readerNumber)) {
					if (Config.readers.get(i).getPublicKeys() != null) {
						if (!Config.readers.get(i).getPublicKeys().isEmpty()) {
							// Configured keys replace the built-in list entirely.
							publicKeyList = null;
							publicKeyList = new ArrayList<PublicKey>();
							for (int j = 0; j < Config.readers.get(i)
									.getPublicKeys().size(); j++) {
								if (Config.readers.get(i).getPublicKeys()
										.get(j) != null) {
									String newKey = null;
									newKey = Util
											.reqularExponentPublicKey((Config.readers
													.get(i).getPublicKeys()
													.get(j).getKeyExponent()));
									publicKeyList
											.add(new PublicKey(
													Config.readers.get(i)
															.getPublicKeys()
															.get(j)
															.getApplicationId(),
													Config.readers.get(i)
															.getPublicKeys()
															.get(j)
															.getKeyIndex(),
													Config.readers.get(i)
															.getPublicKeys()
															.get(j).getKey(),
													newKey));
									flagkey = true;
								}
							}
							// flagkey stays true only when a key was added and
							// ReconciliationKeyAid also returns true.
							flagkey = AidKeyUtil.ReconciliationKeyAid(Config.readerNumber
									+ word, context, "InitPublicKey") && flagkey;
						}
					}
				}
			}
		}
		return flagkey;
	}

	/**
	 * Sends one command to the reader and records it in lastCmd; it never touches transStack, so
	 * callers pop and push around it. Several cases reply to mRP350xReaderResponseHandler whatever
	 * handler is passed.
	 */
	private void executeCommand(Command cmd, DeviceResponseHandler responseHandler) {
		CustomLog.d("Command_c", "Command : " + cmd);
		lastCmd = cmd;
		switch (cmd) {
		case KeyPadControl:
			// Prompts for a PIN on the reader keypad with panPinForMagnetic, the last four PAN
			// digits set by getPinForMagnetic.
			mRP350xReader.getConfigurationManager().getKeypadControl()
					.promptPinMasterSessionKeyWithEncryptedPAN(
							LanguageCode.ENGLISH, "00", "00010001",
							panPinForMagnetic, false, 12800,
							mRP350xReaderResponseHandler);
			break;
		case RawCommand:
			// Raw command whose reply carries the data addKsnAndTrackInTlv parses when rawKsn is
			// set.
			mRP350xReader.getConfigurationManager().sendRawcommand(
					"FF84000000", responseHandler);
			break;
		case RetrieveKSN:
			mRP350xReader.getConfigurationManager().retrieveKSN(
					mRP350xReaderResponseHandler);
			break;
		case EMVStartTransaction:
			// The start map is built here, at send time, so it reflects the amount and
			// configuration at that moment.
			mRP350xReader.getTransactionManager().sendCommand(
					getStartTransactionInputMap(), responseHandler);
			break;
		case EMVFinalApplicationSelection:
			mRP350xReader.getTransactionManager().sendCommand(
					getFinalApplicationSelectionInputMap(null), responseHandler);
			break;
		case EMVCompleteTransaction:
			// Sent only when completeData was prepared, by readCardDataWithReader for contactless
			// cards or by sendOnlineResult; otherwise nothing is sent and no reply arrives. The
			// command timeout is set to 10 before sending.
			if (completeData != null) {
				mRP350xReader.getConfigurationManager().setCommandTimeout(10);
				mRP350xReader.getTransactionManager().sendCommand(completeData,
						responseHandler);
			}
			break;
		case EMVTransactionStop:
			mRP350xReader.getTransactionManager().sendCommand(
					getTransactionStopInputMap(), responseHandler);
			break;
		case EMVTransactionData:
			mRP350xReader.getTransactionManager().sendCommand(
					getTransactionDataInputMap(), responseHandler);
			break;
		case ConfigureUserInterfaceOptions:
			// Normal runs use the library options call; after a start failure switched to fallback
			// (stripeSuccess false) a raw command is sent with a 300 timeout instead.
			if (stripeSuccess) {
				mRP350xReader.getConfigurationManager()
						.setUserInterfaceOptions(30, LanguageCode.ENGLISH,
								(byte) 16, (byte) 1, responseHandler);
			} else {
				mRP350xReader.getConfigurationManager().setCommandTimeout(300);
				mRP350xReader.getConfigurationManager().sendRawcommand(
						"FF8106000006FFFE0000000100", responseHandler);
			}
			break;
		case ClearAIDsList:
			mRP350xReader.getConfigurationManager().clearAIDSList(
					responseHandler);
			break;
		case SubmitContactlessAIDsList:
			mRP350xReader.getConfigurationManager().submitContactlessAIDList(
					contactlessAIDSet, responseHandler);
			break;
		case SubmitAIDsList:
			mRP350xReader.getConfigurationManager().submitAIDList(aidsSet,
					responseHandler);
			break;
		case ClearPublicKeys:
			mRP350xReader.getConfigurationManager().clearPublicKeys(
					responseHandler);
			break;
		case SubmitPublicKey:
			// A key failing AidKeyUtil.getLengthPublicKeyRid is not sent; installPublicKey logs it
			// and moves on. The index advances as a key is taken for sending, so the reply handler
			// looks one position back.
			if (AidKeyUtil.getLengthPublicKeyRid(publicKeyList
					.get(currPublicKeyIndex))) {
				mRP350xReader
						.getConfigurationManager()
						.submitPublicKey(publicKeyList.get(currPublicKeyIndex++),
								responseHandler);
			} else {
				installPublicKey(lastCmd);
			}
			break;
		case ReadCapabilities:
			mRP350xReader.getConfigurationManager().getDeviceCapabilities(
					responseHandler);
			break;
		case EnableFirmwareUpdateMode:
			mRP350xReader.enableFirmwareUpdateMode(responseHandler);
			break;
		case UpdateFirmware:
			// Needs the firmware path from the callback; without a callback nothing is sent.
			if (readerFirmWareCallback != null) {
				mRP350xReader.updateFirmware(
						readerFirmWareCallback.getPathFirmWare(),
						mRP350xReaderResponseHandler);
			}
			break;
		case EnableContactless:
			mRP350xReader.getConfigurationManager()
					.enableContactless(responseHandler);
			break;
		case DisplayText:
			// With no prepared text nothing is written and no reply arrives.
			if (textOnScreenReader != null)
				mRP350xReader
						.getConfigurationManager()
						.getDisplayControl()
						.writeText(
								1,
								1,
								DisplayTextCharset.EMVL1,
								textOnScreenReader,
								mRP350xReaderResponseHandler);
			break;
		case DisplayControl:
			mRP350xReader.getConfigurationManager().getDisplayControl()
					.clearDisplay(mRP350xReaderResponseHandler);
			break;
		case ShutDownModeTime:
			mRP350xReader.getConfigurationManager().setShutDownModeTime(
					254, mRP350xReaderResponseHandler);
			break;
		case EnergySaverModeTime:
			mRP350xReader.getConfigurationManager().setEnergySaverModeTime(
					45, mRP350xReaderResponseHandler);
			break;
		case ReadVersion:
			mRP350xReader.getConfigurationManager().readVersion(
					responseHandler);
			break;
		case GenerateBeep:
			mRP350xReader.getConfigurationManager().generateBeep(
					responseHandler);
			break;
		case ConfigureAmountDOLData:
			mRP350xReader.getConfigurationManager().setAmountDOL(amountDOLList,
					responseHandler);
			break;
		case ConfigureOnlineDOLData:
			// The contact online DOL must not carry the contactless track tags, so they are
			// removed before sending.
			deleteDolListTrackDataContactless();
			mRP350xReader.getConfigurationManager().setOnlineDOL(onlineDOLList,
					responseHandler);
			break;
		case ConfigureResponseDOLData:
			mRP350xReader.getConfigurationManager().setResponseDOL(
					responseDOLList, responseHandler);
			break;
		case ConfigureContactlessOnlineDOLData:
			// The contactless online DOL needs the track tags, so they are added to both lists
			// before sending.
			appendDolListTrackDataContactless();
			mRP350xReader.getConfigurationManager().setContactlessOnlineDOL(
					onlineDOLList, responseHandler);
			break;
		case ConfigureContactlessResponseDOLData:
			mRP350xReader.getConfigurationManager().setContactlessResponseDOL(
					responseDOLList, responseHandler);
			break;
		case ConfigureContactlessTransaction:
			// The chip and magnetic options come from UtilContactLess.getTpclData parsed with
			// Boolean.valueOf, which gives false for null or any text other than "true" in any
			// case.
			mRP350xReader.getConfigurationManager()
					.configureContactlessTransactionOptions(true, false, true,
							true, true, Boolean.valueOf(UtilContactLess.getTpclData("EnableMagnetic")),
							Boolean.valueOf(UtilContactLess.getTpclData("EnableChip")),
							Boolean.valueOf(UtilContactLess.getTpclData("EnableChip")),
							false,
							Boolean.valueOf(UtilContactLess.getTpclData("EnableChip")),
							Boolean.valueOf(UtilContactLess.getTpclData("EnableMagnetic")), 15000,
							responseHandler);
			break;
		case WaitForMagneticCardSwipe:
			mRP350xReader.getTransactionManager()
					.waitForMagneticCardSwipe(responseHandler);
			break;
		case DisableContactless:
			mRP350xReader.getConfigurationManager().disableContactless(
					responseHandler);
			break;
		}
	}

	/**
	 * Shows a status line on the hosting screen from any thread: Reader and the dialog-based
	 * screens go through runOnUiThread, ActivateReader through the main-looper handler. Failures
	 * setting a dialog message are swallowed, and other screens get nothing.
	 */
	private void addText(final String mString) {
		if (context instanceof Reader) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					((Reader) context).addText(mString);
				}
			});
		} else if (context instanceof ActivateReader) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					((ActivateReader) context).status.setText(mString);
				}
			});
		} else if (context instanceof RegisterReader) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						((RegisterReader) context).pd.setMessage(mString);
					} catch (Exception ex) {
					}
				}
			});
		} else if (context instanceof GetReader) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						((GetReader) context).pd.setMessage(mString);
					} catch (Exception ex) {
					}
				}
			});
		} else if (context instanceof Return) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						((Return) context).pd.setMessage(mString);
					} catch (Exception ex) {
					}
				}
			});
		} else if (context instanceof Login) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						((Login) context).pd.setMessage(mString);
					} catch (Exception ex) {
					}
				}
			});
		}
	}

	/**
	 * Dismisses the progress dialog of the Return screen only.
	 */
	private void closeMainDialogText() {
		if (context instanceof Return) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						((Return) context).pd.dismiss();
					} catch (Exception ex) {
					}
				}
			});
		}
	}


    /**
     * Handles a start or final-selection reply: records card data, then branches on card type.
     * Swiped and contactless cards go to the parser request, the setup screens or straight to
     * EMVCompleteTransaction; contact chip cards are checked by errorEmvTransactionData and
     * continue through the raw-data command, the parser request or executePaymentrequest according
     * to screen and Reader.type.
     */
    @SuppressWarnings("unchecked")
    private void readCardDataWithReader(Map<Parameter, Object> responseData, StringBuilder respText) {
        // Reset so a name from an earlier card cannot reach the offline checks.
        cardHolderName = null;
        // The map returned by BuilderParameter, not the raw reply, is what gets stored and parsed
        // below.
        responseData = builderParameter.addParameters(responseData);

        amountBase = (String) responseData.get(Parameter.AmountAuthorizedNumeric);
        String tlvTerminalCapabilities = new ReplacementTerminalCapabilities().replace(contactlessAIDSet,
                responseData.get(Parameter.ApplicationIdentifier),
                responseData.get(Parameter.CardType),
                amountBase,
                responseData.get(Parameter.TerminalCapabilities),
                responseData.get(Parameter.PAN),
                typeTransaction);
        // The TerminalCapabilities value, the start command's when it had one, is replaced only
        // when a replacement is returned.
        if (tlvTerminalCapabilities != null) {
            responseData.put(Parameter.TerminalCapabilities, tlvTerminalCapabilities);
        }
        // The PIN state is cleared before getResponseMap, which sets it again when the reply
        // carries an OnlinePINBlock.
        setPinEntered(false);
        // getResponseMap also fills ksn, encTrack, tlv, trInfo and the other fields the checks
        // below read, so it must run first.
        respText.append(getResponseMap(responseData));
        dataEmvStartTransaction = responseData;
        addText(context.getString(R.string.data_handling));
        // e.g. "000000015050" becomes 15050; a null amount leaves amountWithPoint null.
        amountWithPoint =  amountBase != null ? Integer.parseInt(amountBase) : null;
        rawKsn = false;
        t9f5a = null;
        // 40794 is 0x9F5A in hex.
        t9f5a = (String) responseData.get(Parameter.getEnum(40794L));
        isChipCard = true;
        // The reply is expected to carry CardType; toString is called on it directly.
        cardType = responseData.get(Parameter.CardType).toString();
        if (responseData.get(Parameter.CardType) == CardType.MagneticStripe || responseData.get(Parameter.CardType) == CardType.ContactlessEMV) {
            if (responseData.get(Parameter.CardType) == CardType.MagneticStripe) {
                setInteractionType(CardInteractionType.SWIPED);
                // Swiped cards always ask for a signature and switch contactless off in Config.
                Config.showSign = true;
                Config.ContactLess = false;
            } else if (responseData.get(Parameter.CardType) == CardType.ContactlessEMV) {
                setInteractionType(CardInteractionType.CONTACTLESS);
                // Contactless payments decide the signature from the contactless outcome and the
                // PIN data; other types get none.
                Config.showSign = isShowSignContactlessEmv(responseData.get(Parameter.ContactlessInformationOut));
                // Contactless completion uses fixed online-result values prepared now, because the
                // card is completed before anything reaches the host.
                completeData = new EnumMap<>(Parameter.class);
                completeData.put(Parameter.Command, Command.EMVCompleteTransaction);
                completeData.put(Parameter.ResultofOnlineProcess, "01");
                completeData.put(Parameter.AuthorizationResponseCode, "3030");
                completeData.put(Parameter.AuthorizationCode, "010203040506");
                completeData.put(Parameter.IssuerScript1, "860F8C1600000A8E081122334455667788");
                completeData.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");

                // Pops everything above EMVCompleteTransaction so that the completion is the next
                // command sent.
                while (transStack.peek() != Command.EMVCompleteTransaction)
                {
                    transStack.pop();
                }
            } else if (responseData.get(Parameter.CardType) == CardType.ContactEMV) {
                setInteractionType(CardInteractionType.ICC);
                Config.showSign = false;
            }
            // isChipCard is static and becomes false for both swipe and contactless, which makes
            // isShowSign use the magnetic rule unless cardType is ContactlessEMV.
            isChipCard = false;
            // Tells the Reader screen through onDeviceDisconnected, as the CardInserted progress
            // event also does.
            if(context instanceof Reader)
            {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Reader)context).onDeviceDisconnected();
                        }
                    });
            }
            //если транзакция-Бесконтактная
            String cryptogram = responseData.get(Parameter.CryptogramInformationData) != null ? (String) responseData.get(Parameter.CryptogramInformationData) : null;

            // A contactless payment whose cryptogram DeclineAnalyzer rejects ends here with the
            // decline dialog, whose button stops the reader and closes the screen.
            if (getInteractionType() == CardInteractionType.CONTACTLESS
                    && typeTransaction == TypeTransaction.PAYMENT)
            {
                if(DeclineAnalyzer.declineContactLessTransaction(cryptogram)){
                    dialogError(context.getString(R.string.transaction_decline));
                    return;
                }
            }
            //проверка данных на случай пустых координат (невозможно прочитать чип)
            if(((ksn == null) || (encTrack == null)) && (getInteractionType() != CardInteractionType.CONTACTLESS))
            {
                // A read without KSN or encrypted track cannot be sent to the host, so the screen
                // closes with result 105 after the error; contactless reads skip this check.
                InternetReader.showBasicError(context, context.getString(R.string.emv_error_data), new Runnable() {
                    @Override
                    public void run() {
                        context.setResult(105);
                        context.finish();
                    }
                });
            }
            else
            {
                // Contactless outcome data; UtilContactLess.getTypeSteps combines it with tlv and
                // encTrack to choose track data, TLV or refusal.
                String tc = (String)responseData.get(Parameter.ContactlessInformationOut);
                if (context instanceof Reader) {

                    HashMap<String, String> request = new HashMap<>();
                    String data_id = null;
                    boolean ct_access_allow = true;
                    // Track data is sent with its length; 20 characters or fewer counts as an
                    // unreadable card and offers a repeat through showDialogErrorReadCard.
                    if (getInteractionType() == CardInteractionType.SWIPED || (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.TRACK_DATA)) {
                        data_id = "Data";
                        request.put(data_id, encTrack);
                        request.put("TrackLen", Integer.toString(encTrack.length()));
                        if (encTrack.length() <= 20) {
                            showDialogErrorReadCard(context.getString(R.string.chip_access_error));
                            return;
                        }
                    } else if (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.TLV) {
                        data_id = "tlv";
                        request.put(data_id, tlv);
                        request.put("TrackLen", null);
                    } else if (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.NOT_ALLOWED) {
                        // A refused contactless access is reported after the request is built,
                        // through createDialogAccessNotAllowed, which restarts without
                        // contactless.
                        ct_access_allow = false;
                    }
                    request.put("PinBlock", pinBlock);
                    request.put("KSN", ksn);
                    // ReaderError carries both the key-loading and the AID-loading error text.
                    request.put("ReaderError", errorLogHandler.getAllError() + errorLogApplicationIdHandler.getAllError());
                    addText(context.getString(R.string.get_params));
                    // The request is kept for the contactless path, where parserHandlerContactLess
                    // sends it once EMVCompleteTransaction has replied.
                    mapDataContactless = request;
                    if (getInteractionType() != CardInteractionType.CONTACTLESS) //последовательность для контакта
                    {
                        ((Reader) context).sendParserRequest(request);
                    } else if (ct_access_allow) //последовательность для бесконтакт
                    {
                        // Contactless reads add the CVM outcome and move straight on to the
                        // prepared EMVCompleteTransaction before anything goes to the host.
                        mapDataContactless.put("NFC_CVMR", tc);
                        executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                    } else
                        createDialogAccessNotAllowed();
                } else if (context instanceof GetReader || context instanceof RegisterReader || context instanceof ActivateReader) {
                    //записываем полученный ksn и фоновое считывание для первого устройства
                    if (context instanceof RegisterReader) {
                        ((RegisterReader) context).putKsn(ksn, ksn, null);
                    } else if (context instanceof GetReader) {
                        ((GetReader) context).putKsn(ksn, ksn, null);
                    } else if (context instanceof ActivateReader) {
                        // ActivateReader gets the KSN and encrypted track in one request with an
                        // empty EXD.
                        HashMap<String, String> paramsData = new HashMap<String, String>();
                        paramsData.put("KSN", ksn);
                        paramsData.put("Data",encTrack);
                        paramsData.put("EXD", "");
                        ((ActivateReader) context).sendSetRequest(paramsData);
                    }
                } else if (context instanceof Return) {
                    // Last four PAN digits from the card, compared with the last four of the
                    // stored refund's card number; an exception during the comparison, such as a
                    // string shorter than four, leaves ok true.
                    String pan = (String) responseData.get(Parameter.Last4PANDigits);
                    Return ret = (Return) context;
                    boolean ok = true;
                    String error = null;
                    // A local that shadows the savedPan field and holds the stored transaction's
                    // card number.
                    String savedPan = Return.savedTransaction.getCardnumber();
                    if (savedPan != null && pan != null) {
                        try {
                            if (!savedPan.subSequence(savedPan.length() - 4, savedPan.length()).equals(pan.subSequence(pan.length() - 4, pan.length()))) {
                                ok = false;
                                error = context.getString(R.string.error_pan_numer);
                            }
                        } catch (Exception e) {

                        }
                    }
                    if(ok){

                        // The refund goes to parserHandlerInit with track data or with TLV, chosen
                        // the same way as for the Reader screen.
                        if (getInteractionType() == CardInteractionType.SWIPED ||
                                (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.TRACK_DATA)) {
                            parserHandlerInit(false);
                        }
                        else if (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.TLV) {
                            parserHandlerInit(true);
                        } else if (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.NOT_ALLOWED) {
                            createDialogAccessNotAllowed();
                        }
                    }
                    else{
                        if (error == null) {
                            error = context.getString(R.string.error_code);
                        }
                        final String errorFinal = error;
                        InternetReader.showBasicError(context, errorFinal, new Runnable() {
                            @Override
                            public void run() {
                                context.setResult(105);
                                context.finish();
                            }
                        });
                    }
                // After a contact or swipe refund read the reader transaction is stopped, unless
                // the last-four value was the empty string.
                if(!"".equals(pan) && getInteractionType() != CardInteractionType.CONTACTLESS) {
                    executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);

                }
                }
                //ожидаем команды от сервера
                if(getInteractionType() != CardInteractionType.CONTACTLESS) {
                    // Non-contactless reads now wait for the host, so replies are ignored until a
                    // later step such as getPinForMagnetic sets isAlive again.
                    isAlive = false;
                }
            }
        }
        else {
            // Contact chip branch: no signature by default; the host path later recomputes
            // Config.showSign.
            Config.showSign = false;
            setInteractionType(CardInteractionType.ICC);
            HashMap<String, String> request = new HashMap<>();
            // null means no reason to reject, so the read may continue.
            String error = errorEmvTransactionData();
            boolean ok = error == null;
            // On the Return screen the stored card number must match savedPan in its last four
            // characters: a match makes ok true even when errorEmvTransactionData gave a reason,
            // and a mismatch replaces the reason with the PAN error.
            if (context instanceof Return) {
                Return ret = (Return) context;
                String cardnumber = Return.savedTransaction.getCardnumber();
                if (cardnumber != null && savedPan != null) {
                    try {
                        if (cardnumber.subSequence(cardnumber.length() - 4, cardnumber.length()).equals(savedPan.subSequence(savedPan.length() - 4, savedPan.length()))) {
                            ok = true;
                        } else {
                            try {
                                error = context.getString(R.string.error_pan_numer);
                            } catch (Exception e) {
                            }
                            ok = false;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (ok) {
                // Purchases and Return-screen refunds first fetch raw data: EMVStartTransaction is
                // popped and RawCommand takes its place, and its reply runs addKsnAndTrackInTlv.
                if (Reader.type == Reader.TYPE_BUY || (Reader.type == Reader.TYPE_MONEYBACK && context instanceof Return)) {
                    // сначала запрашиваем сырые данные у ридера
                    rawKsn = true;
                    transStack.pop();
                    transStack.push(Command.RawCommand);
                    executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                } else if (Reader.type == Reader.TYPE_MONEYBACK && context instanceof Reader) {
                    // Refunds from the Reader screen send the TLV straight to the parser without
                    // the raw step.
                    request.put("tlv", tlv);
                    request.put("TrackLen", null);
                    request.put("KSN", ksn);
                    request.put("ReaderError", errorLogHandler.getAllError() + errorLogApplicationIdHandler.getAllError());
                    ((Reader) context).sendParserRequest(request);
                } else {
                    // Cancellations go to executePaymentrequest with an otherwise empty map.
                    executePaymentrequest(request);
                }
            } else {
                dialogError(error);
            }
        }
    }

    /**
     * Walks a reply map and returns key:value text for logging. As a side effect it refreshes ksn,
     * encTrack, rawDOL, pinBlock, appId, appLabel, trInfo and other fields and appends a hex TLV
     * of the tagged entries to tlv. Values are hex text whose byte length is half the character
     * count.
     */
    public String getResponseMap(Map<Parameter, Object> rd) {
        StringBuilder txt = new StringBuilder();
        // Cleared on every call, so a reply without KSN or track leaves them null;
        // readCardDataWithReader relies on that to detect an unreadable swipe.
        ksn = null;
        encTrack = null;
        rawDOL = null;
        StringBuilder stringBuilder = new StringBuilder();
        // Tag names for KSN, track and raw DOL; the step check below may switch them.
        String ksn_name ="C0";
        String encTrack_name ="C1";
        String rawDOL_name ="CA";
        StringBuilder emv_tlv = new StringBuilder();
        for (Map.Entry<Parameter, Object> entry : rd.entrySet()) {
            String param = null;
            String titl = null;
            Parameter enumParam = null;
            try{
                enumParam = entry.getKey();
                CustomLog.d("emv", "Param = "+enumParam);
                titl = entry.getKey().toString();
                CustomLog.d("emv", "Key = "+titl);
                // An exception while reading the entry leaves titl or param null, and the field
                // updates below skip it.
                param = entry.getValue().toString();
            }
            catch (Exception e){
            }
            if (titl != null && param != null) {
                if (titl.equals("KSN")) {
                    // The KSN is also stored in trInfo for the host request.
                    ksn = param.trim();
                    if (trInfo != null)
                        trInfo.put("KSN", ksn);
                } else if (titl.equals("EncryptedTrack")) {
                    encTrack = param.trim();
                } else if (titl.equals("rawDOL")) {
                    rawDOL = param.trim();
                } else if (titl.equals("InterfaceDeviceSerialNumber")) {
                    // The serial number is converted from ASCII to hex before it goes into the
                    // TLV.
                    param = ParseKsnRoam750.asciiToHex((param.trim()));
                }
            }
            txt.append(titl + ":" + param + "\n");

            String tag = "";
            // Names occurring anywhere in this pipe-joined string stay out of the TLV, because
            // indexOf matches substrings; empty values and entries without a Parameter are skipped
            // too.
            if ("ResponseCode|ErrorCode|ResponseType|EncryptedTrack|Command|CardType|KSN|EMVTLVData".indexOf(titl) < 0 && !"".equals(param) && enumParam != null) {
                tag = enumParam.getTagString();
                // A tag string of "00" means no EMV tag, and continue also skips the trInfo
                // updates further down for that entry.
                if (("00").equals(tag)) continue;
                // The length is the byte count in hex, padded to an even number of digits: 8
                // characters give 4, written "04", and 600 characters give 300, "12c" then "012c".
                int len = 0;
                String strLen = null;
                try {
                    len = param.length() / 2;
                    strLen = Integer.toHexString(len);
                    if (strLen.length() == 1 || strLen.length() == 3) strLen = "0" + strLen;
                } catch (Exception e) {
                    strLen = null;
                }
                // The last four digits go to panCut and are not written to the TLV.
                if ("Last4PANDigits".equals(titl)) {
                    panCut = param.trim();
                } else if ("TransactionCurrencyCode".equals(titl)) {
                    currencyOut = param.trim();
                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(currencyOut);
                } else if ("OnlinePINBlock".equals(titl)) {
                    // The PIN block stays out of the TLV and marks the PIN as entered.
                    pinBlock = param.trim();
                    pinDataValue = pinBlock;
                    if(pinBlock != null){
                        setPinEntered(true);
                    }
                }else if("CVMOUTresult".equals(titl)){
                    cardholderVerificationMethodResultValue = param.trim();
                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(param);
                }else if("TerminalVerificationResults".equals(titl)){
                   tvrValue = param.trim();
                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(param);

                }else if ("ApplicationIdentifier".equals(titl)) {
                    // The character five from the end decides isVisaCard: in "A0000000031010" it
                    // is '3', so the flag stays set; any other character clears it.
                    appId = param.trim();

                    if(appId.length() > 5){
                        if(!appId.substring(appId.length() - 5, appId.length() - 4).equals("3")){
                            isVisaCard = false;
                        }
                    }

                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(appId);
                } else if ("ApplicationLabel".equals(titl)) {
                    // The label is text, so it is hex-encoded byte by byte: "ABC" becomes "414243"
                    // with length "03".
                    appLabel = param.trim();
                    byte[] appLBinary = null;
                    if (appLabel != null) {
                        appLBinary = appLabel.getBytes();
                    }
                    String strAppL = null;
                    if (appLBinary != null) {
                        strAppL = StringUtils.toHexString(appLBinary);
                    }
                    if (strAppL != null) {
                        strLen = Integer.toHexString(strAppL.length() / 2);
                        if (strLen.length() % 2 != 0) strLen = "0" + strLen;
                        emv_tlv.append(tag);
                        emv_tlv.append(strLen);
                        emv_tlv.append(strAppL);
                    }
                } else if ("PAN".equals(titl)) {
                    // savedPan gets the masked PAN, while the TLV carries the value as received.
                    savedPan = Util.getCardMask(param, true);
                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(param);
                } else
                if (tag != null && strLen != null && param != null && !titl.equals("CardHolderName")) {
                    // Stage-specific capture: the CID after EMVTransactionData feeds the purchase
                    // decline check, and the terminal decision after EMVCompleteTransaction goes
                    // to statusTag2.
                    if ("EMVTransactionData".equals(step) && "CryptogramInformationData".equals(titl)) {
                        statusTag1 = param.trim();
                    } else if ("EMVCompleteTransaction".equals(step) && "TerminalDecisionafterGenerateAC".equals(titl)) {
                        statusTag2 = param.trim();
                    }


                    if ("TransactionPersonalIdentificationNumberData".equals(titl)) {
                        CustomLog.d("emv", ">>>>>>>>>>>>>>> TransactionPersonalIdentificationNumberData");
                        transactionPersonalIdentificationNumberDataValue = null;
                    }
                    if ("PANSequenceNumber".equals(titl)) {
                        CustomLog.d("emv", ">>>>>>>>>>>>>>> PANSequenceNumber = "+param);
                    }


                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(param);
                }
                else if (tag != null && strLen != null && param != null && titl.equals("CardHolderName")) {
                    // cardHolderName keeps the untrimmed value; the TLV holds the trimmed name as
                    // US-ASCII hex, e.g. "AB C" gives length "04" and value "41422043".
                    cardHolderName = param;
                    try {
                        param = param.trim();
                        byte[] paramName = param.getBytes("US-ASCII");
                        strLen = Integer.toHexString(paramName.length);
                        if (strLen.length() == 1 || strLen.length() == 3) strLen = "0" + strLen;
                        emv_tlv.append(tag);
                        emv_tlv.append(strLen);
                        emv_tlv.append(StringUtils.bytesToHex(paramName));
                    } catch (Exception e) {
                    }
                }
                // Trailing characters other than digits and '*' are dropped before the BIN check:
                // "123456******7890F" leaves "123456******7890". When NumberCardBin's check
                // accepts that prefix it is stored; otherwise the value is stored as received,
                // masked through Util.getCardMask when it ends in "f" or "F".
                if ("PAN".equals(titl)) {
                    param = param.trim();
                    if (param != null) {
                        int iLast = param.length();
                        boolean ok = true;
                        while (iLast > 0 && ok) {
                            if ("0123456789*".indexOf(param.charAt(iLast - 1)) < 0) {
                                iLast--;
                            } else {
                                ok = false;
                            }
                        }
                        String pref = param.substring(0, iLast);
                        boolean isMir = NumberCardBin.isCardMir(pref);
                        if (isMir) {
                            trInfo.put("CardNumber", pref);
                        } else {
                            String pan = param;
                            if(pan.toLowerCase().endsWith("f")){
                                pan = Util.getCardMask(pan, true);
                            }
                            trInfo.put("CardNumber", pan);
                        }
                    }
                } else if ("CardHolderName".equals(titl)) {
                    trInfo.put("Owner", param.trim());
                } else if ("ApplicationExpirationDate".equals(titl.trim())) {
                    // The expiry is read as YYMM from YYMMDD: "261231" gives "26/12"; a shorter
                    // value leaves an empty string.
                    String date = "";
                    try {
                        date = param.substring(0, 4);
                        date = date.substring(0, 2) + "/" + date.substring(2, 4);
                    } catch (Exception e) {
                    }
                    trInfo.put("ExpDate", date);
                }
            }
        }
        //проверка данных на случай пустых координат (невозможно прочитать чип)
        if((ksn != null) && (encTrack != null))
        {
            // KSN, track and raw DOL are written under stage-specific tag names, and only when
            // both KSN and track are present; a step outside these three keeps the C0, C1 and CA
            // names.
            if(step.equals("EMVStartTransaction") || step.equals("EMVFinalApplicationSelection"))
            {
                ksn_name = "C0";
                encTrack_name = "C1";
                rawDOL_name = "CA";
            }
            else if(step.equals("EMVTransactionData"))
            {
                ksn_name = "C4";
                encTrack_name = "C5";
                rawDOL_name = "CC";
            }
            else if(step.equals("EMVCompleteTransaction"))
            {
                ksn_name = "C2";
                encTrack_name = "C3";
                rawDOL_name = "CB";
            }
            //писать нужно данные для ksn
            if(ksn != null)
            {
                // A 20-character KSN is 10 bytes, "a" padded to "0a", so the output is the tag
                // name, "0a" and the KSN.
                String strLen = Integer.toHexString(ksn.length() / 2);
                if(strLen != null && strLen.length() > 0)
                {
                    if (strLen.length() == 1 || strLen.length() == 3)
                        strLen = "0" + strLen;
                    stringBuilder.append(ksn_name);
                    stringBuilder.append(strLen);
                    stringBuilder.append(ksn);
                }
            }
            //писать нужно данные для трека 1-2
            if(encTrack != null)
            {
                String strLen = Integer.toHexString(encTrack.length() / 2);
                if(strLen != null && strLen.length() > 0)
                {
                    if (strLen.length() == 1 || strLen.length() == 3)
                        strLen = "0" + strLen;
                    stringBuilder.append(encTrack_name);
                    stringBuilder.append(strLen);
                    stringBuilder.append(encTrack);
                }
            }
            //писать нужно данные для rawDOL
            if(rawDOL != null)
            {
                String strLen = Integer.toHexString(rawDOL.length() / 2);
                if(strLen != null && strLen.length() > 0)
                {
                    if (strLen.length() == 1 || strLen.length() == 3)
                        strLen = "0" + strLen;
                    stringBuilder.append(rawDOL_name);
                    stringBuilder.append(strLen);
                    stringBuilder.append(rawDOL);
                }
            }
        }
        // Card tags follow the KSN, track and raw DOL block.
        if (emv_tlv.toString().length() > 0) {
            stringBuilder.append(emv_tlv.toString());
        }
        if (stringBuilder.length()>0) {
            // New data is appended to whatever tlv holds, so each call extends it.
            if (tlv == null) tlv = "";
            tlv = tlv + stringBuilder;
        }
        {
            try {
                // Re-parsing into a tag map and rebuilding leaves one entry per tag; if parsing
                // throws, tlv keeps the plain concatenation.
                tlv = TagUtils.buildTLV(TagUtils.parseTags(tlv));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return txt.toString();
    }

    @Override
    public void setGenAC2(HashMap<String, String> data, boolean fail)
    {
        // Records the host decision before completing: fail sets COMPLETE_REVERSAL, otherwise
        // COMPLETE_TRANSACTION; the EMVCompleteTransaction reply then reverses or finishes.
        if(fail)
            isGenAc2 = StateGenAc2.COMPLETE_REVERSAL;//отменяем транзакцию
        else
            isGenAc2 = StateGenAc2.COMPLETE_TRANSACTION;
        sendOnlineResult(data);
    }

	
	/** Обработка результата онлайн-авторизации:
	 * завершение EMV-транзакции на считывателе либо переход к ручному вводу (при "FF")
	 * @param map Данные ответа; сохраняются в trInfo
	 */
	public void sendOnlineResult(HashMap<String, String> map) {
		// The signature flag is recomputed from the card data first; trInfo then becomes the
		// host's map, which later reversal and manual-entry requests send.
		Config.showSign=isShowSign();
		String tlv = map.get("TLV");
		trInfo = map;
		// A reply without TLV gets a default authorisation TLV, which differs depending on whether
		// setGenAC2 has recorded a state.
		if (tlv==null || "".equals(tlv)) {
			if (isGenAc2!=StateGenAc2.UNKNOWN) {
				tlv = "8A023035";
			} else {
				tlv = "8A023030";
			}
		}
		if (tlv!=null && tlv.length()>0) {
			// A TLV of "FF" diverts to manual entry: the Mannual screen gets the host map with
			// AppId, AppLabel and a card type when the label starts with the prefix checked, plus
			// the amount fields, and the reader transaction is stopped with the stack emptied.
			if ("FF".equalsIgnoreCase(tlv)) {
				Intent intent = new Intent(context, Mannual.class);
				if (appId != null) map.put("AppId", appId);
				if (appLabel != null) { 
					map.put("AppLabel", appLabel); 
					
					if (appLabel.startsWith("MIR")) { map.put("TypeCard", "MIR"); }
				}
				intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", map);
				intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader)context).summRub);
				intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader)context).summCop);
				context.startActivityForResult(intent, 1);
				transStack.clear();
				executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
			} else {
				
			// Otherwise the host TLV becomes the completion arguments: defaults for tags 8A and 91
			// when missing, the AuthCode in hex, then every parsed tag that maps to a Parameter,
			// which can override those values.
			completeData = new EnumMap<Parameter, Object>(Parameter.class);
			completeData.put(Parameter.Command, Command.EMVCompleteTransaction);
			completeData.put(Parameter.ResultofOnlineProcess, "01");
			try {
				Map<String, String> mapTLV = TagUtils.parseTags(tlv);
				if (mapTLV.get("8A")==null) completeData.put(Parameter.AuthorizationResponseCode,"3030");
				if (mapTLV.get("91")==null) completeData.put(Parameter.IssuerAuthenticationData,"00000000000000000000");
			
			String authCode = map.get("AuthCode");
            if (authCode != null) {
                // Each character becomes two hex digits, e.g. "A1B2" gives "41314232"; an empty
                // AuthCode falls back to a fixed code and a missing one leaves AuthorizationCode
                // unset.
                StringBuffer buf = new StringBuffer();
                for (int a = 0; a < authCode.length(); a++) {
                    buf.append(StringUtils.byteToHex((byte) authCode.charAt(a)).toUpperCase());
                }
                if (buf.length() > 0) {
                    completeData.put(Parameter.AuthorizationCode, buf.toString());
                } else {
                	completeData.put(Parameter.AuthorizationCode, "010203040506");
                }
            }				
			
			Set<Entry<String, String>> entries = mapTLV.entrySet();
			Parameter tagParam = null;
			for (Entry<String, String> tagEntry: entries) {
				tagParam = Parameter.getEnum(tagEntry.getKey());
				if(tagParam!=null) {
					completeData.put(tagParam, tagEntry.getValue());
				}
			}
			} catch (Exception e) {
				// A reply that cannot be parsed is completed as declined.
				completeData.put(Parameter.AuthorizationResponseCode, "3035");
			}

			// In the chip flow the top here is EMVCompleteTransaction, because
			// executePaymentrequest popped EMVTransactionData; popping it leaves
			// EMVTransactionStop for transactionStop after the completion reply.
			transStack.pop();
			executeCommand(Command.EMVCompleteTransaction, mRP350xReaderResponseHandler);
			}
		} else {
			Intent intent = new Intent(context, Mannual.class);
			if (appId != null) map.put("AppId", appId);
			if (appLabel != null) map.put("AppLabel", appLabel);
			intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", map);
			intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader)context).summRub);
			intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader)context).summCop);
			context.startActivityForResult(intent, 1);
			transStack.pop();
			executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
		}
	}
	
	
	/**
	 * Retries a read that produced a PAN of "0000": up to three retries, each waiting three
	 * seconds on the calling thread and re-queuing EnableContactless when allowed,
	 * ReadCapabilities and EMVStartTransaction; the fourth call resets the counter and reports a
	 * timeout through responseController.
	 */
	public void getForPan0000() {
		if (repeatTransaction<3) {
			repeatTransaction++;
			addText(context.getString(R.string.pan_0000));
			try { Thread.sleep(3000); } catch (Exception e) { }
			isAlive = true;
			// tlv is emptied so the retry's card data is not appended to the failed read.
			tlv = "";
			transStack.push(Command.EMVStartTransaction);
			transStack.push(Command.ReadCapabilities);
		    addContactLessCommand();
			executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
		} else {
			repeatTransaction = 0;
			if (responseController!=null) responseController.viewTimeOutError(context);
		}
	}

	/** Запрос ПИН для магнитной полосы: при корректном PAN выводит запрос ПИН на экран считывателя
	 * либо передаёт данные дальше
	 */
	public void getPinForMagnetic(HashMap<String, String> keyPadControlMap) {
		// Continues a swipe after the host parsed the track. A PAN of 13 to 19 characters other
		// than "0000" leads to a PIN prompt on the reader, or where that cannot run, straight to
		// the Reader screen or the refund check; any other PAN closes the screen with an error.
		this.keyPadControlMap = keyPadControlMap;
		String pan = keyPadControlMap.get("CardNumber");
		if (pan != null && !pan.equals("0000") && pan.length() >= 13 && pan.length() <= 19) {
			// The host's card type wins; otherwise it is derived from the PAN.
			if (keyPadControlMap.get("TypeCard") != null) {
				cardType = keyPadControlMap.get("TypeCard");
			} else {
				cardType = TransformerCardTransType.getTypeCard(pan).getCode();
			}
			String lastDigits = null;
			try { lastDigits = pan.substring(pan.length() - 4, pan.length()); } catch (Exception e) { }
			// The keypad prompt runs only with a reader handle and contactless off in Config:
			// DisplayText first shows the prompt with currency and amount, then KeyPadControl asks
			// for the PIN.
			if (lastDigits != null && mRP350xReader != null && !Config.ContactLess) {
				panPinForMagnetic = lastDigits;
				isAlive = true;
				textOnScreenReader = new BuilderHexText()
						.createText("\u041f\u0418\u041d: [____]          \u0421\u0423\u041c\u041c\u0410",
						Config.currency.getCode(), amountPinForMagnetic);
				transStack.push(Command.KeyPadControl);
				transStack.push(Command.DisplayText);
				executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
			} else if (context.getClass().getSimpleName().startsWith("Reader")) {
				((Reader) context).sendData(keyPadControlMap);
			} else {
				// Screens whose class name does not start with "Reader" are handled as refunds by
				// PanReturn.
				PanReturn(pan);
			}
		} else {
			final Runnable goToType = new Runnable() {
				@Override
				public void run() {
					context.setResult(105);
					context.finish();
				}
			};
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The error is shown on the UI thread and its button closes the screen with
					// result 105.
					InternetReader.showBasicError(context, "PAN ERROR!", goToType);
				}
			});
		}
	}

	/**
	 * Routes a bare PAN: cancellations go straight to the Reader screen, money-back refunds only
	 * after DialogAccessInternet allows access; other cases do nothing.
	 */
	public void panDiscovered(String pan) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CardNumber", pan);
		if (context instanceof Reader && Reader.type == Reader.TYPE_CANCEL) {
			((Reader) context).sendData(map);
		} else if (context instanceof Reader && Reader.type == Reader.TYPE_MONEYBACK
				&& DialogAccessInternet.isAccess(context, new DialogCloseTransactionStrategy())) {
			addText(context.getString(R.string.emv_online_auth));
			((Reader) context).sendData(map);
		}
	}

	/**
	 * Stores the device and starts a 60-second DiscoveryTimeout watcher.
	 */
	public void setDevice(Device savedDevice) {
		this.savedDevice = savedDevice;
		new DiscoveryTimeout(context);
	}

    /**
     * Contactless payments take the signature decision from Df6fVerificationResult using the PIN
     * block and the contactless outcome; other types or a missing outcome mean no signature.
     */
    private boolean isShowSignContactlessEmv(Object value) {
        if (value != null && typeTransaction == TypeTransaction.PAYMENT) {
            Df6fVerificationResult sign = new Df6fVerificationResult();
            return sign.isSignCheck(pinDataValue, (String) value);
        }
        return false;
    }

	/**
	 * Decides Config.showSign. Contactless cards whose AID ApidKeyUtil.noSignAndPin exempts at
	 * this amount get none. Chip and contactless cards need one only when neither PIN field holds
	 * a non-zero block and bits 0x0c of the first CVM-result byte are clear; contactless cards
	 * without a CVM result always need one. Other cards need one unless a non-zero PIN block
	 * exists.
	 */
	private boolean isShowSign() {
		if ("ContactlessEMV".equals(cardType) && ApidKeyUtil.noSignAndPin(contactlessAIDSet, amountBase, appId)) return false;
		if (isChipCard || "ContactlessEMV".equals(cardType)) {
			CustomLog.d("emv", "isShowSign() card  =  chip");
			int val = -1;
			String cvmFirstByte = null;
			
			CustomLog.d("emv", "isShowSign() cvmResult = " + cardholderVerificationMethodResultValue);
			try {
				cvmFirstByte = cardholderVerificationMethodResultValue.substring(0, 2);
				CustomLog.d("emv", "isShowSign() cvmResult 1st byte = " + cvmFirstByte);
			} catch (Exception e) {
			}
			
			if (cvmFirstByte != null) {
				try {
					// e.g. "42" gives 66, and 66 & 0x0c is 0, so a signature is asked when no PIN
					// exists; "1E" gives 30, and 30 & 0x0c is 12, so none. An unparsable byte
					// leaves val at -1, whose masked bits are set, so the result is false.
					val = Integer.parseInt(cvmFirstByte, 16);
					CustomLog.d("emv", "isShowSign() cvmResult 1st byte value = " + val);
				} catch (Exception e) {
				}
			} else if ("ContactlessEMV".equals(cardType)) {
				return true;
			}
			
			CustomLog.d("emv", "isShowSign() transactionPersonalIdentificationNumberDataValue = " + transactionPersonalIdentificationNumberDataValue);
			CustomLog.d("emv", "isShowSign() pinDataValue = " + pinDataValue);
			
			if ((transactionPersonalIdentificationNumberDataValue == null || transactionPersonalIdentificationNumberDataValue.equals("0000000000000000"))
					&& (pinDataValue == null || pinDataValue.equals("0000000000000000"))
					&& (val & 0x0c) == 0) {
				CustomLog.d("emv", "isShowSign() result = true");
				return true;
			} else {
				CustomLog.d("emv", "isShowSign() result = false");
				return false;
			}
		} else {
			CustomLog.d("emv", "isShowSign() card  =  magnetic");
			if (pinDataValue == null || pinDataValue.equals("0000000000000000")) {
				CustomLog.d("emv", "isShowSign() result = true");
				return true;
			} else {
				CustomLog.d("emv", "isShowSign() result = false");
				return false;
			}
		}
	}
	
	/**
	 * Hands localKsn to RegisterReader or GetReader at the end of a setup run; without a KSN or on
	 * other screens it does nothing.
	 */
	private void putKsn() {
		if (localKsn!=null) {
			if (context instanceof RegisterReader) {
				((RegisterReader)context).putKsn(localKsn, localKsn, null);
			} else if (context instanceof GetReader) {
				((GetReader)context).putKsn(localKsn, localKsn, null);
			}
		}
	}

	/** Через 60 секунд показывает ошибку инициализации, если считыватель не найден */
	public class DiscoveryTimeout {
		/**
		 * Screen on which the timeout error is shown.
		 */
		private Activity context;
		public DiscoveryTimeout(Activity context){
			this.context = context;
			// The thread checks the flag once the 60 seconds are up.
			startThread();
		}
		/**
		 * Sleeps 60 seconds on a plain thread, then shows the init error if no reader has
		 * connected meanwhile; the button closes the screen with result 105 except on GetReader.
		 */
		private void startThread() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try { Thread.sleep(60000); } catch(Exception e) { }
					if (!ControllerEmvRoam750.isDiscovered) {
                        InternetReader.showBasicError(context, context.getString(R.string.init_error),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!(context instanceof GetReader)) {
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
	
	/**
	 * Pops one command and sends EMVTransactionStop directly; the stop reply empties the stack
	 * unless skipErrorStop is set.
	 */
	public void transactionStop() {
		if (transStack!=null) { 
			transStack.pop();
		}
		if (mRP350xReader != null && mRP350xReaderResponseHandler!=null) {
			// Завершим транзакцию
		    executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
		}
	}
	
	
	/** Отправка финального запроса оплаты при наличии интернет-соединения
	 */
	public void sendPaymentFinalRequest(String request, HashMap<String, String> createMap) {
		
		// Without a connection the screen closes with result 105 after an error; with one, the
		// request goes to the Reader screen.
		if (InternetReader.checkConnection(context)) {
			addText(context.getString(R.string.emv_online_auth));
			((Reader) context).sendPaymentFinalRequest(request, createMap);
		} else {
            InternetReader.showBasicError(context, context.getString(R.string.error_no_internet_connection),
                    new Runnable() {
                        @Override
                        public void run() {
                            context.setResult(105);
                            context.finish();
                        }
                    });
		}
	}	

	/** Сохраняет данные чипа (TAC) в trInfo и выполняет следующую команду стека
	 * @param map
	 */
	public void chipTransactionData(HashMap<String, String> map) {
		// Copies the host's TAC values into trInfo, where getTransactionDataInputMap reads them
		// for EMVTransactionData.
		mapDataChip = map;
		if (trInfo!=null) {
            if (map.get("TACDefault") != null) {
                trInfo.put("TACDefault", map.get("TACDefault"));
            }
            if (map.get("TACDenial") != null) {
                trInfo.put("TACDenial", map.get("TACDenial"));
            }
            if (map.get("TACOnline") != null) {
                trInfo.put("TACOnline", map.get("TACOnline"));
            }
        }
		// The pop removes the step that waited for the host, RawCommand or EMVStartTransaction in
		// the chip flow, so EMVTransactionData, or the contact DOLs queued ahead of it, runs next.
		transStack.pop();
        if (Config.ContactLess) addConfigurationCommandsChip(transStack);
        executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
	}

	/** Формирование запроса оплаты в зависимости от Reader.type (0 - оплата, 1, 2 - возврат)
	 */
	public void executePaymentrequest(HashMap<String, String> map) {
        // Prepares the final request after EMVTransactionData or a cancellation: the map gets tlv
        // and KSN, card details come from trInfo, and purchases and Return-screen refunds wait for
        // the cardholder to confirm in BasicDialogCart, while money-back and cancellation on the
        // Reader screen send the map at once.
        map.put("Data", null);
        map.put("tlv", tlv);
        map.put("KSN", ksn);
        map.put("Owner", null);
        Log.d("RSB_OFFLINE_BUILD", "10 -"+amountWithPoint+" - "+cardHolderName);
        final HashMap<String, String> hashMap = map;

        // Cancel dismisses the dialog and closes the screen with result 105.
        final Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                if (cardDialog != null) cardDialog.dismiss();
                context.setResult(105);
                context.finish();
            }
        };
        // Confirm chooses the route. With offline operation on, the offline test for this
        // cardholder and amount, or an amount within floorLimit whose TVR needs no online check,
        // completes offline through OfflineOperationManager; otherwise purchases go online and
        // Return-screen refunds go to sendReturnRequest followed by a reader stop.
        final Runnable onOk = new Runnable() {
            @Override
            public void run() {
                // An empty or all-zero PIN block counts as no PIN and is not sent.
                if (pinBlock != null && pinBlock.length() != 0 && !pinBlock.equals("0000000000000000") && hashMap != null) {
                    hashMap.put("PinBlock", pinBlock);
                }
                Log.d("RSB_OFFLINE_BUILD", "11 -"+amountWithPoint+" - "+cardHolderName);
               if (Config.processes.offlineOperation == 1 &&
                        (EmvProcessAnalyzer.isOfflineTestRsb31(cardHolderName, amountWithPoint, context.getString(R.string.equier)) != null ||
                                amountWithPoint != null && floorLimit != null
                                        && amountWithPoint <= floorLimit && !EmvProcessAnalyzer.isTvrOnlineRequired(tvrValue))) {
                	// ОФФЛАЙН !!!
                    OfflineOperationManager.complete(context, trInfo, appId, appLabel, statusTag1, tvrValue, EmvProcessAnalyzer.isOfflineTestRsb31(cardHolderName, amountWithPoint, context.getString(R.string.equier)));
                } else if (Reader.type==Reader.TYPE_BUY && context instanceof Reader) {
                    // ОНЛАЙН !!! Оплата
                    hashMap.put("Owner", owner);
                    // A card number already in the map is kept; otherwise the one from trInfo is
                    // used.
                    if (hashMap.get("CardNumber")==null || hashMap.get("CardNumber").equals("")) hashMap.put("CardNumber", card);
                    hashMap.put("ExpDate", expDate);
                    if (DialogAccessInternet.isAccess(context, new DialogCloseRegistationStrategy())) {
                        addText(context.getString(R.string.emv_online_auth));
                        ((Reader) context).sendReaderRequest(hashMap);
                    }
                } else if (Reader.type==Reader.TYPE_MONEYBACK && context instanceof Return) {
                    // ВОЗВРАТ
                    hashMap.put("Owner", owner);
                    hashMap.put("CardNumber", card);
                    hashMap.put("ExpDate", expDate);
                    if (DialogAccessInternet.isAccess(context, new DialogCloseRegistationStrategy())) {
                        addText(context.getString(R.string.emv_online_auth));
                        Config.showSign=isShowSign();
                        ((Return) context).sendReturnRequest(hashMap);

                        executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
                    }
                }
            }
        };

       	if (trInfo != null) {

			owner = trInfo.get("Owner");
			// An owner starting with "000" is sent as "UNAVAILABLE".
			if(owner != null && owner.startsWith("000")) {
				owner = "UNAVAILABLE";
			}
			expDate = trInfo.get("ExpDate");
			// trInfo holds YY/MM, turned here into MM/YY: "26/12" becomes "12/26".
			String temp = expDate.substring(0, 2);
			expDate = expDate.substring(3, 5) + "/" + temp;
			card = trInfo.get("CardNumber");
			
			// Money-back and cancellation on the Reader screen reset Config.cardType and put
			// owner, card and MM/YY expiry into the map sent below.
			if ((Reader.type==Reader.TYPE_MONEYBACK && context instanceof Reader) || (Reader.type==Reader.TYPE_CANCEL && context instanceof Reader)) {
				Config.cardType = 0;
				map.put("Owner", owner);
				map.put("CardNumber", card);
				map.put("ExpDate", expDate);
			}

           String summ = "";
			// Dialog amount text: summRub "150" and summCop "50" show "150.50" followed by the
			// currency name; a null summRub shows "0".
			if (Reader.type==Reader.TYPE_BUY) {
				temp = "";
				if (((Reader)context).summRub!=null) temp+=((Reader)context).summRub;
				else temp+= "0";
				if (((Reader)context).summCop!=null && ((Reader)context).summCop.length()>0) {
					temp+=".";
					summ = temp + ((Reader)context).summCop+" "+ Config.currency.getName();
				} else {
					summ = temp + " "+ Config.currency.getName();
				}
			} else if (Reader.type==Reader.TYPE_MONEYBACK && context instanceof Return) {
				// Return-screen refunds show the amount as entered.
				summ = ((Return) context).cashbackAmount;
			}
			// Если это оплата или возврат
			if ((Reader.type==Reader.TYPE_BUY && context instanceof Reader) || (Reader.type==Reader.TYPE_MONEYBACK && context instanceof Return)) {
				final String summText = summ;
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cardDialog = new BasicDialogCart(context, owner, expDate, card, summText, onOk, onCancel);
						cardDialog.show();
					}
				});
				// Pops EMVTransactionData; after confirmation the host answer arrives through
				// sendOnlineResult.
				transStack.pop();

			} else if (Reader.type==Reader.TYPE_MONEYBACK && context instanceof Reader) {
				// Money-back on the Reader screen recomputes the signature flag and sends without
				// confirmation.
				Config.showSign=isShowSign();
				((Reader) context).sendData(map);
				// With three commands left, two are popped and the bottom one, normally
				// EMVTransactionStop, runs; any other depth sends a stop directly.
				if (transStack!=null && transStack.size()==3) {
					transStack.pop(); transStack.pop();
					executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
				} else {
				    executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
				}
			} else if (Reader.type==Reader.TYPE_CANCEL && context instanceof Reader) {
                ((Reader) context).sendData(map);
				if (transStack!=null && transStack.size()==3) {
					transStack.pop(); transStack.pop();
					executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
				} else {
				    executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
				}
			}

		}
		
    }


    /**
     * Compares the full PAN with the stored refund's card number. On a match the refund data (TLV
     * or encrypted track by interface, KSN, card details and any non-zero PIN block) is posted to
     * sendReturnRequest on the main thread; otherwise an error closes the screen.
     */
    public void PanReturn(final String pan) {

        // The hosting screen is cast to Return here.
        Return context = (Return) this.context;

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

                    // Contactless reads take both values from mapDataContactless, replacing what
                    // was set above.
                    if (getInteractionType() == CardInteractionType.CONTACTLESS) {
                        dataEMV.put("EncryptedTrack", mapDataContactless.get("Data"));
                        dataEMV.put("tlv", mapDataContactless.get("tlv"));
                    }

                    dataEMV.put("KSN", ksn);
                    dataEMV.put("Owner", owner);
                    dataEMV.put("CardNumber", card);
                    dataEMV.put("ExpDate", expDate);

                    if (pinBlock != null && pinBlock.length() != 0 && !pinBlock.equals("0000000000000000")) {
                        if (dataEMV != null) {
                            dataEMV.put("PinBlock", pinBlock);
                        }
                    }
                    context.sendReturnRequest(dataEMV);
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
                            context.setResult(105);
                            context.finish();
                        }
                    });
                }
            });
        }
        // The stop is sent from the calling thread in both cases, before the posted work runs.
        executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
    }

    /**
     * Asks the Reader screen for a terminal-side reversal with the TLV, KSN and card details; the
     * YY/MM expiry in trInfo is split, "26/12" giving Year "26" and Mouth "12". A money-back
     * transaction or a missing or empty expiry sends nothing.
     */
    public void AutoReversalChip() {
        HashMap<String, String> dataEMV = new HashMap<String, String>();
        dataEMV.put("tlv", tlv);
        dataEMV.put("KSN", ksn);
        dataEMV.put("CardNumber", card);
        dataEMV.put("Owner", owner);
        expDate = trInfo.get("ExpDate");
        if (expDate != null) {
            if (!expDate.equals("")) {
                String year = expDate.substring(0, 2);
                String mouth = expDate.substring(3, 5);
                dataEMV.put("Mouth", mouth);
                dataEMV.put("Year", year);
                if (Reader.type != Reader.TYPE_MONEYBACK)
                    ((Reader) context).sendReverseRequest(dataEMV, true, AutoReversalType.TERMINAL);
            }
        }
    }

    public void sendData(final HashMap<String, String> data) {
        ((Reader) context).sendData(data);
    }


    /**
     * Reads the serial-number set from default SharedPreferences: a count under
     * PREF_KEY_CONFIGURED_DEVICE_SIZE and one entry per index; empty or missing entries are
     * skipped, so the set can end up smaller than the count.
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
     * Writes the count and each serial number in iteration order under indexed keys; commit writes
     * synchronously and returns whether it succeeded.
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

        return editor.commit();

    }

    /**
     * Copies an asset into the cache directory once and returns the absolute path; an existing
     * file is reused as is, and a failed copy returns null.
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


    /**
     * Returns the reason to reject a chip transaction, or null to continue. A purchase whose CID
     * was "00" is declined, with label and response code lines added when offline operation is on;
     * a card currency other than Config.currency replaces that message. Both are cleared when
     * offline operation is on and the offline test passes or the amount is within floorLimit with
     * a TVR needing no online check.
     */
    public String errorEmvTransactionData() {
        String messageOut = null;

        if (statusTag1 != null && "00".equals(statusTag1) && Reader.type == Reader.TYPE_BUY) {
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
     * Shows an error, the generic one for null; its button stops the reader transaction and closes
     * the screen with result 105.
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
     * Builds the parser request from TLV when tlvInc is true, or from the encrypted track with its
     * length and the PIN block, adds the KSN and keeps it in mapDataContactless. Contact reads
     * create a ParserHandler on the MasterForm screen with session data; contactless reads advance
     * the stack and send later from parserHandlerContactLess.
     */
    public void parserHandlerInit(boolean tlvInc) {
        HashMap<String, String> dataEMV = new HashMap<>();

        if (tlvInc) {
            dataEMV.put("tlv", tlv);
            dataEMV.put("TrackLen", null);

            // On the TLV path the PIN block is included only for contactless reads.
            if (getInteractionType() == CardInteractionType.CONTACTLESS && pinBlock != null) {
                dataEMV.put("PinBlock", pinBlock);
            }
        } else {
            dataEMV.put("Data", encTrack);
            // The track's character count is sent as TrackLen.
            dataEMV.put("TrackLen", Integer.toString(encTrack.length()));
            dataEMV.put("PinBlock", pinBlock);
        }
        dataEMV.put("KSN", ksn);

        // These locals shadow the tlv and ksn fields and take their values from the map just
        // built.
        String tlv = dataEMV.get("tlv");
        String data = dataEMV.get("Data");
        String number = dataEMV.get("TrackLen");
        String ksn = dataEMV.get("KSN");
        mapDataContactless = dataEMV;

        if (getInteractionType() != CardInteractionType.CONTACTLESS) {
            new ParserHandler((MasterForm) context, ((MasterForm) context).pd, Login.getMsgNum(), ImeiHolder.getImei(), Login.OpLogin, Login.Session,
                    tlv, data, number, ksn,
                    dataEMV, errorLogHandler.getAllError() + errorLogApplicationIdHandler.getAllError());
        } else {
            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
        }
    }

    /**
     * Shows the contactless-refused error; its button restarts the read with contactless disabled.
     */
    private void createDialogAccessNotAllowed() {
        InternetReader.showBasicError(context, context.getString(R.string.contactless_error_data), new Runnable() {
            @Override
            public void run() {
                disableContactLess();
            }
        });
    }


    /**
     * Sends the request kept in mapDataContactless once the contactless completion has replied, on
     * the MasterForm screen like parserHandlerInit.
     */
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

    /**
     * Nothing to do for this reader; the KSN arrives with replies and through RetrieveKSN.
     */
    @Override
    protected void setKsn(byte[] epb, byte[] iv, byte[] ksn) {

    }

    /**
     * Called with the raw-command reply on the chip path. ParseKsnRoam750 splits it into KSN and
     * encrypted data, which are put into the stored start reply; getResponseMap then writes them
     * into tlv under the start-stage tag names, since step is still a start stage, and
     * parserHandlerInit sends the TLV.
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
     * Skips a key the reader would not take: logs RID plus key index and exponent, advances the
     * index, then sends SubmitPublicKey for the next key or finishes key loading when none remain.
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
     * Ends key loading. In a transaction run, a full success count records the key set as
     * reconciled for this reader and serial number, then SubmitPublicKey is popped and the stack
     * continues; on setup screens the KSN is handed over instead.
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

    /**
     * Lets the host side set the card details used by the dialog, PanReturn and AutoReversalChip.
     */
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

    @Override
    public void dialogView(boolean view) {
        this.dialogView = view;
    }

    @Override
    public void startOperation() {
        // Sends the command on top of the stack; without a reader handle nothing happens.
        if (mRP350xReader != null) {
            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
        }
    }

    /**
     * Offers to repeat the read: Repeat leaves fallback mode, clears the pending-error guard and
     * restarts the full EMV sequence; Cancel closes the screen with result 105.
     */
    private void showDialogErrorReadCard(String message) {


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

	/**
	 * Response instance
	 */
	public class RP350xReaderResponseHandler implements DeviceResponseHandler {
		
    	/**
    	 * Handles a reader response: logs it, closes the settings progress dialog
    	 * and dispatches the result by command.
    	 */
    	@Override
    	public void onResponse(Map<Parameter, Object> responseMap) {
    			
    		// Dispatches every command reply; nothing is processed while isAlive is false. A
    		// completion after a host decision is finished first. isHybridErr then chooses between
    		// error handling and the normal path, where LIST_OF_AIDS asks for an application and
    		// everything else goes to the per-command switch, which mostly pops the finished
    		// command and sends the next.
    		if(!isAlive) return;
    			
    		StringBuilder sb = new StringBuilder();

            Command cmd = (Command) responseMap.get(Parameter.Command);
            ResponseCode responseCode = (ResponseCode) responseMap.get(Parameter.ResponseCode);
            ResponseType responseType = (ResponseType) responseMap.get(Parameter.ResponseType);
            ErrorCode errorCode = (ErrorCode) responseMap.get(Parameter.ErrorCode);
            
            
            CustomLog.d("emv", "=====================");
            CustomLog.d("emv", "Command : " + cmd + " = " + responseCode);
            CustomLog.d("intent2", "Command : " + cmd + " = " + responseCode);
            CustomLog.d("emv", "ResponseType = " + responseType);
            CustomLog.d("emv", "=====================");

            // Обработка КВИЧИ позеденей команды отправки реверса
            if (isGenAc2 != StateGenAc2.UNKNOWN || responseCode == ResponseCode.Error) {
				// A completion reply in that state ends the session: the device is stopped, then a
				// reversal is sent (MAIN for a host-requested reversal, TERMINAL when the reader
				// reported an error), or the screen finishes with result 105, first opening the
				// result screen when the stored result code is "11".
				if (cmd == Command.EMVCompleteTransaction) {
                    stopDevice();

                    if (isGenAc2 == StateGenAc2.COMPLETE_REVERSAL || responseCode == ResponseCode.Error) {
                        ((Reader) context).sendReverseRequest(trInfo, true,isGenAc2 == StateGenAc2.COMPLETE_REVERSAL ? AutoReversalType.MAIN : AutoReversalType.TERMINAL);
                    } else {
                        HashMap<String, String> map = TransactionInformation.getMap();
                        if (map != null && !map.isEmpty() && "11".equals(map.get(KeysOfTransaction.RESULT_CODE.getName()))) {
                            new ManagerStartActivity(context).startResult(TransactionInformation.getMap());
                        }
                        context.setResult(105);
                        context.finish();
                    }
                    return;
				}
			}
            
    		// Replies reporting the card reader as not connected are ignored altogether.
    		if(errorCode == ErrorCode.CardReaderNotConnected){
    			return;
    		}

    		// Any reply closes the settings screen's progress dialog and clears its firmware flag.
    		if (MenuSettings.pd != null && MenuSettings.pd.isShowing()) {
    			MenuSettings.pd.dismiss();
    			MenuSettings.finishDialog();
                MenuSettings.firmw = false;
    		}

			// false means the response goes to the error handling below
			boolean isHybridErr = !(cmd == Command.EMVTransactionData && pinByPassUtil != null
                    && pinByPassUtil.managerPinByPass(1)
                    > pinByPassUtil.typeTimeOut(Config.ContactLess));


            // Every reader error goes to error handling unless one of the exceptions below
            // applies.
            if (responseCode == ResponseCode.Error) isHybridErr = false;
            if (responseCode == ResponseCode.Error && Command.EMVTransactionStop == cmd && skipErrorStop)
                isHybridErr = true;

            // An expired-card error is passed to the normal path of the switch.
            if (responseCode == ResponseCode.Error && ErrorCode.CardExpired == errorCode) isHybridErr = true;

            // EnableContactless sets Config.ContactLess from the reply and the firmware version,
            // then reader types 13 and 8 force it on or off; the reply is not treated as an error.
            if (cmd == Command.EnableContactless) {
				if (responseCode != ResponseCode.Error) {
					Config.ContactLess = true;
                    // On success true is set first, then utilVersion's view of the firmware
                    // decides.
                    Config.ContactLess = utilVersion.getContactLessType();
                } else {
					Config.ContactLess = false;
				}
				if (Controller.readerType == Controller.TYPE_13) {
					Config.ContactLess = true;
				} else if (Controller.readerType == Controller.TYPE_8) {
					Config.ContactLess = false;
				}
				isHybridErr = true;
			}

            // A failed contactless AID submission is ignored when contactless is off.
            if (responseCode == ResponseCode.Error && Command.SubmitContactlessAIDsList == cmd && !Config.ContactLess) {
                isHybridErr = true;
            }

            if (responseCode == ResponseCode.Error && ErrorCode.RSAKeyNotFound == errorCode) isHybridErr = true;
            if (responseCode == ResponseCode.Error && ErrorCode.NonCertifiedEMVKernelConfiguration == errorCode) isHybridErr = true;

			// A failed key is logged against the key just sent (index minus one) and loading
			// continues with the next key.
			if (responseCode == ResponseCode.Error && Command.SubmitPublicKey == cmd) {
				String errorRID = publicKeyList.get(currPublicKeyIndex - 1).getRID()
						+ publicKeyList.get(currPublicKeyIndex - 1).getCAPublicKeyIndex();
				String errorHash   = publicKeyList.get(currPublicKeyIndex - 1).getExponentOfPublicKey();

				String nameCommand = responseMap.get(Parameter.Command).toString();
				String errorCommand = responseMap.get(Parameter.ErrorCode).toString();

                if (errorLogHandler == null) {
                    errorLogHandler = new ErrorLogHandler();
                }

                errorLogHandler.buildError(nameCommand, errorCommand, errorRID, errorHash);
                isHybridErr = true;
			}

			// With PIN bypass enabled and a CVM set, a cancelled or invalid keypad entry continues
			// as if it had succeeded.
			boolean showSignContactless = isPinBypassEnabled && isCvmSet;
            if (responseCode == ResponseCode.Error
					&& (ErrorCode.InvalidCommandResponse == errorCode
					|| ErrorCode.PIN_ENTRY_ABORTED == errorCode)
					&& cmd == Command.KeyPadControl && showSignContactless) {
				isHybridErr = true;
			}

            // Fallback restart: CommandNotValidAtThisPointE2E, or a start failure not already
            // excused while fallback is allowed and unused, switches to fallback mode and
            // restarts; stripeSuccess false keeps the start-failure case from repeating.
            if (responseCode == ResponseCode.Error
					&& (ErrorCode.CommandNotValidAtThisPointE2E == errorCode || cmd == Command.EMVStartTransaction && stripeSuccess && !isHybridErr
                    && BaseAppUtils.getBoolValue("permissionEmvChipFallback"))) {
				stripeSuccess = false; Config.emvChipFallback = true;
				startEMVTransaction();
				return;
			}


            // During firmware installation any error goes to the callback.
            if (responseCode == ResponseCode.Error
                    && readerFirmWareCallback != null
                    && readerFirmWareCallback.getInstallFirmWare()) {
                readerFirmWareCallback.installError();
                return;
            }

			// power mode timeouts are not treated as errors
			if (responseCode == ResponseCode.Error
					&& (cmd == Command.EnergySaverModeTime || cmd == Command.ShutDownModeTime)) {
				isHybridErr = true;
			}

			if (!isHybridErr) {
				// Error path: the reply is still recorded, and only the first error builds a
				// dialog while errorHandlingInProgress stays set.
				getResponseMap(responseMap);

				if (errorHandlingInProgress) return;
				errorHandlingInProgress = true;
				sb.append(cmd.toString() + ":");
				// The message is the generic error text followed by the error code, or specific
				// texts for card errors, PIN cancel, keypad timeout, contactless limit and low
				// battery; a PIN-bypass timeout message and ErrorDetails override it.
				String exceptionMessageText = context.getString(R.string.error_code);
				boolean isCustomError = false;
                String errorCodeStr = null;
				if(errorCode != null){
					errorCodeStr = errorCode.toString();
                    if ("NonEMVCardOrCardError".equalsIgnoreCase(errorCodeStr)) {
                        exceptionMessageText = "";
                        errorCodeStr = context.getString(R.string.non_emv_card_or_card_error);
                    } else if ("InvalidCommandResponse".equals(errorCodeStr) && cmd == Command.KeyPadControl ||"PIN_ENTRY_ABORTED".equals(errorCodeStr)) {
						isCustomError = true;
						errorCodeStr = context.getString(R.string.emv_pin_cancel);
					} else if("CommandCancelledUponReceiptOfACancelWaitCommand".equals(errorCodeStr)) {
                        isCustomError = true;
                        errorCodeStr = context.getString(R.string.emv_pin_cancel);
                    } else if ("TimeoutExpired".equals(errorCodeStr) && cmd == Command.KeyPadControl) {
						isCustomError = true;
						errorCodeStr = context.getString(R.string.returned_by_timeout);
						errorCodeStr = " : " + errorCodeStr;
					} else if("RevertedContactlessTransactionHasFailedButMayBeAttemptedOverAContactInterface"
							.equals(errorCodeStr)) {
						isCustomError = true;
						errorCodeStr = context.getString(R.string.limit_contaless_error);
						errorCodeStr = " : " + errorCodeStr;
					} else if (ErrorCode.BatteryTooLowError == errorCode) {
						isCustomError = true;
						errorCodeStr = context.getString(R.string.battery_too_low_error);
						errorCodeStr = " : " + errorCodeStr;
					}

					sb.append("ErrorCode : " + errorCodeStr + "\n");
					exceptionMessageText += errorCodeStr + "\n";
				}

				if (pinByPassUtil != null
						&& pinByPassUtil.getMessage(context) != null) {
					isCustomError = true;
					exceptionMessageText = context.getString(R.string.timeout_error_transaction);
				}

				if(responseMap.get(Parameter.ErrorDetails)!=null){
                    String details = responseMap.get(Parameter.ErrorDetails).toString();

                    if ("NonEMVCardOrCardError".equalsIgnoreCase(details)) {
					    details = context.getString(R.string.non_emv_card_or_card_error);
                    }

                    sb.append("ErrorDetails : " + details + "\n");
                    exceptionMessageText  = details;
				}

                // Key and AID commands count as key loading.
                boolean isKys = false;
                if (cmd == Command.ClearPublicKeys
                        || cmd == Command.ClearAIDsList
                        || cmd == Command.SubmitAIDsList
                        || cmd == Command.SubmitPublicKey
                        || cmd == Command.SubmitContactlessAIDsList) {
                    isKys = true;
                }

				// Transaction screens, and key loading during a transaction, show a one-button
				// dialog that closes the screen with result 105; other card-read failures instead
				// offer a repeat through showDialogErrorReadCard, with the PIN-key text when the
				// master or session key is missing.
				if(context instanceof Reader || (isKys && flagTrans)){

                    BasicDialog exceptionMessage = new BasicDialog(context);
                    String buttonText = null;
					if(isCustomError) {
	                    exceptionMessage.setMessage(exceptionMessageText);
					} else {
                        if (isKys) {
                            exceptionMessage.setMessage(context.getString(R.string.public_key_loading_error));
                            buttonText = context.getString(R.string.ok);
                        } else {
                            if(cmd == Command.RawCommand) {
                                exceptionMessage.setMessage(context.getString(R.string.tpk_access_error) + "\n" + exceptionMessageText);
                            } else {
                                if(errorCode == ErrorCode.MasterOrSessionKeyNotFound) {
                                    showDialogErrorReadCard(context.getString(R.string.pin_key_error));
                                } else {
                                    showDialogErrorReadCard(context.getString(R.string.chip_access_error));
                                }
                                return;
                            }
                        }
					}

                    exceptionMessage.setButton(new Runnable() {
						@Override
						public void run() {
							context.setResult(105);
							context.finish();
						}
					});

                    exceptionMessage.setButtonText(buttonText == null ? context.getString(R.string.cancel) : buttonText);

					exceptionMessage.show();
				} else {
					// Setup screens may retry a failed key from the same index, which is stepped
					// back first, or skip to handing over the KSN.
					if(cmd == Command.SubmitPublicKey){
                        currPublicKeyIndex--;
                        Runnable submitCommand = new Runnable() {
                            public void run() {
                                executeCommand(Command.SubmitPublicKey, mRP350xReaderResponseHandler);
                            }
                        };
                        Runnable skip = new Runnable() {
                            public void run() {
                                putKsn();
                            }
                        };
                        final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                        dialog.setMessage(context.getString(R.string.private_key_loading_error));
                        dialog.setButton(submitCommand);
                        dialog.setCancelButton(skip);
                        dialog.show();
					} else {
						// Failed clear or AID submission commands get the same retry-or-skip
						// choice.
						if(cmd == Command.ClearPublicKeys || cmd == Command.ClearAIDsList || cmd == Command.SubmitAIDsList){
									Runnable submitCommand = new Runnable() {
										public void run() {
											executeCommand(cmd, mRP350xReaderResponseHandler);
										}
									};
									Runnable skip = new Runnable() {
										public void run() {
											putKsn();
										}
									};
									final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
									dialog.setMessage(context.getString(R.string.private_key_loading_error));
									dialog.setButton(submitCommand);
									dialog.setCancelButton(skip);
									dialog.show();
						} else {
							// Other failures on setup screens offer a repeat: Reader reconnects to
							// savedDevice and Return resends the start command; Cancel closes the
							// screen.
							final BasicDialogTwoButton errorMessage = new BasicDialogTwoButton(context);
							errorMessage.setMessage(exceptionMessageText + context.getString(R.string.repeat));
							errorMessage.setButton(new Runnable() {
								@Override
								public void run() {
									errorHandlingInProgress = false;
									if(context instanceof Reader){
										errorMessage.dismiss();
										if(savedDevice!=null){
											new WaitAndRun(mRP350xReader, context, mRP350xReaderStatusHandler, savedDevice);
										}
									}
									if(context instanceof Return){
										executeCommand(Command.EMVStartTransaction, mRP350xReaderResponseHandler);
									}
								}
							});
							errorMessage.setCancelButton(new Runnable() {
								@Override
								public void run() {
									errorHandlingInProgress = false;
									context.setResult(105);
									context.finish();
								}
							});
							errorMessage.show();
						}
					}

    			}
    		} else if (responseType == ResponseType.LIST_OF_AIDS) {
    			CustomLog.d("emv", "LIST_OF_AIDS detected");
    			CustomLog.d("emv", "Input data : ");

    			// More than one candidate application shows a list of labels and sends the chosen
    			// one; exactly one is selected directly; none does nothing.
    			final List<ApplicationIdentifier> listOfAids = (List<ApplicationIdentifier>)responseMap.get(Parameter.ListOfApplicationIdentifiers);

    			if (listOfAids!=null && listOfAids.size()>1) {
    				ArrayList<String> appLabels = new ArrayList<String>();
    				for (ApplicationIdentifier appId : listOfAids) {
    					appLabels.add(appId.getApplicationLabel());
    				}
    				final BasicDialogList basicDialogList = new BasicDialogList(context, appLabels, null);
    				basicDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
							int positionInList, long arg3) {
							sendFinalApplicationSelectionCommand(listOfAids.get(positionInList), mRP350xReaderResponseHandler);
							basicDialogList.dismiss();
						}
					});
    				basicDialogList.show();
    				// show list activity
    			} else if(listOfAids!=null && listOfAids.size()==1) {
    				sendFinalApplicationSelectionCommand(listOfAids.get(0), mRP350xReaderResponseHandler);
    			}
    		
			}else {
    		    sb.append(cmd.toString() + " : "+responseCode.toString());
				switch (cmd){
					case RawCommand:
						// Обработем те ксн которые хранятся в памяти  KSN TO TPK
						if (flagwrite && step.equals("RetrieveKSN")) {
							TpkKeyUtil.ReconciliationKeyTpkKcv(localKsn.substring(0, 14), context, "RawCommand");
						}
						if (context instanceof Reader || context instanceof Return) {
							// A reader reaching this point on a transaction screen is remembered
							// as configured by serial number and saved to preferences.
							if(configuredDevicesSerialNumbers != null &&
									currentDeviceSerialNumber != null &&
									!configuredDevicesSerialNumbers.contains(currentDeviceSerialNumber)){
								configuredDevicesSerialNumbers.add(currentDeviceSerialNumber);
								if (context != null) {
									saveConfiguredDeviceSerialNumbers(context);
								}
							}

                            // On the chip path the reply carries raw card data for
                            // addKsnAndTrackInTlv; otherwise this was the key-loading command and
                            // the stack moves on.
                            if (rawKsn) {
                                rawKsn = false;
                                String rawResponse = responseMap.get(Parameter.RawResponse).toString();
                                addKsnAndTrackInTlv(rawResponse);
                            }  else {
                                transStack.pop();
                                if (!transStack.isEmpty())
                                    executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                            }
						}

						break;
					case RetrieveKSN:
						step = "RetrieveKSN";

						localKsn = (String) responseMap.get(Parameter.KSN);
						if(localKsn!=null){
							localKsn = localKsn.trim();
						}
						CustomLog.d("intent2", "tpkkey=" + (Config.keyTpk != null ? "set" : "null"));
						// On transaction screens with a TPK and a KSN for which
						// ReconciliationKeyTpkKcv returns true, the key is loaded with a raw
						// command built from Config.keyTpk and Config.keyKcv, zeros when the KCV
						// is missing; its RawCommand reply then pops RetrieveKSN and continues.
						// Otherwise transaction screens simply continue.
						if ((context instanceof Reader  || context instanceof  Return) && Config.keyTpk!=null&& (localKsn != null && TpkKeyUtil.ReconciliationKeyTpkKcv(localKsn.substring(0, 14), context, "RetrieveKSN"))) {
							flagwrite = true;
							if (Config.keyKcv==null) {
								Config.keyKcv = "00000000";
							}
							KsnKeyTemp = "FF870101002800010101000000000001010100000000" + Config.keyTpk + Config.keyKcv + "0000000000";
							mRP350xReader.getConfigurationManager().sendRawcommand(KsnKeyTemp, mRP350xReaderResponseHandler);
						}else {

							if (context instanceof Reader||context instanceof  Return) {
									transStack.pop();
									if (!transStack.isEmpty())
										executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
							} else {
								// Setup screens with key injection enabled, reader type 8 and
								// default keys on clear and reload AIDs after a status message;
								// otherwise the KSN is handed over.
								boolean isKys = false;
								try {
									final String keyInjection = BaseAppUtils.getStringValue("keyInjection");
									isKys = keyInjection != null && keyInjection.equals("true");
								} catch (Exception e) {
								}

								// default keys are loaded only for reader type 8
								if (Config.readerType != Controller.TYPE_8) isKys = false;

								if(isKys && BaseAppUtils.getBoolValue("publicKeyDefault")) {
									addText(context.getString(R.string.private_key_loading_prompt));
									executeCommand(Command.ClearAIDsList, mRP350xReaderResponseHandler);
								} else {
									putKsn();
								}
							}
						}
						break;
					case EMVStartTransaction:
						step = "EMVStartTransaction";
						readCardDataWithReader(responseMap, sb);
						break;
					case EMVFinalApplicationSelection:
						step = "EMVFinalApplicationSelection";
						readCardDataWithReader(responseMap, sb);
						break;
					case EMVCompleteTransaction:
						step = "EMVCompleteTransaction";
						CustomLog.d("emv", ">>>>>> STEP : EMVCompleteTransaction");
						// The completion reply is ignored once isAlive is false.
						if(isAlive){
							
							getResponseMap(responseMap);
							// Contactless completions send the kept request to the parser,
							// suppress the disconnect dialog and stop the reader.
							if (getInteractionType()==CardInteractionType.CONTACTLESS) {
								parserHandlerContactLess();
								dialogView(false);
								transactionStop();
							} else {
								addText(context.getString(R.string.data_handling));
								String cid = (String) responseMap.get(Parameter.CryptogramInformationData);
								CustomLog.d("emv", ">>>>>> STEP : EMVCompleteTransaction >>> CID = " + cid);
								// The CID is read as hex when the EMV result code is zero: "40" is
								// 64, and 64 & 0xc0 is non-zero, so the Mannual screen opens; "00"
								// gives 0, which asks the host for a terminal reversal.
								if (cid!=null && Config.emvResultCode==0) {
									int intCid = Integer.parseInt(cid, 16); 
									CustomLog.d("emv", ">>>>>> STEP : EMVCompleteTransaction >>> int cid  = " + intCid);
									if ((intCid&0xc0)!=0) {
										Intent intent = new Intent(context, Mannual.class);
										if(appId!=null)
											trInfo.put("AppId",	appId);
										if(appLabel!=null)
											trInfo.put("AppLabel", appLabel);
										if (Config.processes.paymentAdvice == 2) {
											if ((intCid&8)==0) {
												Config.processes.paymentAdvice = 0;
											} else {
												Config.processes.paymentAdvice = 1;
											}
										}
                                        Config.processes.paymentAdvice = 0;
										if (Config.processes.paymentAdvice == 0) {
											intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", trInfo);
											intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader) context).summRub);
											intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader) context).summCop);
											context.startActivityForResult(intent, 1);
										} else {
											sendPaymentFinalRequest(tlv, trInfo);
										}
									} else {
										CustomLog.d("emv", ">>>>>> STEP : EMVCompleteTransaction >>> cid check failure, return this transaction ");
										if (context instanceof Reader) {
											// The Reader screen shows a return message in its
											// progress dialog if not already visible, then asks
											// for a terminal reversal.
											if (!((Reader)context).pd.isShowing()) {
												((Reader)context).pd.setMessage(context.getString(R.string.return_transaction));
												((Reader)context).pd.show();
											}
											((Reader)context).sendReverseRequest(trInfo, true, AutoReversalType.TERMINAL);
										}
										break;
									}
								} else {
									// Without a CID, or with a non-zero result code, the Mannual
									// screen opens with trInfo and the amounts.
									Intent intent = new Intent(context, Mannual.class);
									if(appId!=null)
										trInfo.put("AppId",	appId);
									if(appLabel!=null)
										trInfo.put("AppLabel", appLabel);
									Config.processes.paymentAdvice = 0;
									if (Config.processes.paymentAdvice == 0) {
										intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", trInfo);
										intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader) context).summRub);
										intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader) context).summCop);
										context.startActivityForResult(intent, 1);
									} else {
										sendPaymentFinalRequest(tlv, trInfo);
									}
								}
								// The stop runs after both branches except the reversal, which
								// leaves the switch early.
								transactionStop();
							}
						}
						break;
					case EMVTransactionStop:
						step = "EMVTransactionStop";
						// A leading stop marked by skipErrorStop continues the sequence and clears
						// the mark; any other stop empties the command stack.
						if (skipErrorStop) {
                            if (!transStack.isEmpty()) transStack.pop();
                            if (!transStack.isEmpty()) executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                            skipErrorStop = false;
                        } else {
                            transStack.clear();
                        }
						break;
					case EMVTransactionData:
						step = "EMVTransactionData";
						// The reply is parsed like the start reply, the signature flag recomputed,
						// and errorEmvTransactionData decides between executePaymentrequest with
						// the host's chip data and an error dialog.
						Map<Parameter, Object> newResponseMap = builderParameter.addParameters(responseMap);
						sb.append(getResponseMap(newResponseMap));
						Config.showSign = isShowSign();
						Log.d("RSB_OFFLINE_BUILD", "1");

                        String errorReason = errorEmvTransactionData();
						if(errorReason == null) {
							addText(context.getString(R.string.data_handling));
							executePaymentrequest(mapDataChip);
						} else {
							dialogError(errorReason);
						} 
						break;
					case ConfigureUserInterfaceOptions:
						step = "ConfigureUserInterfaceOptions";
						// UI options is the last configuration command, so the stack then reaches
						// key loading or EMVStartTransaction.
						transStack.pop();
						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case KeyPadControl:
							try {
                                // A missing PIN block makes trim throw, which is swallowed,
                                // leaving pinBlock as it was.
                                pinBlock = ((String) responseMap.get(Parameter.EncryptedIsoPinBlock)).trim();
							} catch (Exception e) {
							}
							if (pinBlock!=null)
								pinDataValue = pinBlock;
						// The command timeout goes back to 10 for the following commands.
						mRP350xReader.getConfigurationManager().setCommandTimeout(10);

						// The stack is emptied and the display blanked; isAlive goes false so the
						// DisplayText reply is ignored, and the PIN block travels with
						// keyPadControlMap to the Reader screen or into the refund check.
						transStack.clear();

						String textOnScreenReaderSpacedArray = builderHexText.createSpaceHexArray();
						textOnScreenReader = textOnScreenReaderSpacedArray;

                        executeCommand(Command.DisplayText, mRP350xReaderResponseHandler);

						isAlive = false;
						keyPadControlMap.put("PinBlock", pinBlock);

						addText(context.getString(R.string.get_params));
						Config.showSign = isShowSign();
						// A class name starting with "Reader" selects the Reader screen; anything
						// else is handled as Return.
						if(context.getClass().getSimpleName().startsWith("Reader"))
							((Reader)context).sendData(keyPadControlMap);
						else 
							PanReturn(((Return) context).savedTransaction.getCardnumber());
							break;
					case ReadCapabilities:
                        // save serial number
                        ControllerEmvRoam750.currentDeviceSerialNumber = (String) responseMap.get(Parameter.InterfaceDeviceSerialNumber);

                        // ReadCapabilities is popped first, so the commands queued next run before
                        // EMVStartTransaction.
                        transStack.pop();

						// The screen learns whether contactless is available.
						if(responseController != null)
							responseController.viewButtonNoNfc(Config.ContactLess);

                        // Keys are reloaded when reconciliation asks for it or fewer than two
                        // transactions are counted in TransNum.
                        SharedPreferences preferences = context.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE);
                        Integer counter = preferences.getInt("TransNum", 0);

						// reconciliationPublicKey may replace publicKeyList with the reader's
						// configured keys before they are queued.
						if (reconciliationPublicKey(ControllerEmvRoam750.currentDeviceSerialNumber) || counter < 2) {
							pushCommandsOfAid();
						}

						addConfigurationCommands(transStack);

						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                        
						break;
					case EnableFirmwareUpdateMode:
						transStack.pop();
						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case UpdateFirmware:
						// After an update a stop is queued and sent.
						transStack.pop();
						transStack.push(Command.EMVTransactionStop);

                        if (readerFirmWareCallback != null) readerFirmWareCallback.installSuccess();
						
						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case EnableContactless:
						// Setup screens fetch the KSN next; other screens continue the stack.
						if(context instanceof GetReader  || context instanceof RegisterReader){
							getKsn();
						} else {
							transStack.pop();
							if (!transStack.isEmpty())
                                executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						}

						break;
					case SubmitPublicKey:
						// Failed keys also arrive here, since their errors are excused above, and
						// only successes are counted; the next key is sent until the list is used
						// up.
						if(responseCode==ResponseCode.Success)
							publicKeySuccess++;
						if(currPublicKeyIndex < publicKeyList.size()) {
                            executeCommand(Command.SubmitPublicKey, mRP350xReaderResponseHandler);
						} else {
                            stepBeforeWritePublicKey();
						}
						break;
					case DisplayText:
						// DisplayText, DisplayControl and the power-mode commands just continue
						// the stack.
						transStack.pop();
						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case DisplayControl:
						transStack.pop();
						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case ShutDownModeTime:
						transStack.pop();
						if(!transStack.isEmpty())
							executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case EnergySaverModeTime:
						transStack.pop();
						if(!transStack.isEmpty())
							executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case ReadVersion:
                        // The firmware version is stored for contactless detection and saved;
                        // setup screens then fetch the KSN and transaction screens continue.
                        ReaderVersionInfo readerVersionInfo = (ReaderVersionInfo) responseMap.get(Parameter.ReaderVersionInfo);
                        String version = Util.getParametersVersionRP(readerVersionInfo);
                        utilVersion.setContactLessType(version);
                        Util.saveVersionFW(context, version);
						if(context instanceof GetReader  || context instanceof RegisterReader){
                            getKsn();
						} else {
                            transStack.pop();
                            if (!transStack.isEmpty()){
                                executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                            }
                        }

                        break;
					case ClearAIDsList:
                        // The AID-command counter is lowered, and clearing always continues with
                        // the next command.
                        numStackPkAid--;
                        transStack.pop();
                        if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case SubmitAIDsList:
                        numStackPkAid--;
						// Outside a transaction the last AID command hands over the KSN instead of
						// continuing.
						if ( flagTrans || numStackPkAid > 0) {
                            transStack.pop();
                            if (!transStack.isEmpty())
                                executeCommand(transStack.peek(), mRP350xReaderResponseHandler);

                        } else {
                            putKsn();
						}
						break;
					case SubmitContactlessAIDsList:
                        numStackPkAid--;
						if (flagTrans || numStackPkAid > 0) {
                            transStack.pop();
                            if (!transStack.isEmpty())
                                executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                        } else {
                            putKsn();
                        }
						break;
					case ClearPublicKeys:
                        transStack.pop();
                        if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case ResetDevice:
                        // A reset rebuilds the minimal stack and waits two seconds on this thread
                        // before continuing past ReadVersion.
                        initMinTransactionCommandStack();
						SystemClock.sleep(2000);
                        transStack.pop();
                        if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					default:
						// Other commands, such as the DOL configuration and DisableContactless,
						// show a progress text and continue the stack.
						addText(context.getString(R.string.data_handling));
                        transStack.pop();
                        if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
				}
    		}    			
    	}

        /**
         * Progress events: a card prompt marks the Reader screen connected and shows the
         * swipe-or-insert text, an inserted card calls onDeviceDisconnected, the cancel key
         * records a skipped PIN, and the first PIN prompt starts the PIN-bypass timer.
         */
        @Override
        public void onProgress(ProgressMessage message, String additionalMessage) {
            if (message != null) {
                switch (message) {
                    case PleaseInsertCard:
                        if(context  instanceof Reader ){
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
                    case FirstPinEntryPrompt:
                        // A new PinByPass starts timing at the first PIN prompt; the
                        // EMVTransactionData reply later compares its value with the interface
                        // timeout.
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
     * Connection events from the reader library; onConnected starts the command sequence for the
     * current screen.
     */
    private class RP350xReaderStatusHandler implements DeviceStatusHandler {
        @Override
        public void onConnected() {
            // Library debug logging is on unless the isPublish preference is set.
            if (BaseAppUtils.getBoolValue("isPublish")) {
                RoamReaderUnifiedAPI.enableDebugLogging(false);
            } else {
                RoamReaderUnifiedAPI.enableDebugLogging(true);
            }
            // Each connection resets the host decision and allows the disconnect dialog again.
            isGenAc2 = StateGenAc2.UNKNOWN;
            dialogView = true;
            // When StartAidErrorDialog.start returns true for the current AID flags and sets,
            // nothing else runs for this connection.
            if (new StartAidErrorDialog(context).start(flagContactAidSet,
                    flagContactLessAidSet,aidsSet,contactlessAIDSet)) return;
            // During firmware installation only the firmware stack is prepared and the callback
            // told that the reader connected.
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


                    // Transaction screens run the full EMV sequence; setup screens queue AID
                    // loading and send ReadVersion directly, whose reply fetches the KSN. Other
                    // screens start nothing.
                    if (context instanceof Reader) {
                        flagTrans = true;
                        startEMVTransaction();

                    } else if (context instanceof Return) {
                        flagTrans = true;
                        startEMVTransaction();
                    } else if (context instanceof GetReader || context instanceof RegisterReader) {
                        // flagTrans false makes startOrNotPkAndAid rebuild the stack for setup,
                        // load keys too, and end AID loading with putKsn.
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
            // Replies after a disconnect are ignored.
            setIsAlive(false);
            // A disconnect during firmware installation forgets the saved device, writes the model
            // to file, releases the reader and reports to the callback.
            if (readerFirmWareCallback != null && readerFirmWareCallback.getInstallFirmWare()) {
                isDiscovered = true;

                AcquiringApplication.model.savedRP750Device = null;
                Util.writeObjectToFile(context, AcquiringApplication.model, "transactions.dat");

                if (mRP350xReader != null) {
                    mRP350xReader.release();
                }
                readerFirmWareCallback.onErrorReader();
            } else if (!context.isFinishing() && dialogView) {
                // Otherwise, while the screen is not finishing and the dialog is allowed, the user
                // may retry through Config.controller.init or give up, which forgets the saved
                // device and closes the screen; GetReader only dismisses its progress dialog.
                closeMainDialogText();
                BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                dialog.setMessage(context.getString(R.string.open_device_failed));
                dialog.setMessageButton(context.getString(R.string._repeat), context.getString(R.string._complete));
                dialog.setCancelButton(new Runnable() {
                    @Override
                    public void run() {
                        AcquiringApplication.model.savedRP750Device = null;
                        Util.writeObjectToFile(context, AcquiringApplication.model, "transactions.dat");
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
                        Config.controller.init();
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onError(String error) {
            // Errors during firmware installation go to the callback; otherwise the screen asks
            // for the reader.
            if (readerFirmWareCallback != null && readerFirmWareCallback.getInstallFirmWare()) {
                readerFirmWareCallback.onErrorReader();
            } else {
                addText(context.getString(R.string.insert_reader));
            }
        }
    }
}
