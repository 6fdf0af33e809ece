/*
 * Runs a card reader from RoamReaderUnifiedAPI through a purchase, refund or cancel, and reads the
 * reader's KSN for the GetReader and RegisterReader screens. Work is a chain of device commands
 * held on two stacks. loadKeysStack replaces the reader's AID list and public keys. transStack
 * walks through version read, DOL and user-interface configuration, start, a raw command whose
 * reply supplies KSN and track, transaction data, completion and stop. Each command is taken with
 * peek and sent by executeCommand, and onResponse mostly pops it when its reply arrives and sends
 * the next. RP350xReaderStatusHandler.onConnected starts the chain by screen type, getResponseMap
 * gathers card data into the shared tlv string and trInfo map for the host, and sendOnlineResult
 * feeds the host's answer back to the reader.
 */
package com.renmelio.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.objects.AppId;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogCart;
import com.renmelio.gui.BasicDialogList;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.reader.StartAidErrorDialog;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.interfaces.roam.AdditionalEmvData;
import com.renmelio.interfaces.roam.BuilderParameter;
import com.renmelio.interfaces.roam.validating.ValidatingPan;
import com.renmelio.log.error.ErrorLogHandler;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.parse.ksn.ParseKsnRoam750;
import com.renmelio.util.AidKeyUtil;
import com.renmelio.util.ApidKeyUtil;
import com.renmelio.util.Util;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.constants.CardType;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;
import com.roam.roamreaderunifiedapi.constants.ResponseType;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.PublicKey;
import com.roam.roamreaderunifiedapi.data.ReaderVersionInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import ru.fenvavo.utils.emv.taglib.utils.StringUtils;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

/**
 * Several ControllerPrototype hooks (getVersion, getCardData, disableContactLess, readAgain,
 * setCallback, setKsn) have empty bodies here; the work runs through the two reader callback
 * classes instead.
 */
public class ControllerEmvRoam2  extends  ControllerPrototype{

    private static final String TAG = "emv";
    /**
     * Host screen that every dialog, status line and cast in this class goes through; see
     * setContext for which screen types are stored.
     */
    private Activity context;

    /**
     * Main-looper handler used only to post status text to ActivateReader; the other screens go
     * through runOnUiThread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reader manager; null until the constructor or startDevice obtains it, and set back to null
     * by stopDevice and onDisconnected, so commands cannot be sent after those points until
     * startDevice runs again.
     */
    DeviceManager mRP350xReader = null;
    DeviceStatusHandler mRP350xReaderStatusHandler = null;
    DeviceResponseHandler mRP350xReaderResponseHandler = null;

    /**
     * Filled by getResponseMap from the KSN, EncryptedTrack and rawDOL entries of the reply it
     * parsed last; each call resets all three to null first, so they describe only that reply.
     */
    private String ksn = null;
    private String encTrack = null;
    private String rawDOL = null;

    /**
     * statusTag1 takes CryptogramInformationData when getResponseMap runs during the
     * EMVTransactionData step and drives the refusal check there; statusTag2 takes
     * TerminalDecisionafterGenerateAC during EMVCompleteTransaction.
     */
    private String statusTag1 = null;
    private String statusTag2 = null;

    /**
     * Recreated by every getStartTransactionInputMap call; the EMVStartTransaction,
     * EMVFinalApplicationSelection and EMVTransactionData reply handlers call addParameters on it,
     * so they depend on a start command having been built first.
     */
    private BuilderParameter builderParameter;

    /**
     * Index of the next key in publicKeyList; executeCommand post-increments it on each
     * SubmitPublicKey, so after a send it points one past the key just sent. publicKeySuccess
     * counts successful key replies and is compared with the list size in StepAfterAidPk.
     */
    private int currPublicKeyIndex = 0;
    private int publicKeySuccess = 0;
    /**
     * Key-loading sequence run from the top down; SubmitPublicKey stays on top while the reply
     * handler loops over publicKeyList.
     */
    private Stack<Command> loadKeysStack = new Stack<Command>();

    /**
     * Cumulative hex TLV of card data that getResponseMap extends at each step and that is handed
     * to the screen under the key "tlv"; nothing in this class clears it.
     */
    private String tlv = null;
    /**
     * Last ApplicationIdentifier and ApplicationLabel seen by getResponseMap; copied into trInfo
     * as AppId and AppLabel before the Mannual screen opens.
     */
    private String appId = null;
    private String appLabel = null;

    /**
     * Name of the current EMV step, set in the reply handler before getResponseMap runs;
     * getResponseMap uses it to pick the KSN, track and DOL tag names and to decide which status
     * tag to capture.
     */
    private String step = "";
    /**
     * Card details (CardNumber, Owner, ExpDate) written by getResponseMap; sendOnlineResult
     * replaces the map with the one the host returns, and it travels to the Mannual screen as an
     * intent extra.
     */
    private HashMap<String, String> trInfo = new HashMap<String, String>();

    /**
     * Card confirmation dialog from executePaymentrequest; dismissed by its own cancel button and
     * by stopDevice.
     */
    private BasicDialogCart cardDialog;
    /**
     * Transaction command sequence built by initMinTransactionCommandStack; its top is the command
     * being run or the next one to run.
     */
    private Stack<Command> transStack = new Stack<Command>();
    /**
     * EMVCompleteTransaction parameters built by sendOnlineResult; executeCommand sends nothing
     * for that command while this is null.
     */
    private EnumMap<Parameter, Object> completeData = null;

    boolean isInitialized;
    /**
     * When false, onResponse ignores every reply; cleared by stopDevice, onDisconnected and after
     * a magnetic-stripe read is handed to the screen, and set again by startDevice, setIsAlive and
     * getForPan0000.
     */
    private boolean isAlive = true;
    /**
     * Set while an error dialog from onResponse is open so that further error replies do not stack
     * more dialogs; the dialog buttons reset it.
     */
    private boolean errorHandlingInProgress = false;
    private boolean isVisaCard = true;
    private String currencyOut = null;
    private boolean isRequireRestart = false;
    /**
     * Set to true at each EMVStartTransaction reply and to false when that reply reports a
     * magnetic-stripe card.
     */
    public  boolean isChipCard = true;
    /**
     * Guards the two card-error dialogs in onProgress so repeated progress messages show only one
     * of them at a time.
     */
    private boolean fallbackDialodIsShown = false;
    /**
     * flagKeyPk means the reader config supplied at least one non-null public key, flagkeyApid
     * that it supplied at least one usable AID, and flagAidSet that an AID set is to be submitted,
     * which startOrNotPkAndAid and onConnected check.
     */
    private boolean flagKeyPk = false;
    private boolean flagkeyApid = false;
    private boolean flagAidSet = false;
    /**
     * True for Reader, ActivateReader and Return as set in onConnected; StepAfterAidPk then
     * continues into transStack instead of reading the version.
     */
    private boolean flagTrans = false;
    /**
     * Collects key-submission failures from addLogError; its getAllError text goes to the host
     * under the key ReaderError.
     */
    private ErrorLogHandler errorLogHandler = new ErrorLogHandler();

    /**
     * Tag lists handed to the reader by the ConfigureAmountDOLData, ConfigureOnlineDOLData and
     * ConfigureResponseDOLData commands; initializeCommandList fills all three with the same
     * parameters.
     */
    List<Parameter> amountDOLList;
    List<Parameter> onlineDOLList;
    List<Parameter> responseDOLList;
    /**
     * Keys and AIDs sent by SubmitPublicKey and SubmitAIDsList, built in initializeCommandList
     * from defaults, reader config and saved preferences.
     */
    private List<com.roam.roamreaderunifiedapi.data.PublicKey> publicKeyList;
    private Set<ApplicationIdentifier> aidsSet;

    /**
     * KSN and track parsed from the RawCommand reply; the EMVTransactionData reply reads this
     * object, so that step relies on RawCommand having run before it.
     */
    private AdditionalEmvData additionalEmvData;

    /**
     * Builds the key and command lists before initialize, because onConnected on the status
     * handler reads loadKeysStack, aidsSet and flagAidSet. The null check and the initialize call
     * use the constructor argument, not the field set by setContext.
     */
    public ControllerEmvRoam2(Activity context) {
        setContext(context);
        initializeCommandList();

        errorHandlingInProgress = false;
        isAlive = true;
        mRP350xReaderStatusHandler = new RP350xReaderStatusHandler ();
        mRP350xReaderResponseHandler = new RP350xReaderResponseHandler ();
        if(context != null) {
            mRP350xReader = RoamReaderUnifiedAPI.getDeviceManager (DeviceType.RP350x);
            mRP350xReader.initialize (context, mRP350xReaderStatusHandler);
        }
    }

    /**
     * Fills the DOL lists, then picks the AIDs and public keys to load: built-in defaults first,
     * then the lists of the Config.readers entry whose name equals Config.readerNumber, then AIDs
     * saved in preferences, each later source replacing the earlier one. It ends by building
     * loadKeysStack for the GetReader and RegisterReader path in onConnected.
     */
    private void initializeCommandList(){
        // Initialize Amount DOL Data List
        amountDOLList = new ArrayList<Parameter>();
        amountDOLList.add(Parameter.CardHolderName);
        amountDOLList.add(Parameter.PAN);
        amountDOLList.add(Parameter.ApplicationExpirationDate);
        amountDOLList.add(Parameter.ApplicationEffectiveDate);
        amountDOLList.add(Parameter.ApplicationIdentifier);
        amountDOLList.add(Parameter.ApplicationVersionNumber);
        amountDOLList.add(Parameter.IssuerApplicationData);
        amountDOLList.add(Parameter.PANSequenceNumber);
        amountDOLList.add(Parameter.ApplicationLabel);
        amountDOLList.add(Parameter.CardRiskManagementDataObjectList1);
        amountDOLList.add(Parameter.Track2EquivalentData);
        amountDOLList.add(Parameter.ApplicationCryptogram);
        amountDOLList.add(Parameter.CryptogramInformationData);
        amountDOLList.add(Parameter.TransactionStatusInformation);
        amountDOLList.add(Parameter.ApplicationInterchangeProfile);
        amountDOLList.add(Parameter.DedicatedFileName);
        amountDOLList.add(Parameter.TerminalVerificationResults);
        amountDOLList.add(Parameter.ApplicationTransactionCounter);
        amountDOLList.add(Parameter.UnpredictableNumber);
        amountDOLList.add(Parameter.TerminalType);
        amountDOLList.add(Parameter.CardholderVerificationMethodResult);
        amountDOLList.add(Parameter.CVMOUTresult);
        amountDOLList.add(Parameter.TerminalCapabilities);
        amountDOLList.add(Parameter.TransactionSequenceCounter);


        // Initialize Online DOL Data List
        onlineDOLList = new ArrayList<Parameter>();
        onlineDOLList.add(Parameter.CardHolderName);
        onlineDOLList.add(Parameter.PAN);
        onlineDOLList.add(Parameter.ApplicationExpirationDate);
        onlineDOLList.add(Parameter.ApplicationEffectiveDate);
        onlineDOLList.add(Parameter.ApplicationIdentifier);
        onlineDOLList.add(Parameter.ApplicationVersionNumber);
        onlineDOLList.add(Parameter.IssuerApplicationData);
        onlineDOLList.add(Parameter.PANSequenceNumber);
        onlineDOLList.add(Parameter.ApplicationLabel);
        onlineDOLList.add(Parameter.CardRiskManagementDataObjectList1);
        onlineDOLList.add(Parameter.Track2EquivalentData);
        onlineDOLList.add(Parameter.ApplicationCryptogram);
        onlineDOLList.add(Parameter.CryptogramInformationData);
        onlineDOLList.add(Parameter.TransactionStatusInformation);
        onlineDOLList.add(Parameter.ApplicationInterchangeProfile);
        onlineDOLList.add(Parameter.DedicatedFileName);
        onlineDOLList.add(Parameter.TerminalVerificationResults);
        onlineDOLList.add(Parameter.ApplicationTransactionCounter);
        onlineDOLList.add(Parameter.UnpredictableNumber);
        onlineDOLList.add(Parameter.TerminalType);
        onlineDOLList.add(Parameter.CardholderVerificationMethodResult);
        onlineDOLList.add(Parameter.CVMOUTresult);
        onlineDOLList.add(Parameter.TerminalCapabilities);
        onlineDOLList.add(Parameter.TransactionSequenceCounter);

        // Initialize Response DOL Data List
        responseDOLList = new ArrayList<Parameter>();
        responseDOLList.add(Parameter.CardHolderName);
        responseDOLList.add(Parameter.PAN);
        responseDOLList.add(Parameter.ApplicationExpirationDate);
        responseDOLList.add(Parameter.ApplicationEffectiveDate);
        responseDOLList.add(Parameter.ApplicationIdentifier);
        responseDOLList.add(Parameter.ApplicationVersionNumber);
        responseDOLList.add(Parameter.IssuerApplicationData);
        responseDOLList.add(Parameter.PANSequenceNumber);
        responseDOLList.add(Parameter.ApplicationLabel);
        responseDOLList.add(Parameter.CardRiskManagementDataObjectList1);
        responseDOLList.add(Parameter.Track2EquivalentData);
        responseDOLList.add(Parameter.ApplicationCryptogram);
        responseDOLList.add(Parameter.CryptogramInformationData);
        responseDOLList.add(Parameter.TransactionStatusInformation);
        responseDOLList.add(Parameter.ApplicationInterchangeProfile);
        responseDOLList.add(Parameter.DedicatedFileName);
        responseDOLList.add(Parameter.TerminalVerificationResults);
        responseDOLList.add(Parameter.ApplicationTransactionCounter);
        responseDOLList.add(Parameter.UnpredictableNumber);
        responseDOLList.add(Parameter.TerminalType);
        responseDOLList.add(Parameter.CardholderVerificationMethodResult);
        responseDOLList.add(Parameter.CVMOUTresult);
        responseDOLList.add(Parameter.TerminalCapabilities);
        responseDOLList.add(Parameter.TransactionSequenceCounter);

        // Initialize applications identifiers list
        aidsSet = new HashSet<ApplicationIdentifier>();
        // Default AIDs, dropped below when the publicKeyDefault preference is false.
        aidsSet.add(new ApplicationIdentifier("A000000004", "1010", "0002", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000042", "1010", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000004", "9999","3033","3031", "00", "01"));

        aidsSet.add(new ApplicationIdentifier("A000000004", "3060", "0002", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000004", "6000", "3033", "3031", "00", "01"));

        aidsSet.add(new ApplicationIdentifier("A000000003", "1010", "008C", "3031", "00", "01"));        // VisaCredit
        aidsSet.add(new ApplicationIdentifier("A000000003", "2010", "008C", "3031", "00", "01"));        // VisaElectron
        aidsSet.add(new ApplicationIdentifier("A000000003", "3010", "008C", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "2020", "3033", "3031", "00", "01"));        // VISA V Pay
        aidsSet.add(new ApplicationIdentifier("A000000003", "8010", "3033", "3031", "00", "01"));

        aidsSet.add(new ApplicationIdentifier("A000000225", "2306", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000025", "01", "3033", "3031", "00", "01"));

        // Within this method flagAidSet follows the publicKeyDefault preference; the reader-config
        // branch below fills aidsSet without changing it, and only AIDs saved in preferences set
        // it true again.
        flagAidSet = true;
        if(!BaseAppUtils.getBoolValue("publicKeyDefault")) {
            aidsSet = null;
            flagAidSet = false;
        }
        //Initialize public keys list
        publicKeyList = new ArrayList<PublicKey>();
        // Default CA public keys given as RID, key index, modulus and exponent; replaced below
        // when the reader config lists its own keys.
        publicKeyList.add(new PublicKey("A000000003", "07",
                "A89F25A56FA6DA258C8CA8B40427D927B4A1EB4D7EA326BBB12F97DED70AE5E4480FC9C5E8A972177110A1CC318D06D2F8F5C4844AC5FA79A4DC470BB11ED635699C17081B90F1B984F12E92C1C529276D8AF8EC7F28492097D8CD5BECEA16FE4088F6CFAB4A1B42328A1B996F9278B0B7E3311CA5EF856C2F888474B83612A82E4E00D0CD4069A6783140433D50725F",
                "03"));
        publicKeyList.add(new PublicKey("A000000003", "08",
                "D9FD6ED75D51D0E30664BD157023EAA1FFA871E4DA65672B863D255E81E137A51DE4F72BCC9E44ACE12127F87E263D3AF9DD9CF35CA4A7B01E907000BA85D24954C2FCA3074825DDD4C0C8F186CB020F683E02F2DEAD3969133F06F7845166ACEB57CA0FC2603445469811D293BFEFBAFAB57631B3DD91E796BF850A25012F1AE38F05AA5C4D6D03B1DC2E568612785938BBC9B3CD3A910C1DA55A5A9218ACE0F7A21287752682F15832A678D6E1ED0B",
                "03"));
        publicKeyList.add(new PublicKey("A000000003", "09",
                "9D912248DE0A4E39C1A7DDE3F6D2588992C1A4095AFBD1824D1BA74847F2BC4926D2EFD904B4B54954CD189A54C5D1179654F8F9B0D2AB5F0357EB642FEDA95D3912C6576945FAB897E7062CAA44A4AA06B8FE6E3DBA18AF6AE3738E30429EE9BE03427C9D64F695FA8CAB4BFE376853EA34AD1D76BFCAD15908C077FFE6DC5521ECEF5D278A96E26F57359FFAEDA19434B937F1AD999DC5C41EB11935B44C18100E857F431A4A5A6BB65114F174C2D7B59FDF237D6BB1DD0916E644D709DED56481477C75D95CDD68254615F7740EC07F330AC5D67BCD75BF23D28A140826C026DBDE971A37CD3EF9B8DF644AC385010501EFC6509D7A41",
                "03"));
        publicKeyList.add(new PublicKey("A000000004", "04",
                "A6DA428387A502D7DDFB7A74D3F412BE762627197B25435B7A81716A700157DDD06F7CC99D6CA28C2470527E2C03616B9C59217357C2674F583B3BA5C7DCF2838692D023E3562420B4615C439CA97C44DC9A249CFCE7B3BFB22F68228C3AF13329AA4A613CF8DD853502373D62E49AB256D2BC17120E54AEDCED6D96A4287ACC5C04677D4A5A320DB8BEE2F775E5FEC5",
                "03"));
        publicKeyList.add(new PublicKey("A000000004", "05",
                "B8048ABC30C90D976336543E3FD7091C8FE4800DF820ED55E7E94813ED00555B573FECA3D84AF6131A651D66CFF4284FB13B635EDD0EE40176D8BF04B7FD1C7BACF9AC7327DFAA8AA72D10DB3B8E70B2DDD811CB4196525EA386ACC33C0D9D4575916469C4E4F53E8E1C912CC618CB22DDE7C3568E90022E6BBA770202E4522A2DD623D180E215BD1D1507FE3DC90CA310D27B3EFCCD8F83DE3052CAD1E48938C68D095AAC91B5F37E28BB49EC7ED597",
                "03"));
        publicKeyList.add(new PublicKey("A000000004", "06",
                "CB26FC830B43785B2BCE37C81ED334622F9622F4C89AAE641046B2353433883F307FB7C974162DA72F7A4EC75D9D657336865B8D3023D3D645667625C9A07A6B7A137CF0C64198AE38FC238006FB2603F41F4F3BB9DA1347270F2F5D8C606E420958C5F7D50A71DE30142F70DE468889B5E3A08695B938A50FC980393A9CBCE44AD2D64F630BB33AD3F5F5FD495D31F37818C1D94071342E07F1BEC2194F6035BA5DED3936500EB82DFDA6E8AFB655B1EF3D0D7EBF86B66DD9F29F6B1D324FE8B26CE38AB2013DD13F611E7A594D675C4432350EA244CC34F3873CBA06592987A1D7E852ADC22EF5A2EE28132031E48F74037E3B34AB747F",
                "03"));

        publicKeyList.add(new PublicKey("A000000025", "10",
                "CF98DFEDB3D3727965EE7797723355E0751C81D2D3DF4D18EBAB9FB9D49F38C8C4A826B99DC9DEA3F01043D4BF22AC3550E2962A59639B1332156422F788B9C16D40135EFD1BA94147750575E636B6EBC618734C91C1D1BF3EDC2A46A43901668E0FFC136774080E888044F6A1E65DC9AAA8928DACBEB0DB55EA3514686C6A732CEF55EE27CF877F110652694A0E3484C855D882AE191674E25C296205BBB599455176FDD7BBC549F27BA5FE35336F7E29E68D783973199436633C67EE5A680F05160ED12D1665EC83D1997F10FD05BBDBF9433E8F797AEE3E9F02A34228ACE927ABE62B8B9281AD08D3DF5C7379685045D7BA5FCDE58637",
                "03"));

        publicKeyList.add(new PublicKey("A000000025", "0E",
                "AA94A8C6DAD24F9BA56A27C09B01020819568B81A026BE9FD0A3416CA9A71166ED5084ED91CED47DD457DB7E6CBCD53E560BC5DF48ABC380993B6D549F5196CFA77DFB20A0296188E969A2772E8C4141665F8BB2516BA2C7B5FC91F8DA04E8D512EB0F6411516FB86FC021CE7E969DA94D33937909A53A57F907C40C22009DA7532CB3BE509AE173B39AD6A01BA5BB85",
                "03"));

        publicKeyList.add(new PublicKey("A000000025", "0F",
                "C8D5AC27A5E1FB89978C7C6479AF993AB3800EB243996FBB2AE26B67B23AC482C4B746005A51AFA7D2D83E894F591A2357B30F85B85627FF15DA12290F70F05766552BA11AD34B7109FA49DE29DCB0109670875A17EA95549E92347B948AA1F045756DE56B707E3863E59A6CBE99C1272EF65FB66CBB4CFF070F36029DD76218B21242645B51CA752AF37E70BE1A84FF31079DC0048E928883EC4FADD497A719385C2BBBEBC5A66AA5E5655D18034EC5",
                "03"));


        // Keys and AIDs configured for the current reader replace the defaults
        if (Config.readers != null && Config.readerNumber != null) {
            // Each entry whose name equals Config.readerNumber replaces the lists, so with several
            // matches a later one overrides what an earlier one set.
            for (int i = 0; i < Config.readers.size(); i++) {
                if ((Config.readers.get(i).getReaderName()).equals(Config.readerNumber)){

                    if(Config.readers.get(i).getPublicKeys() != null && !Config.readers.get(i).getPublicKeys().isEmpty()) {
                        publicKeyList = null;
                        publicKeyList = new ArrayList<PublicKey>();
                        for (int j = 0; j < Config.readers.get(i).getPublicKeys().size(); j++) {
                            if(Config.readers.get(i).getPublicKeys().get(j) != null){
                                // The configured exponent is normalised by
                                // Util.reqularExponentPublicKey before the key is built; null
                                // entries are skipped, and flagKeyPk is set once any key is added.
                                String reqularExponent = Util.reqularExponentPublicKey(Config.readers.get(i).getPublicKeys().get(j).getKeyExponent());
                                publicKeyList.add(new PublicKey(Config.readers.get(i).getPublicKeys().get(j).getApplicationId(), Config.readers.get(i).getPublicKeys().get(j).getKeyIndex(), Config.readers.get(i).getPublicKeys().get(j).getKey(), reqularExponent));
                                flagKeyPk = true;
                            }
                        }
                        // Called with the label "InitPublicKey"; its boolean result is not used at
                        // this point and is checked again in startOrNotPkAndAid.
                        AidKeyUtil.ReconciliationKeyAid(Config.readerNumber, context, "InitPublicKey");
                    }
                    if(Config.readers.get(i).getAppIds() != null && !Config.readers.get(i).getAppIds().isEmpty()){
                        aidsSet = null;
                        aidsSet = new HashSet<ApplicationIdentifier>();
                        for (int j = 0; j < Config.readers.get(i).getAppIds().size(); j++) {
                            AppId appId =  Config.readers.get(i).getAppIds().get(j);
                            if (appId != null) {
                                // ApidKeyUtil.getInstallApidList turns one configured AppId into
                                // an ApplicationIdentifier; null results are left out of the set.
                                ApplicationIdentifier aidList = ApidKeyUtil.getInstallApidList(appId, null, false, false, TypeTransaction.DEFAULT, null, null);
                                if (aidList != null) {
                                    aidsSet.add(aidList);
                                    flagkeyApid = true;
                                }
                            }
                        }
                        ApidKeyUtil.ReconciliationKeyApid(Config.readerNumber, context, "Init");
                    }
                }
            }
        }
        // AIDs saved in preferences override both the defaults and the reader config and re-enable
        // AID submission; getKeyApidFromPrefs is called once to test and once to take the set.
        if(ApidKeyUtil.getKeyApidFromPrefs(context, false, false, TypeTransaction.DEFAULT, null, null) != null){
            aidsSet = ApidKeyUtil.getKeyApidFromPrefs(context, false, false, TypeTransaction.DEFAULT, null, null);
            flagAidSet = true;
        }

        // Pushed in reverse so the run order is ClearAIDsList, SubmitAIDsList, ClearPublicKeys,
        // SubmitPublicKey, because each reply pops one command and peeks the next. All four are
        // pushed whatever the flags; startOrNotPkAndAid rebuilds the stack conditionally for
        // transactions.
        loadKeysStack.clear();
        currPublicKeyIndex = 0;

        // Inject Keys: Load public keys from list
        loadKeysStack.push(Command.SubmitPublicKey);
        loadKeysStack.push(Command.ClearPublicKeys);
        // Inject Keys: Load AIDs from list
        loadKeysStack.push(Command.SubmitAIDsList);
        loadKeysStack.push(Command.ClearAIDsList);

    }

    /**
     * Logs each parameter of the set with its tag in hex under the given operation name, between
     * separator lines.
     */
    private void interateSet(String name, Set<Parameter> set) {

        CustomLog.d("tag", "----------------------");
        CustomLog.d("tag", "Operation = " + name);
        for(Parameter p : set) {
            CustomLog.d("tag", "Parameter." + p.name() + " = " + Long.toHexString(p.getTag()));
        }
        CustomLog.d("tag", "----------------------");
    }

    /**
     * Builds the EMVStartTransaction parameters from the screen type, the amount fields and fixed
     * terminal settings, then replaces builderParameter, whose addAdditionalDataInformationRoam
     * adds its own entries to the map before it is returned.
     */
    private Map<Parameter, Object> getStartTransactionInputMap() {
        EnumMap<Parameter, Object> inputObjects = new EnumMap<Parameter, Object>(Parameter.class);

        inputObjects.put(Parameter.Command, Command.EMVStartTransaction);
        inputObjects.put(Parameter.TransactionCurrencyCode, Config.currency.getCode());
        inputObjects.put(Parameter.TransactionCurrencyExponent, "02");

        // TransactionType by Reader.type: buy, moneyback and cancel each get their own code, and
        // any other type leaves TransactionType out of the map.
        if(Reader.type == Reader.TYPE_BUY) {
            inputObjects.put (Parameter.TransactionType, "00");
        } else if(Reader.type == Reader.TYPE_MONEYBACK) {
            inputObjects.put (Parameter.TransactionType, "20");       // refund
        } else if(Reader.type == Reader.TYPE_CANCEL) {
            inputObjects.put(Parameter.TransactionType, "02");
        }

        if(context instanceof Reader) {
            if(Reader.type == Reader.TYPE_BUY) {
                // The amount is summRub followed by summCop, left-padded with zeros to 12 digits:
                // summRub "150" and summCop "50" give "15050" and then "000000015050". A string of
                // 12 or more characters is passed as it is.
                String sR = ((Reader) context).summRub + ((Reader) context).summCop;
                StringBuilder builder = new StringBuilder(sR);
                sR = builder.toString();
                if(builder.length() < 12) {
                    int add12 = 12 - builder.length();
                    for(int j = 0; j < add12; j++) {
                        sR = "0" + sR;
                    }
                }
                inputObjects.put(Parameter.AmountAuthorizedNumeric, sR);

            } else if(context instanceof Reader && Reader.type == Reader.TYPE_MONEYBACK) {
                // Moneyback and cancel on the Reader screen send fixed amounts instead of the
                // entered sums.
                inputObjects.put(Parameter.AmountAuthorizedNumeric, "000100000000");

            } else if(context instanceof Reader && Reader.type == Reader.TYPE_CANCEL) {
                inputObjects.put(Parameter.AmountAuthorizedNumeric, "000000000000");
            }

        } else if(context instanceof Return) {
            // Return screen: cashbackAmount with dots and commas removed, padded the same way, so
            // "12.50" becomes "1250" and then "000000001250". An empty result, or any exception
            // such as a null cashbackAmount, leaves AmountAuthorizedNumeric unset.
            try {
                String sMas = ((Return) context).cashbackAmount.replace(".", "").replace(",", "");
                StringBuilder builder = new StringBuilder(sMas);
                if(builder.length() > 0) {
                    sMas = builder.toString();
                    if(builder.length() < 12) {
                        int add12 = 12 - builder.length();
                        for(int j = 0; j < add12; j++) {
                            sMas = "0" + sMas;
                        }
                    }
                    inputObjects.put(Parameter.AmountAuthorizedNumeric, sMas);
                }
            } catch(Exception e) {
            }
        }

        inputObjects.put(Parameter.AmountOtherNumeric, "000000000000");
        // Date and time come from the device clock at the moment the map is built, in yyMMdd and
        // HHmmss form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        inputObjects.put(Parameter.TransactionDate, sdf.format(new Date()));

        // The country code comes from the countryCode setting and the capabilities from
        // getTerminalCapabilties; the remaining terminal values are fixed hex strings.
        inputObjects.put(Parameter.TerminalCountryCode, BaseAppUtils.getStringValue ("countryCode"));
        inputObjects.put(Parameter.TerminalCapabilities, getTerminalCapabilties());
        inputObjects.put(Parameter.TerminalType, "21");
        inputObjects.put(Parameter.AdditionalTerminalCapabilities, "6000008001");
        inputObjects.put(Parameter.DefaultValueForDDOL, "9F3704");
        inputObjects.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");
        inputObjects.put(Parameter.TerminalConfiguration, "03");
        SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");
        inputObjects.put(Parameter.TransactionTime,sdf1.format(new Date()));
        inputObjects.put(Parameter.POSEntryMode,"00");
        inputObjects.put(Parameter.MerchantCategoryCode,"0000");
        inputObjects.put(Parameter.TerminalIdentification,"0000000000000000");
        inputObjects.put(Parameter.TransactionSequenceCounter,"00110321");
        inputObjects.put (Parameter.ExtraProgressMessageFlag, "01");
        builderParameter = new BuilderParameter ();
        builderParameter.addAdditionalDataInformationRoam(inputObjects);
        return inputObjects;
    }
    //------------------------------------------------------------------------
    // EMV Transaction Data Command Parameters
    //-----------------------------------------------

    private Map<Parameter, Object> getTransactionDataInputMap() {
        // Fixed terminal risk values sent with EMVTransactionData: floor limit, threshold, the two
        // target percentages and the three terminal action codes.
        EnumMap<Parameter, Object> inputObjects = new EnumMap<Parameter, Object>(Parameter.class);
        inputObjects.put(Parameter.Command, Command.EMVTransactionData);

        // Add the EMV Configuration Data to the Transaction Data Command
        inputObjects.put(Parameter.TerminalFloorLimit, "00000000");
        inputObjects.put(Parameter.ThresholdValue, "00000000");
        inputObjects.put(Parameter.TargetPercentage, "00");
        inputObjects.put(Parameter.Maximumtargetpercentage, "00");
        inputObjects.put(Parameter.TerminalActionCodeDefault, "D840002800");
        inputObjects.put(Parameter.TerminalActionCodeDenial, "0010000000");
        inputObjects.put(Parameter.TerminalActionCodeOnline, "D84004F800");

        return inputObjects;
    }

    //-----------------------------------------------------------------------
    // EMV Complete Transaction Command Parameters
    //-----------------------------------------------

    private Map<Parameter, Object> getCompleteTransactionInputMap() {
        // Fixed EMVCompleteTransaction parameters; executeCommand sends completeData from
        // sendOnlineResult for that command instead of this map.
        EnumMap<Parameter, Object> inputObjects = new EnumMap<Parameter, Object>(Parameter.class);

        //цифра - это ноль в HEX!
        inputObjects.put(Parameter.Command, Command.EMVCompleteTransaction);
        inputObjects.put(Parameter.ResultofOnlineProcess, "01"); //---1=approved  2=declined
        inputObjects.put(Parameter.AuthorizationCode, "010203040506");
        inputObjects.put(Parameter.AuthorizationResponseCode, "3030");

        return inputObjects;
    }

    //--------------------------------------------
    // EMV Stop Command Parameters
    //-----------------------------------------------

    private Map<Parameter, Object> getTransactionStopInputMap() {
        // The stop command carries only its command entry.
        EnumMap<Parameter, Object> inputObjects = new EnumMap<Parameter, Object>(Parameter.class);

        // Add the EMV Stop Command
        inputObjects.put(Parameter.Command, Command.EMVTransactionStop);

        return inputObjects;
    }

    //-----------------------------------------------------------------------
    // EMV Final Application Selection Command Parameters
    //-----------------------------------------------

    private Map<Parameter, Object> getFinalApplicationSelectionInputMap(ApplicationIdentifier applicationIdentifier) {
        EnumMap<Parameter, Object> inputObjects = new EnumMap<Parameter, Object>(Parameter.class);

        // Add the EMV Final Application Selection Command
        inputObjects.put(Parameter.Command, Command.EMVFinalApplicationSelection);

        // Through executeCommand this method is always called with null, so the fixed AID is what
        // gets sent; a user's choice goes through sendFinalApplicationSelectionCommand.
        if(applicationIdentifier != null) {
            inputObjects.put(Parameter.ApplicationIdentifier, applicationIdentifier.getAID());
        } else {
            // No AID given: fall back to a fixed one
            inputObjects.put(Parameter.ApplicationIdentifier, "A0000000031010");
        }


        return inputObjects;
    }

    /**
     * Sends EMVFinalApplicationSelection straight to the reader without touching transStack;
     * unlike getFinalApplicationSelectionInputMap, a null AID leaves the parameter out. The reply
     * reaches the EMVFinalApplicationSelection case in onResponse.
     */
    private void sendFinalApplicationSelectionCommand(ApplicationIdentifier applicationIdentifier, DeviceResponseHandler collaborator) {
        EnumMap<Parameter, Object> inputObjects = new EnumMap<Parameter, Object>(Parameter.class);

        // Add the EMV Final Application Selection Command
        inputObjects.put(Parameter.Command, Command.EMVFinalApplicationSelection);

        if(applicationIdentifier != null) {
            // The AID the user picked from the "List of AIDs" response
            inputObjects.put (Parameter.ApplicationIdentifier, applicationIdentifier.getAID ());
        }

        mRP350xReader.getTransactionManager().sendCommand(inputObjects, collaborator);
    }

    //--------------------------------------------------------------------------------
    // Create Transaction Command Stack
    //------------------------------------

    private void initMaxTransactionCommandStack() {
        // Also resets currPublicKeyIndex. Pushed in reverse, the run order is ClearAIDsList,
        // ClearPublicKeys, SubmitAIDsList, SubmitPublicKey, ConfigureUserInterfaceOptions, the
        // amount, online and response DOL configurations, EMVStartTransaction, RawCommand,
        // EMVTransactionData, EMVCompleteTransaction and EMVTransactionStop.
        transStack.clear();
        currPublicKeyIndex = 0;

        // Final Command
        transStack.push(Command.EMVTransactionStop);
        // Response Commands
        transStack.push(Command.EMVCompleteTransaction);
        // Injection Commands
        transStack.push(Command.EMVTransactionData);
        transStack.push(Command.RawCommand);

        // Execution Command
        transStack.push(Command.EMVStartTransaction);

        // Configuration Commands
        transStack.push(Command.ConfigureResponseDOLData);
        transStack.push(Command.ConfigureOnlineDOLData);
        transStack.push(Command.ConfigureAmountDOLData);
        transStack.push(Command.ConfigureUserInterfaceOptions);

        // Inject Keys: public keys and AIDs
        transStack.push(Command.SubmitPublicKey);
        transStack.push(Command.SubmitAIDsList);
        transStack.push(Command.ClearPublicKeys);
        transStack.push(Command.ClearAIDsList);
    }

    //------------------------------------------------------------------------
    // Create Transaction Command Stack
    //------------------------------------

    private void initMinTransactionCommandStack() {
        // Ten commands, run top first: ReadVersion, ConfigureAmountDOLData,
        // ConfigureOnlineDOLData, ConfigureResponseDOLData, ConfigureUserInterfaceOptions,
        // EMVStartTransaction, RawCommand, EMVTransactionData, EMVCompleteTransaction,
        // EMVTransactionStop. Key loading is not part of it and runs from loadKeysStack first. The
        // retry dialog in onResponse relies on these sizes: four or more entries mean RawCommand
        // has not yet been answered.
        transStack.clear();

        // Final Command
        transStack.push(Command.EMVTransactionStop);
        // Response Commands
        transStack.push(Command.EMVCompleteTransaction);
        // Injection Commands
        transStack.push(Command.EMVTransactionData);
        transStack.push(Command.RawCommand);

        // Execution Command
        transStack.push(Command.EMVStartTransaction);

        // Configuration Commands
        transStack.push(Command.ConfigureUserInterfaceOptions);
        transStack.push(Command.ConfigureResponseDOLData);
        transStack.push(Command.ConfigureOnlineDOLData);
        transStack.push(Command.ConfigureAmountDOLData);

        // Reset And Read Data Commands
        transStack.push(Command.ReadVersion);
    }

    //---------------------------------------------------------------------------------
    // Start EMV Transaction
    //-----------------------------------

    private void startEMVTransaction() {

        // Populate the command stack (once a response is recevied to a command,
        // the next command is taken from the stack)
        initMinTransactionCommandStack();

        // Does nothing when the reader was released or disconnected, though the stack is already
        // rebuilt.
        if(mRP350xReader != null) {

            // Wait until the reader is ready
            boolean bResponse = false;
            // Loops until isReady returns true, sleeping 100 ms on the calling thread between
            // checks.
            while(!bResponse) {
                bResponse = mRP350xReader.isReady();
                if(bResponse == false) {
                    SystemClock.sleep(100);
                }
            }

            // Key loading, if any, runs before the stack; its last reply starts transStack through
            // StepAfterAidPk.
            startOrNotPkAndAid();
        }
    }

    //----------------------------------------

    private void startOrNotPkAndAid(){
        // Rebuilds loadKeysStack for a transaction. Public keys are reloaded only when the config
        // supplied them and AidKeyUtil.ReconciliationKeyAid with "InitPublicKey" returns true, and
        // AIDs only when flagAidSet is set; pushed in reverse, AIDs are cleared and loaded before
        // keys. With nothing to load, transStack starts at once with ReadVersion.
        loadKeysStack.clear();
        currPublicKeyIndex = 0;
        if (flagKeyPk && AidKeyUtil.ReconciliationKeyAid(Config.readerNumber, context, "InitPublicKey")) {
            loadKeysStack.push(Command.SubmitPublicKey);
            loadKeysStack.push(Command.ClearPublicKeys);
        }
        if (flagAidSet) {
            loadKeysStack.push(Command.SubmitAIDsList);
            loadKeysStack.push(Command.ClearAIDsList);
        }
        if (!loadKeysStack.isEmpty()) {
            executeCommand (loadKeysStack.peek (), mRP350xReaderResponseHandler);
        }else{
            executeCommand (transStack.peek (), mRP350xReaderResponseHandler);
        }
    }

    /**
     * Runs when key loading ends, with flag true after the last public key and false after the AID
     * list when no keys follow. During a transaction it records a full key load with AidKeyUtil
     * under "SubmitPublicKey" when publicKeySuccess equals the list size (nine of nine, say), then
     * starts transStack; on the setup screens it reads the reader version instead.
     */
    private void StepAfterAidPk(boolean flag){
        if (flagTrans){
            //проверка результатов успешности загрузки и обновления данных
            if(flag && publicKeySuccess == publicKeyList.size()){
                AidKeyUtil.ReconciliationKeyAid (Config.readerNumber, context, "SubmitPublicKey");
            }

            //слушаем карту только если это не кнопка initReader а запрос на чтение данных
            if (!transStack.isEmpty()) {
                executeCommand (transStack.peek (), mRP350xReaderResponseHandler);
            }
        } else {
            executeCommand (Command.ReadVersion, mRP350xReaderResponseHandler);
        }
    }

    //------------------------------------------------------------------------
    // Read KSN
    //------------------------------------

    @Override
    protected void getKsn() {
        // The reply comes back as RetrieveKSN in onResponse, which hands the KSN to GetReader or
        // RegisterReader.
        if(mRP350xReader != null ) {
            mRP350xReader.getConfigurationManager().retrieveKSN(mRP350xReaderResponseHandler);
        }

    }

    @Override
    protected void getVersion() {

    }

    @Override
    protected void getCardData(int settings, long timeoutMs) {
    }

    //------------------------------------------------------------------------
    // Stop
    //------------------------------------

    @Override
    protected void stopDevice() {
        // isAlive goes false first so that replies still in flight are dropped by onResponse;
        // after release the manager and both handlers are null, and startDevice has to create them
        // again.
        isAlive = false;
        if (cardDialog != null) {
            cardDialog.dismiss();
        }

        if(mRP350xReader != null ) {
            mRP350xReader.release ();
            mRP350xReader = null;
            mRP350xReaderStatusHandler = null;
            mRP350xReaderResponseHandler = null;
        }

    }

    //------------------------------------------------------------------------
    // Disable Contactless
    //------------------------------------

    @Override
    public void disableContactLess() {
    }

    //------------------------------------------------------------------------
    // Initialize
    //------------------------------------

    @Override
    protected void startDevice() {
        // Reuses the manager if one is still held, otherwise fetches a new one; fresh handlers are
        // created on every call and passed to initialize, whose status handler then receives
        // onConnected.
        isAlive = true;
        errorHandlingInProgress = false;

        if(mRP350xReader == null)
        {
            mRP350xReader = RoamReaderUnifiedAPI.getDeviceManager (DeviceType.RP350x);
        }
        mRP350xReaderStatusHandler = new RP350xReaderStatusHandler ();
        mRP350xReaderResponseHandler = new RP350xReaderResponseHandler ();

        mRP350xReader.initialize (context, mRP350xReaderStatusHandler);
    }

    //------------------------------------------------------------------------
    // Private Class
    //------------------------------------

    private class RP350xReaderStatusHandler implements DeviceStatusHandler {

        //------------------------------------------------------------------------
        // OnConnected
        //------------------------------------

        @Override
        public void onConnected() {
            // Debug logging of the reader library follows the isPublish setting.
            // StartAidErrorDialog.start is asked first with the AID flag and set, and when it
            // returns true nothing else runs. Otherwise the screen type picks the path: payment
            // screens start the transaction, while GetReader and RegisterReader load keys and then
            // read the version and KSN.
            if(BaseAppUtils.getBoolValue("isPublish")) {
                RoamReaderUnifiedAPI.enableDebugLogging(false);
            } else {
                RoamReaderUnifiedAPI.enableDebugLogging(true);
            }

            if (new StartAidErrorDialog(context).start(flagAidSet, false, aidsSet, null)) {
            } else {

                addText (context.getString (R.string.init));
                if(mRP350xReader != null ) {
                    if (context instanceof Reader || context instanceof ActivateReader) {
                        flagTrans = true;
                        startEMVTransaction ();
                    } else if (context instanceof Return) {
                        flagTrans = true;
                        startEMVTransaction ();
                    } else if(context instanceof GetReader || context instanceof RegisterReader) {
                        flagTrans = false;
                        addText(context.getString(R.string.collect_data));
                        // Without default keys the setup screens skip loading and go straight to
                        // ReadVersion, whose reply calls getKsn; otherwise the stack built in
                        // initializeCommandList runs from ClearAIDsList.
                        if(!BaseAppUtils.getBoolValue("publicKeyDefault")) {
                            executeCommand (Command.ReadVersion, mRP350xReaderResponseHandler);
                        } else {
                            executeCommand (loadKeysStack.peek (), mRP350xReaderResponseHandler);
                        }
                    }
                }
            }
        }

        //------------------------------------------------------------------------
        // OnDisconnected
        //------------------------------------
        @Override
        public void onDisconnected() {
            // Clears the reference and stops reply handling; startDevice fetches a manager again.
            addText (context.getString (R.string.open_device_failed_2));
            isAlive = false;
            if(mRP350xReader != null )
            {
                mRP350xReader = null;
            }
        }

        //------------------------------------------------------------------------
        // On Error
        //------------------------------------

        @Override
        public void onError(String s) {
            // Every status error shows the insert-reader prompt; the text passed in is not used.
            addText (context.getString (R.string.insert_reader));
        }
    }

    //------------------------------------------------------------------------
    // Private Class
    //------------------------------------
    private class RP350xReaderResponseHandler implements DeviceResponseHandler {

        //------------------------------------------------------------------------
        // OnProgress
        //------------------------------------
        @Override
        public void onProgress(ProgressMessage progressMessage, String message) {
            // Turns reader progress messages into screen updates: the insert prompt, the Reader
            // screen's connected and disconnected callbacks, and two error dialogs for the card
            // codes C009 and C00A. Other messages are only logged.
            CustomLog.d(TAG, "onProgress() = " + progressMessage.name() + " " + message);
            if(progressMessage != null) {
                switch(progressMessage) {
                    case PleaseInsertCard: {

                        // PleaseInsertCard calls onDeviceConnected and CardInserted calls
                        // onDeviceDisconnected on the Reader screen, both posted to the UI thread.
                        if (context instanceof Reader)
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Reader) context).onDeviceConnected();
                                }
                            });
                        addText (context.getString (R.string.swipe_card_or_put_emv));
                        break;
                    }

                    case CardInserted: {
                        if (context instanceof Reader)
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Reader) context).onDeviceDisconnected();
                                }
                            });
                        break;
                    }

                    case PleaseRemoveCard:
                        // Only the message C009 opens this dialog, and only while no card-error
                        // dialog is open; Cancel ends the screen with result 105, Repeat just
                        // closes the dialog and leaves the reader waiting.
                        if (message != null && message.equalsIgnoreCase("C009") && !fallbackDialodIsShown) {
                            final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                            dialog.setMessage(context.getString(R.string.chip_access_error));
                            dialog.setButtonText(context.getString(R.string.repeat));
                            dialog.setCancelButtonText(context.getString(R.string.cancel));
                            dialog.setCancelButton(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    context.setResult(105);
                                    context.finish();
                                    fallbackDialodIsShown = false;
                                }
                            });
                            dialog.setButton(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    fallbackDialodIsShown = false;
                                }
                            });
                            dialog.show();
                            fallbackDialodIsShown = true;
                        }
                        break;

                    case ICCErrorSwipeCard:
                        // For C00A the confirm button sets Config.emvChipFallback, which the next
                        // EMVTransactionData reply clears again; Cancel ends the screen with
                        // result 105.
                        if (message != null && message.equalsIgnoreCase("C00A")) {

                            addText (context.getString (R.string.magnetic_only_error));

                            if (!fallbackDialodIsShown) {
                                final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                                dialog.setMessage(context.getString(R.string.chip_access_error));
                                dialog.setButtonText(context.getString(R.string.chip_switch));
                                dialog.setCancelButtonText(context.getString(R.string.cancel));
                                dialog.setCancelButton(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        context.setResult(105);
                                        context.finish();
                                        fallbackDialodIsShown = false;
                                    }
                                });
                                dialog.setButton(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Config.emvChipFallback = true;
                                        fallbackDialodIsShown = false;
                                    }
                                });
                                dialog.show();
                                fallbackDialodIsShown = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        }

        //------------------------------------------------------------------------
        // OnResponse
        //------------------------------------
        @Override
        public void onResponse(Map<Parameter, Object> responseData) {
            // Dispatches every command reply: errors first, then a multi-application list, then
            // the success path per command, where most cases pop the finished command from its
            // stack and send the next one.
            if(!isAlive) {
                return;
            }

            StringBuilder strBuilder = new StringBuilder();
            Command command = (Command) responseData.get(Parameter.Command);
            ResponseCode responseCode = (ResponseCode)responseData.get(Parameter.ResponseCode);
            ResponseType responseType = (ResponseType)responseData.get(Parameter.ResponseType);
            // Verifone Error Add
            ErrorCode errorCode = (ErrorCode) responseData.get(Parameter.ErrorCode);

            CustomLog.d(TAG, "=====================");
            CustomLog.d(TAG, "Command : " + command + " = " + responseCode);
            CustomLog.d(TAG, "ResponseType = " + responseType);
            CustomLog.d("intent2", "Command : " + command + " = " + responseCode);
            CustomLog.d(TAG, "=====================");

            // A timed-out command restarts the reader through Reader.changeInitReader on the
            // Reader screen. Other screens get the error dialog below.
            if(responseCode == ResponseCode.Error && ErrorCode.TimeoutExpired == errorCode && context instanceof Reader) {
                // Reinit Device
                (((Reader) context).changeInitReader).run();
            } else {
                // SubmitPublicKey errors and RSAKeyNotFound errors skip this branch and fall into
                // the command switch below, where SubmitPublicKey logs the failure and moves on to
                // the next key.
                if(responseCode == ResponseCode.Error && ErrorCode.RSAKeyNotFound != errorCode && Command.SubmitPublicKey != command) {
                    if(!errorHandlingInProgress) {
                        errorHandlingInProgress = true;
                        // There was an error!

                        strBuilder.append(command.toString() + ":");
                        // The error could be retrieved from either the ErrorCode and/or ErrorDetails Parameters. If
                        // present, add the error to the return string
                        String errorStr = context.getString(R.string.error_code);

                        // The message is the error_code string followed by the ErrorCode name and
                        // then ErrorDetails; a NonEMVCardOrCardError value gets a "(Not Accepted)"
                        // suffix in either place.
                        if(errorCode != null) {
                            String errorStr1 = errorCode.toString();
                            if(("NonEMVCardOrCardError").equalsIgnoreCase(errorStr1)) {
                                errorStr1 = "NonEMVCardOrCardError + (Not Accepted)";
                            }
                            strBuilder.append("ErrorCode : " + errorStr1 + "\n");
                            errorStr += errorStr1 + "\n";
                        }
                        // CardExpired and TimeoutExpired replace the message built so far and set
                        // flagTimeOut, so the Reader dialog shows this text instead of the generic
                        // chip error; ErrorDetails is still appended afterwards. A TimeoutExpired
                        // on the Reader screen never gets here, since the branch above takes it.
                        boolean flagTimeOut = false;
                        if(errorCode != null && ("CardExpired").equals(errorCode.toString())) {
                            errorStr = context.getString(R.string.error_code) + "CardExpired";
                            flagTimeOut = true;
                        }
                        if(errorCode != null && ("TimeoutExpired").equals(errorCode.toString())) {
                            errorStr = context.getString(R.string.error_code_timeout);
                            flagTimeOut = true;
                        }

                        if(responseData.get(Parameter.ErrorDetails) != null) {
                            String errorStr1 = responseData.get(Parameter.ErrorDetails).toString();
                            if(("NonEMVCardOrCardError").equalsIgnoreCase(errorStr1)) {
                                errorStr1 = "NonEMVCardOrCardError + (Not Accepted)";
                            }
                            strBuilder.append("ErrorDetails : " + errorStr1 + "\n");
                            errorStr += errorStr1;
                        }
                        addText (errorStr);

                        // Reader screen: Repeat sets Config.readerType to Controller.TYPE_5 and
                        // runs the screen's changeInitReader; Cancel ends the screen with result
                        // 105.
                        if (context instanceof Reader) {
                            final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                            if (!flagTimeOut) {
                                dialog.setMessage(context.getString(R.string.chip_access_error));
                            } else {
                                dialog.setMessage(errorStr);
                            }
                            dialog.setButton(new Runnable() {
                                @Override
                                public void run() {
                                    errorHandlingInProgress = false;
                                    Config.readerType = Controller.TYPE_5;
                                    (((Reader) context).changeInitReader).run();
                                }
                            });
                            dialog.setCancelButton(new Runnable() {
                                @Override
                                public void run() {
                                    context.setResult(105);
                                    context.finish();
                                }
                            });
                            dialog.setButtonText(context.getString(R.string.repeat));
                            dialog.setCancelButtonText(context.getString(R.string.cancel));
                            dialog.show();
                        } else {
                            // Other screens: Repeat retries from the stack. With four or more
                            // entries the top command (RawCommand or earlier) is sent again; with
                            // two or three the min stack is rebuilt and run from ReadVersion; with
                            // one or none nothing is sent. An error on EMVTransactionData leaves
                            // three entries, so the sequence starts over.
                            final BasicDialogTwoButton dialog = new BasicDialogTwoButton (context);
                            dialog.setMessage (errorStr + context.getString (R.string.repeat));

                            dialog.setButton (new Runnable () {
                                @Override
                                public void run ()
                                {
                                    errorHandlingInProgress = false;
                                    if (transStack != null && transStack.size () >= 4) {
                                        executeCommand (transStack.peek (), mRP350xReaderResponseHandler);
                                    } else if(transStack != null && transStack.size () <= 3 && transStack.size () > 1) {
                                        initMinTransactionCommandStack ();
                                        executeCommand (transStack.peek (), mRP350xReaderResponseHandler);
                                    }
                                }
                            });
                            dialog.setCancelButton (new Runnable () {
                                @Override
                                public void run ()
                                {
                                    errorHandlingInProgress = false;
                                    context.setResult(105);
                                    context.finish();
                                }
                            });
                            dialog.show ();
                        }
                    }
                } else if(responseType == ResponseType.LIST_OF_AIDS) {
                    // The card offers several applications; EMVStartTransaction stays on top of
                    // transStack until the reply to the user's choice arrives. With a null list or
                    // a single entry nothing is sent from here.
                    CustomLog.d(TAG, "LIST_OF_AIDS detected");
                    CustomLog.d(TAG, "Input data : ");
                    CustomLog.d(TAG, "====================");
                    printResponseMap(responseData);
                    CustomLog.d(TAG, "====================");

                    final List<ApplicationIdentifier> returnedListOfAids = (List<ApplicationIdentifier>) responseData.get(Parameter.ListOfApplicationIdentifiers);
                    if (returnedListOfAids != null && returnedListOfAids.size() > 1) {
                        ArrayList <String> strings = new ArrayList <String> ();
                        for(ApplicationIdentifier applicationIdentifier : returnedListOfAids) {
                            strings.add(applicationIdentifier.getApplicationLabel());
                        }
                        // Labels are listed in the reply's order, so the clicked position indexes
                        // returnedListOfAids directly.
                        final BasicDialogList dialog = new BasicDialogList (context, strings, null);
                        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                sendFinalApplicationSelectionCommand ((ApplicationIdentifier) returnedListOfAids.get (position), mRP350xReaderResponseHandler);
                                dialog.dismiss();
                            }

                        });
                        dialog.show();
                    }
                } else {
                    // ResponseCode = Executed, ResponseType = OK
                    strBuilder.append(command.toString() + " : " + responseCode.toString());
                    switch(command) {
                       // step is set before getResponseMap, which reads it to tag the KSN and
                       // track with the start-step names and fills ksn, encTrack, trInfo and tlv
                       // from this reply.
                       case EMVStartTransaction: {
                           Map<Parameter, Object> data = builderParameter.addParameters(responseData);
                            step = "EMVStartTransaction";
                            CustomLog.d(TAG, ">>> STEP : " + step);
                            strBuilder.append(getResponseMap(data));
                           addText (context.getString (R.string.data_handling));

                           isChipCard = true;
                            // Return: the masked PAN must match the saved transaction's card
                            // number per ValidatingPan; on a mismatch an error dialog is shown and
                            // the chain stops here with no further command.
                            if(context instanceof Return) {

                                String cardNumber = Util.getCardMask(data.get(Parameter.PAN).toString(), true);
                                Return ma = (Return) context;
                                if (!ValidatingPan.validate(ma.savedTransaction.getCardnumber(), cardNumber)) {
                                    showErrorDialog(context.getString(R.string.error_pan_numer));
                                    return;
                                }

                            }
                            // Magnetic-stripe read: data goes to the screen only when this reply
                            // carried both KSN and EncryptedTrack as captured by getResponseMap,
                            // and afterwards isAlive goes false so replies arriving later are
                            // ignored. Without both values nothing is sent and the stack is left
                            // as it is.
                            if (data.get(Parameter.CardType) == CardType.MagneticStripe) {

                                setInteractionType(CardInteractionType.SWIPED);
                                isChipCard = false;
                                if (context instanceof Reader) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((Reader) context).onDeviceDisconnected();
                                        }
                                    });
                                }
                                // Each screen gets its own request: Reader parses the track with
                                // the logged reader errors, RegisterReader and GetReader store the
                                // KSN passed twice, ActivateReader sends KSN and track, and Return
                                // sends a return request and then stops the reader.
                                if (ksn != null && encTrack != null) {
                                    if (context instanceof Reader) {
                                        HashMap< String, String > map = new HashMap<String, String>();
                                        map.put("Data", encTrack);
                                        map.put("TrackLen", Integer.toString(encTrack.length()));
                                        map.put("KSN", ksn);
                                        map.put("ReaderError", errorLogHandler.getAllError());
                                        addText (context.getString (R.string.get_params));
                                        ((Reader) context).sendParserRequest(map);
                                    } else if (context instanceof GetReader || context instanceof RegisterReader || context instanceof ActivateReader) {
                                        if(context instanceof RegisterReader) {
                                            ((RegisterReader) context).putKsn(ksn, ksn, null);

                                        } else if(context instanceof GetReader) {
                                            ((GetReader) context).putKsn(ksn, ksn, null);

                                        } else if(context instanceof ActivateReader) {
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("KSN", ksn);
                                            map.put("Data", encTrack);
                                            map.put("EXD", "");

                                            ((ActivateReader) context).sendSetRequest(map);
                                        }

                                    }else if (context instanceof Return){
                                        HashMap< String, String > map = new HashMap<String, String>();
                                        map.put("EncryptedTrack", encTrack);
                                        map.put("KSN", ksn);
                                        map.put("CardNumber", null);
                                        map.put("Owner", null);
                                        ((Return) context).sendReturnRequest(map);
                                        executeCommand (Command.EMVTransactionStop, mRP350xReaderResponseHandler);
                                    }
                                    isAlive = false;
                                }
                            } else {
                                // Chip card: a cancel on the Reader screen needs only the masked
                                // PAN, so it sends that and stops the reader.
                                setInteractionType(CardInteractionType.ICC);
                                if(Reader.type == Reader.TYPE_CANCEL && context instanceof Reader) {
                                    HashMap < String, String > map = new HashMap<String, String>();
                                    map.put("CardNumber", Util.getCardMask((String) data.get(Parameter.PAN),true));
                                    ((Reader) context).sendData(map);
                                    executeCommand (Command.EMVTransactionStop, mRP350xReaderResponseHandler);
                                } else {
                                // Removes EMVStartTransaction, so RawCommand is peeked and sent
                                // next.
                                transStack.pop();
                                executeCommand (transStack.peek(), mRP350xReaderResponseHandler);
                                    }
                                }
                            break;
                        }

                        // Reply to the user's application choice, with EMVStartTransaction still
                        // on top. A magnetic-stripe result pops EMVStartTransaction, RawCommand
                        // and EMVTransactionData and runs EMVCompleteTransaction, which sends only
                        // if completeData exists; a chip result pops only EMVStartTransaction and
                        // continues with RawCommand.
                        case EMVFinalApplicationSelection: {

                            step = "EMVFinalApplicationSelection - after app selection EMVStartTransaction";
                            CustomLog.d(TAG, ">>> STEP : " + step);
                            Map<Parameter, Object> data = builderParameter.addParameters(responseData);

                            strBuilder.append(getResponseMap(data));
                            addText (context.getString (R.string.data_handling));
                            if (data.get(Parameter.CardType) == CardType.MagneticStripe){
                                transStack.pop();
                                transStack.pop();
                                transStack.pop();
                                executeCommand (transStack.peek(), mRP350xReaderResponseHandler);

                            }else {
                                transStack.pop();
                                executeCommand (transStack.peek(), mRP350xReaderResponseHandler);
                            }
                            break;
                        }

                        case EMVCompleteTransaction: {
                            step = "EMVCompleteTransaction";
                            CustomLog.d(TAG, ">>> STEP : " + step);
                            if(isAlive) {
                                getResponseMap(responseData);
                                addText (context.getString (R.string.data_handling));
                                // The two top bits of the card's CryptogramInformationData pick
                                // the branch when Config.emvResultCode is 0: "00" & 0xC0 = 0 takes
                                // the reversal branch on the Reader screen, while "40" gives 0x40
                                // and opens the Mannual screen.
                                String cryptogramTag = (String) responseData.get(Parameter.CryptogramInformationData);
                                if (cryptogramTag != null && Config.emvResultCode == 0) {
                                    if((Integer.parseInt(cryptogramTag, 16) & 0xC0) == 0) {
                                        // Card declined (AAC): reverse the transaction
                                        CustomLog.d("tag", "stop");
                                        if (context instanceof Reader) {
                                            if(!((Reader) context).pd.isShowing()) {
                                                ((Reader) context).pd.setMessage(context.getString(R.string.return_transaction));
                                                ((Reader) context).pd.show();
                                            }
                                            ((Reader) context).sendReverseRequest(trInfo, false, AutoReversalType.TERMINAL);
                                        }
                                    } else {
                                            //открыть манул
                                            Intent intent = new Intent(context, Mannual.class);
                                            if(appId != null) {
                                                trInfo.put ("AppId", appId);
                                            }
                                            if(appLabel != null) {
                                                trInfo.put ("AppLabel", appLabel);
                                            }

                                            intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", trInfo);
                                            intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader) context).summRub);
                                            intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader) context).summCop);
                                            context.startActivityForResult(intent, 1);
                                            transStack.pop();
                                            executeCommand (Command.EMVTransactionStop, mRP350xReaderResponseHandler);
                                    }
                                } else {

                                    //открыть манул
                                    Intent intent = new Intent(context, Mannual.class);
                                    if(appId != null) {
                                        trInfo.put ("AppId", appId);
                                    }
                                    if(appLabel != null) {
                                        trInfo.put ("AppLabel", appLabel);
                                    }

                                    intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", trInfo);
                                    intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader) context).summRub);
                                    intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader) context).summCop);
                                    context.startActivityForResult(intent, 1);
                                    transStack.pop();
                                    executeCommand (Command.EMVTransactionStop, mRP350xReaderResponseHandler);
                                }
                            }
                            break;
                        }
                        // The stack is emptied, so a later retry from the error dialog finds
                        // nothing to resend.
                        case EMVTransactionStop: {
                            step = "EMVTransactionStop";

                            transStack.clear();
                            break;
                        }
                        case EMVTransactionData: {
                            // Cleared for every transaction-data reply, undoing the fallback
                            // choice made in the C00A dialog.
                            Config.emvChipFallback = false;
                            boolean proceed = true;
                            String errorMessage = null;


                            step = "EMVTransactionData";
                            CustomLog.d(TAG, ">>> STEP : " + step);
                            Map<Parameter, Object> data = builderParameter.addParameters(responseData);


                            // Relies on additionalEmvData from the RawCommand reply that precedes
                            // this step.
                            String ipaKSN = additionalEmvData.getKsn();
                            String ipaTrack = additionalEmvData.getTrack();

                            Object sdkTrack = data.get(Parameter.EncryptedTrack );

                            // The raw-reply KSN and track replace the SDK's EncryptedTrack when
                            // that is missing or shorter than the raw-reply track; a 64-character
                            // SDK track loses to a 96-character one. getResponseMap below resets
                            // ksn and reads both again from the map.
                            if(sdkTrack == null || (ipaTrack != null && sdkTrack.toString().length() < ipaTrack.length())) {
                                data.put(Parameter.KSN, ipaKSN);
                                data.put(Parameter.EncryptedTrack, ipaTrack);
                                ksn = ipaKSN;
                            }

                            strBuilder.append(getResponseMap(data));
                            addText (context.getString (R.string.data_handling));

                            CustomLog.d(TAG,">>> EMVTransactionData : statusTag1 (CryptogramInformationData) : " + statusTag1);
                            CustomLog.d(TAG,">>> EMVTransactionData : context : " + context.getLocalClassName());
                            CustomLog.d(TAG,">>> EMVTransactionData : Reader.Type : " + Reader.type);
                            // A CryptogramInformationData of "00" captured in this step refuses a
                            // purchase with transaction_declined; for Return it is only logged.
                            if(statusTag1 != null) {
                                if("00".equals(statusTag1) && Reader.type == Reader.TYPE_BUY) {
                                    CustomLog.d(TAG,">>> EMVTransactionData : statusTag1 == 00 -> Error");
                                    proceed = false;
                                    errorMessage = context.getString(R.string.transaction_declined);
                                } else if("00".equals(statusTag1) && context instanceof Return) {
                                    CustomLog.d(TAG,">>> EMVTransactionData : statusTag1 == 00 && context = " + context.getLocalClassName() + " && Reader.type ==" + Reader.type);
                                }
                            }

                            CustomLog.d(TAG,">>> EMVTransactionData : currencyOut : " + currencyOut);
                            CustomLog.d(TAG,">>> EMVTransactionData : Config.currency.getCode() : " + Config.currency.getCode());
                            // A card currency code that differs from Config.currency refuses the
                            // transaction; when no code was seen, currencyOut is null and the
                            // check is skipped.
                            if(currencyOut != null) {
                                if(currencyOut.equals(Config.currency.getCode())) {
                                } else {
                                    proceed = false;
                                    CustomLog.d(TAG,">>> EMVTransactionData : currencyOut !=  Config.currency.getCode() -> Error");
                                    errorMessage = context.getString (R.string.currency_codes_error);
                                }
                            }


                            final HashMap<String, String> map = new HashMap<String, String> ();

                            CustomLog.d(TAG,">>> EMVTransactionData : proceed : " + proceed);
                            if(proceed) {
                                CustomLog.d(TAG,">>> EMVTransactionData : proceed : true");
                                CustomLog.d(TAG,">>> EMVTransactionData : context : true = " + context);
                                // A purchase, or a moneyback on the Reader screen, hands the
                                // accumulated tlv and ksn to the Reader screen's parser request;
                                // other cases go through executePaymentrequest.
                                if(Reader.type == Reader.TYPE_BUY ||
                                        (Reader.type == Reader.TYPE_MONEYBACK &&
                                         (context instanceof Reader))) {
                                    map.put("tlv", tlv);
                                    map.put("TrackLen", null);
                                    map.put("KSN", ksn);
                                    map.put("ReaderError", errorLogHandler.getAllError());

                                    ((Reader) context).sendParserRequest(map);

                                } else {
                                    executePaymentrequest(map);
                                }
                            } else {
                                CustomLog.d(TAG,">>> EMVTransactionData : proceed : false - > error");
                                // On refusal the OK button stops the reader and closes the screen
                                // with result 105.
                                if (errorMessage == null) {
                                    errorMessage = context.getString(R.string.error_code);
                                }
                                Runnable okButton = new Runnable() {
                                    @Override
                                    public void run() {
                                        executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
                                        context.setResult(105);
                                        context.finish();
                                    }
                                };

                                InternetReader.showBasicError(context, errorMessage, okButton);
                            }

                            break;
                        }

                        case RetrieveKSN: {

                            // This local ksn shadows the field, so the field is left untouched by
                            // this case.
                            String ksn = (String) responseData.get(Parameter.KSN);
                            if(ksn != null) {
                                ksn = ksn.trim();
                            }

                            if("true".equals(BaseAppUtils.getStringValue("keyInjection"))) {
                                if(!(context instanceof RegisterReader)) {
                                    if(context instanceof GetReader) {

                                    }
                                }
                            }

                            // A KSN goes to RegisterReader or GetReader as both putKsn arguments;
                            // a missing one shows an error whose button calls getKsn again.
                            if(ksn != null) {
                                if(context instanceof RegisterReader) {
                                    ((RegisterReader) context).putKsn(ksn, ksn, null);

                                } else if(context instanceof GetReader) {
                                    ((GetReader) context).putKsn(ksn, ksn, null);
                                }
                            } else {
                                Runnable okbutton = new Runnable() {
                                    @Override
                                    public void run() {
                                        getKsn ();
                                    }
                                };
                                InternetReader.showBasicError(context, context.getString (R.string.error_reading_card_results), okbutton);
                            }

                            break;
                        }

                        case ReadVersion: {
                            // The firmware version is saved first; setup screens then ask for the
                            // KSN, while payment screens pop ReadVersion and continue with
                            // ConfigureAmountDOLData.
                            String verifoneVerFirmware = Util.getParametersVersionRP((ReaderVersionInfo) responseData.get(Parameter.ReaderVersionInfo));
                            Util.saveVersionFW(context, verifoneVerFirmware);

                            if(context instanceof GetReader || context instanceof RegisterReader) {
                                getKsn ();
                            } else {
                                transStack.pop();
                                if(!transStack.isEmpty()) {
                                    executeCommand (transStack.peek (), mRP350xReaderResponseHandler);
                                }
                            }

                            break;
                        }

                        // Each key-loading reply pops its command and runs the next from
                        // loadKeysStack.
                        case ClearAIDsList: {
                            loadKeysStack.pop();
                            if (!loadKeysStack.isEmpty()) {
                                executeCommand (loadKeysStack.peek (), mRP350xReaderResponseHandler);
                            }
                            break;
                        }

                        case SubmitAIDsList: {

                            // When SubmitAIDsList was the last entry, meaning no keys follow,
                            // StepAfterAidPk(false) continues.
                            loadKeysStack.pop();
                            if (!loadKeysStack.isEmpty()) {
                                executeCommand (loadKeysStack.peek (), mRP350xReaderResponseHandler);
                            }  else {
                                StepAfterAidPk(false);
                            }

                            break;
                        }

                        case ClearPublicKeys: {
                            loadKeysStack.pop();
                            if (!loadKeysStack.isEmpty()) {
                                executeCommand (loadKeysStack.peek (), mRP350xReaderResponseHandler);
                            }
                            break;
                        }

                        // SubmitPublicKey is never popped: each reply counts a success or logs the
                        // failure of the key just sent, then sends the next key while
                        // currPublicKeyIndex is below the list size. With three keys, replies
                        // arrive at indexes 1, 2 and 3, and the third calls StepAfterAidPk(true).
                        case SubmitPublicKey: {
                            step = "SubmitPublicKey";
                            if(responseCode == ResponseCode.Success) {
                                publicKeySuccess++;
                            } else {
                                addLogError(responseData);
                            }

                            if(currPublicKeyIndex < publicKeyList.size()) {
                                addText (context.getString (R.string.data_handling));
                                executeCommand (loadKeysStack.peek (), mRP350xReaderResponseHandler);

                            }else{
                                addText (context.getString (R.string.data_handling));
                                StepAfterAidPk(true);
                            }

                            break;
                        }

                        case RawCommand: {

                            // The raw reply is parsed into additionalEmvData for the
                            // EMVTransactionData step; then RawCommand is popped and
                            // EMVTransactionData sent.
                            if(responseData.get(Parameter.RawResponse) != null) {
                                String rawResponse = responseData.get(Parameter.RawResponse).toString();
                                addKsnAndTrackInTlv(rawResponse);
                            }
                            if(!transStack.isEmpty()) {
                                transStack.pop();
                                executeCommand (transStack.peek (), mRP350xReaderResponseHandler);
                            }
                            break;
                        }

                        // DOL configuration replies and any command without its own case pop the
                        // top entry and run the next one.
                        default: {
                            addText (context.getString (R.string.data_handling));
                            if(!transStack.isEmpty()) {
                                transStack.pop();
                            }

                            if(!transStack.isEmpty()) {
                                executeCommand (transStack.peek (), mRP350xReaderResponseHandler);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes a status line by screen type: Reader's addText on the UI thread, ActivateReader's
     * status view through the main-looper handler, and the progress dialog message for
     * RegisterReader, GetReader and Return, where any exception is swallowed. Other contexts show
     * nothing.
     */
    private void  addText(final String text) {
        if (context instanceof Reader)
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Reader)context).addText (text);
                }
            });
        else if (context instanceof ActivateReader) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ActivateReader)context).status.setText(text);
                }
            });
        } else if (context instanceof RegisterReader) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((RegisterReader)context).pd.setMessage(text);
                    } catch (Exception e) {}
                }
            });
        }
        else if (context instanceof GetReader) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((GetReader)context).pd.setMessage(text);
                    } catch (Exception e) {}
                }
            });
        } else if (context instanceof Return) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((Return)context).pd.setMessage(text);
                    } catch (Exception e) {}
                }
            });
        }
    }


    @Override
    protected void readAgain() {
    }


    //------------------------------------------------------------------------
    // Parse response map
    //------------------------------------

    public void printResponseMap(Map<Parameter, Object> responseData) {
        // An entry whose value is null throws on toString and is skipped by the empty catch after
        // its key lines are logged.
        for(Map.Entry<Parameter, Object> entry : responseData.entrySet()) {
            try {
                CustomLog.d(TAG, "Param = " + entry.getKey());
                CustomLog.d(TAG, "Key = " + entry.getKey().toString());
                CustomLog.d(TAG, "Value = " + entry.getValue().toString());
            } catch(Exception e) {
            }
        }
    }

    //------------------------------------------------------------------------
    // Parse response map
    //------------------------------------

    public String getResponseMap(Map<Parameter, Object> responseData) {
        // Walks one reply map: records KSN, EncryptedTrack and rawDOL, builds a key:value debug
        // string that it returns, encodes the other card tags as hex TLV into the shared tlv, and
        // copies card number, owner and expiry into trInfo. It also captures appId, appLabel,
        // currencyOut and the step-specific status tags, so callers set step first.
        StringBuilder strBuild = new StringBuilder();
        // Reset so the fields reflect only this reply; a reply without a KSN leaves ksn null,
        // which blocks the magnetic-stripe hand-off in onResponse.
        ksn = null;
        encTrack = null;
        rawDOL = null;

        StringBuilder str = new StringBuilder();
        StringBuilder strTemp = new StringBuilder();

        for(Map.Entry<Parameter, Object> entry : responseData.entrySet()) {
            String localKey = null, localValue = null;
            Parameter localParameter = null;

            // A null value leaves localValue null; the entry still appears in the debug string as
            // "key:null" and is not encoded.
            try {
                localParameter = entry.getKey();
                CustomLog.d(TAG, "Param = " + entry.getKey());
                localKey = entry.getKey().toString();
                CustomLog.d(TAG, "Key = " + entry.getKey().toString());
                localValue = entry.getValue().toString();
                CustomLog.d(TAG, "Value = " + entry.getValue().toString());
            } catch(Exception e) {
            }

            if(localKey != null && localValue != null) {
                if(localKey.equals("KSN")) {
                    ksn = localValue.trim();
                } else if(localKey.equals("EncryptedTrack")) {
                    encTrack = localValue.trim();
                } else if(localKey.equals("rawDOL")) {
                    rawDOL = localValue.trim();
                }
            }
            strBuild.append(localKey + ":" + localValue + "\n");

            // indexOf matches substrings, so any key that occurs anywhere inside this string, not
            // only the whole names, is left out of the TLV; a parameter whose tag string is "00"
            // is skipped as well.
            String ignoreStr = "ResponseCode|ErrorCode|ResponseType|EncryptedTrack|Command|CardType|KSN";
            if(ignoreStr.indexOf(localKey) < 0) {
                if(localParameter != null) {
                    String hexTempKey = localParameter.getTagString();
                    if("00".equals(hexTempKey)) {
                        continue;
                    }
                    // The length is the value's character count halved, written in hex and padded
                    // to an even digit count: a 16-character value gives 8 and then "08", a
                    // 600-character value gives 300, "12c" and then "012c".
                    String tLengthS = null;
                    try {
                        int tLength = localValue.length();
                        tLength = tLength / 2;
                        tLengthS = Integer.toHexString(tLength);
                        if(tLengthS != null && tLengthS.length() > 0) {
                            if(tLengthS.length() == 1 || tLengthS.length() == 3) {
                                tLengthS = "0" + tLengthS;
                            }
                        }
                    } catch(Exception e) {
                    }

                    // isVisaCard is cleared when the fifth character from the end is not "3"; for
                    // "A0000000031010" that is index 9, which is "3", so it stays. The second
                    // check at fixed index 9 only logs. The AID is then encoded like other tags.
                    if("ApplicationIdentifier".equals(localKey)) {
                        appId = localValue.trim();
                        CustomLog.d(TAG, "ApplicationIdentifier == " + appId);
                        if(appId.length() > 0 && appId.length() > 5) {
                            String cardId = appId.substring(appId.length() - 5,appId.length() - 4);
                            CustomLog.d(TAG, "ApplicationIdentifier cut cardId = " + cardId);
                            if(!cardId.equals("3")) {
                                CustomLog.d(TAG, "ApplicationIdentifier card IS NOT VISA");
                                isVisaCard = false;
                            } else {
                                CustomLog.d(TAG, "ApplicationIdentifier card IS VISA");
                            }
                        }
                        CustomLog.d(TAG, "ApplicationIdentifier cardId alt selection");
                        if(appId.length() > 0 && appId.length() >= 10) {
                            String cardId = appId.substring(9, 10);
                            CustomLog.d(TAG, "ApplicationIdentifier cut alt cardId = " + cardId);
                            if(!cardId.equals("3")) {
                                CustomLog.d(TAG, "ApplicationIdentifier card IS NOT VISA");
                            } else {
                                CustomLog.d(TAG, "ApplicationIdentifier card IS VISA");
                            }
                        }
                        str.append(hexTempKey);
                        str.append(tLengthS);
                        str.append(appId);
                    } else if("TransactionCurrencyCode".equals(localKey)) {
                        // Kept for the currency check in the EMVTransactionData step.
                        currencyOut = localValue.trim();
                        str.append(hexTempKey);
                        str.append(tLengthS);
                        str.append(currencyOut);
                    } else if("ApplicationLabel".equals(localKey)) {
                        // The label is encoded from its bytes in the platform default charset, and
                        // its length comes from that hex: "DEBIT" gives 10 hex digits, 5, then
                        // "05".
                        appLabel = localValue.trim();
                        String hexStr = null;
                        if(appLabel != null) {
                            hexStr = StringUtils.toHexString(appLabel.getBytes());
                        }
                        if(hexStr != null) {
                            String tempHexSt = Integer.toHexString(hexStr.length() / 2);
                            if(tempHexSt.length() % 2 != 0) {
                                tempHexSt = "0" + tempHexSt;
                            }
                            str.append(hexTempKey);
                            str.append(tempHexSt);
                            str.append(hexStr);
                        }
                    } else if("PAN".equals(localKey)) {
                        str.append(hexTempKey);
                        str.append(tLengthS);
                        str.append(localValue);
                    } else if(hexTempKey != null && tLengthS != null && localValue != null && !localKey.equals("CardHolderName")) {
                        if("EMVTransactionData".equals(step) && "CryptogramInformationData".equals(localKey)) {
                            statusTag1 = localValue.trim();

                        } else if("EMVCompleteTransaction".equals(step) && "TerminalDecisionafterGenerateAC".equals(localKey)) {
                            statusTag2 = localValue.trim();
                        }

                        if ("PANSequenceNumber".equals(localKey)) {
                            CustomLog.d(TAG, ">>>>>>>>>>>>>>> PANSequenceNumber = " + localValue);
                        }

                        str.append(hexTempKey);
                        str.append(tLengthS);
                        str.append(localValue);
                    }
                }
            }

            // A PAN ending in "f" or "F" is masked through Util.getCardMask, otherwise it is
            // stored as sent.
            if("PAN".equals(localKey)) {
                String cardNumber = localValue.trim();
                if(cardNumber != null) {
                    if(cardNumber.toLowerCase().endsWith("f")) {
                        cardNumber = Util.getCardMask(cardNumber, true);
                    }
                    trInfo.put("CardNumber", cardNumber);
                }

            } else if("CardHolderName".equals(localKey)) {
                trInfo.put("Owner", localValue.trim());

            } else if("ApplicationExpirationDate".equals(localKey.trim())) {
                // The expiry's first four characters "AABB" become "BB/AA"; a value shorter than
                // four characters throws in substring and leaves an empty string.
                String md = "";
                try {
                    md = localValue.substring(0,4);
                    md = md.substring(2, 4) + "/" + md.substring(0, 2);
                } catch(Exception e) {
                }
                trInfo.put("ExpDate", md);
            }
        }

        CustomLog.d(TAG, "=========================");

        // KSN, track and rawDOL are written only when both KSN and track are present, under
        // step-specific tags: C0, C1, CA for EMVStartTransaction, C4, C5, CC for
        // EMVTransactionData, C2, C3, CB for EMVCompleteTransaction, and the first set for any
        // other step. Lengths are derived the same way as above.
        if(ksn != null && encTrack != null) {
            String katKSN = "C0", katTRACK = "C1", katDOL = "CA";
            if (step.equals("EMVStartTransaction")) {
                katKSN = "C0";
                katTRACK = "C1";
                katDOL = "CA";
            } else if (step.equals("EMVTransactionData")) {
                katKSN = "C4";
                katTRACK = "C5";
                katDOL = "CC";
            } else if (step.equals("EMVCompleteTransaction")) {
                katKSN = "C2";
                katTRACK = "C3";
                katDOL = "CB";
            }
            if(ksn != null) {
                String tLengthS = null;
                try {
                    int tLength = ksn.length();
                    tLength = tLength / 2;
                    tLengthS = Integer.toHexString(tLength);
                    if(tLengthS != null && tLengthS.length() > 0) {
                        if(tLengthS.length() == 1 || tLengthS.length() == 3) {
                            tLengthS = "0" + tLengthS;
                        }
                    }
                } catch(Exception e) {
                }
                strTemp.append(katKSN);
                strTemp.append(tLengthS);
                strTemp.append(ksn);
            }
            if(encTrack != null) {
                String tLengthS = null;
                try {
                    int tLength = encTrack.length();
                    tLength = tLength / 2;
                    tLengthS = Integer.toHexString(tLength);
                    if(tLengthS != null && tLengthS.length() > 0) {
                        if(tLengthS.length() == 1 || tLengthS.length() == 3) {
                            tLengthS = "0" + tLengthS;
                        }
                    }
                } catch(Exception e) {
                }
                strTemp.append(katTRACK);
                strTemp.append(tLengthS);
                strTemp.append(encTrack);
            }
            if(rawDOL != null) {
                String tLengthS = null;
                try {
                    int tLength = rawDOL.length();
                    tLength = tLength / 2;
                    tLengthS = Integer.toHexString(tLength);
                    if(tLengthS != null && tLengthS.length() > 0) {
                        if(tLengthS.length() == 1 || tLengthS.length() == 3) {
                            tLengthS = "0" + tLengthS;
                        }
                    }
                } catch(Exception e) {
                }
                strTemp.append(katDOL);
                strTemp.append(tLengthS);
                strTemp.append(rawDOL);
            }
        }

        if(str != null) {
            if(str.toString().length() > 0) {
                strTemp.append(str.toString());
            }
        }

        // This reply's TLV is appended to the running tlv, which is parsed into a map keyed by tag
        // and rebuilt, so a tag added in several steps appears once. If parsing throws, the trace
        // is printed and tlv keeps the plain concatenation.
        if(strTemp.length() > 0) {
            if(tlv == null) {
                tlv = "";
            }
            tlv += strTemp;
        }
        try {
            Map<String, String> TLV = TagUtils.parseTags(tlv);
            tlv = TagUtils.buildTLV(TLV);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return strBuild.toString();
    }

    //------------------------------------------------------------------------
    // Online authorization result
    //------------------------------------

    public void sendOnlineResult(HashMap<String, String> trInfo) {
        // Takes the host's answer to the online request and replaces trInfo with it. A TLV of "FF"
        // opens the Mannual screen, empties the stack and stops the reader; a missing or empty TLV
        // does the same but pops one entry; any other TLV becomes completeData for
        // EMVCompleteTransaction.
        String responseTlv = trInfo.get("TLV");
        this.trInfo = trInfo;
        if(responseTlv != null && responseTlv.length() > 0) {
            if("FF".equalsIgnoreCase(responseTlv)) {
                Intent intent = new Intent(context, Mannual.class);
                if(appId != null) {
                    trInfo.put ("AppId", appId);
                }
                if(appLabel != null) {
                    trInfo.put ("AppLabel", appLabel);
                }
                intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", trInfo);
                intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader) context).summRub);
                intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader) context).summCop);
                context.startActivityForResult(intent, 1);
                transStack.clear();
                executeCommand (Command.EMVTransactionStop, mRP350xReaderResponseHandler);
            } else {
                // ResultofOnlineProcess starts as "01". AuthCode characters are written as hex of
                // their character codes, so "A1" becomes "4131"; an empty AuthCode gets a fixed
                // code and an absent one none.
                completeData = new EnumMap<Parameter, Object>(Parameter.class);
                completeData.put(Parameter.Command, Command.EMVCompleteTransaction);
                completeData.put(Parameter.ResultofOnlineProcess, "01");
                try {
                    String authCode = trInfo.get("AuthCode");
                    if(authCode != null) {
                        // Authorization code as hex of its ASCII characters
                        StringBuffer hexAuthCode = new StringBuffer();
                        for(int i = 0; i < authCode.length(); i++) {
                            hexAuthCode.append(StringUtils.byteToHex((byte) authCode.charAt(i)).toUpperCase());
                        }
                        if(hexAuthCode.length() > 0) {
                            completeData.put(Parameter.AuthorizationCode, hexAuthCode.toString());
                        } else {
                            completeData.put(Parameter.AuthorizationCode, "010203040506");
                        }
                    }
                    // Each host tag that Parameter.getEnum recognises is copied into completeData,
                    // overriding the defaults above; a missing 8A tag gets "3030". If parsing
                    // throws, that response-code default is still ensured.
                    Map<String, String> tags = TagUtils.parseTags(responseTlv);
                    if(tags.get("8A") == null) {
                        completeData.put(Parameter.AuthorizationResponseCode, "3030");
                    }
                    for(Map.Entry<String, String> entry : tags.entrySet()) {
                        Parameter parameter = Parameter.getEnum(entry.getKey());
                        if(parameter != null) {
                            completeData.put(parameter, entry.getValue());
                        }
                    }
                } catch(Exception e) {
                    if(completeData.get(Parameter.AuthorizationResponseCode) == null) {
                        completeData.put(Parameter.AuthorizationResponseCode, "3030");
                    }
                }
                // Pops the EMVTransactionData entry that the purchase path left on top and sends
                // EMVCompleteTransaction directly; its reply is handled in the
                // EMVCompleteTransaction case.
                transStack.pop();
                executeCommand (Command.EMVCompleteTransaction, mRP350xReaderResponseHandler);
            }
        } else {
            Intent intent = new Intent(context, Mannual.class);
            if(appId != null) {
                trInfo.put ("AppId", appId);
            }
            if(appLabel != null) {
                trInfo.put ("AppLabel", appLabel);
            }
            intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", trInfo);
            intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader) context).summRub);
            intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader) context).summCop);
            context.startActivityForResult(intent, 1);
            transStack.pop();
            executeCommand (Command.EMVTransactionStop, mRP350xReaderResponseHandler);
        }
    }

    //------------------------------------------------------------------------
    //
    //------------------------------------

    public void getForPan0000() {

        // Shows the pan_0000 message, blocks the calling thread for three seconds, re-enables
        // reply handling and sends EMVStartTransaction directly without touching transStack.
        addText (context.getString (R.string.pan_0000));
        //побыть 3 секунды
        try {
            Thread.sleep(3000);
        } catch(Exception e) {
        }
        isAlive = true;
        executeCommand (Command.EMVStartTransaction, mRP350xReaderResponseHandler);
    }

    /**
     * Forwards a PAN to the Reader screen: a cancel sends it at once, a moneyback only when a
     * network connection exists and shows a network error otherwise. Other screens and types
     * ignore it.
     */
    public void panDiscovered(final String pan) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("CardNumber", pan);
        if(context instanceof Reader && Reader.type == Reader.TYPE_CANCEL){
            ((Reader)context).sendData(map);

        }else if(context instanceof Reader && Reader.type == Reader.TYPE_MONEYBACK){
            if(InternetReader.checkConnection(context)){
                addText (context.getString (R.string.emv_online_auth));
                ((Reader)context).sendData(map);
            }else{
                InternetReader.showNetworkError(context);
            }
        }
    }

    public void transactionStop() {
        // pop throws EmptyStackException on an empty stack, so callers need at least one entry;
        // the stop is sent only while a reader and handler remain.
        if (transStack != null) {
            transStack.pop();
        }
        if(mRP350xReader != null && mRP350xReaderResponseHandler != null) {
            executeCommand (Command.EMVTransactionStop, mRP350xReaderResponseHandler);
        }
    }

    /**
     * Prepares the online request map with Data cleared and tlv and ksn added, then either shows a
     * card confirmation dialog or sends at once depending on Reader.type and screen. The dialog is
     * used for a purchase on the Reader screen and a moneyback on Return; moneyback and cancel on
     * the Reader screen send the data and stop the reader. With a null trInfo nothing is done.
     */
    public void executePaymentrequest(HashMap<String, String> data) {

        data.put ("Data", null);
        data.put("tlv", tlv);
        data.put("KSN", ksn);

        final HashMap<String, String> map = data;

        // Cancel closes the card dialog and ends the screen with result 105.
        final Runnable cancelButton = new Runnable() {
            @Override
            public void run() {
                if (cardDialog != null) {
                    cardDialog.dismiss();
                }
                context.setResult(105);
                context.finish();
            }
        };
        // OK sends only when a network connection exists: a Reader purchase goes to
        // sendReaderRequest, a Return moneyback to sendReturnRequest followed by the reader stop;
        // without a connection a network error is shown.
        final Runnable okButton = new Runnable() {
            @Override
            public void run() {
                if (Reader.type == Reader.TYPE_BUY && context instanceof Reader) {
                    if(InternetReader.checkConnection(context)){
                        addText (context.getString (R.string.emv_online_auth));
                        ((Reader) context).sendReaderRequest(map);

                    }else{
                        InternetReader.showNetworkError(context);
                    }
                } else if(Reader.type == Reader.TYPE_MONEYBACK && context instanceof Return) {
                    if(InternetReader.checkConnection(context)){
                        addText (context.getString (R.string.emv_online_auth));
                        ((Return) context).sendReturnRequest(map);
                        executeCommand (Command.EMVTransactionStop, mRP350xReaderResponseHandler);

                    }else{
                        InternetReader.showNetworkError(context);
                    }
                }
            }
        };


        //----------------

        if (trInfo != null) {
            CustomLog.d(TAG, ">>> EMVTransactionData : trInfo != null");

            String owner = trInfo.get ("Owner");
            // An owner value starting with "000" is shown as UNAVAILABLE.
            if (owner != null && owner.startsWith ("000")) {
                owner = "UNAVAILABLE";
            }
            final String exp = trInfo.get ("ExpDate");
            final String cardNumber = trInfo.get ("CardNumber");

            if (Reader.type == Reader.TYPE_MONEYBACK && context instanceof Reader || Reader.type == Reader.TYPE_CANCEL && context instanceof Reader) {
                Config.cardType = 0;
                map.put ("Owner", owner);
                map.put ("CardNumber", cardNumber);
                map.put ("ExpDate", exp);
            }

            // Displayed sum: summRub "150" and summCop "50" give "150.50" followed by a space and
            // Config.currency.getName(); an empty summCop shows only summRub, and a null summRub
            // shows "0".
            String summ = "";
            if (Reader.type == Reader.TYPE_BUY) {
                map.put ("Owner", owner);
                map.put ("CardNumber", cardNumber);
                map.put ("ExpDate", exp);
                String rub;
                if (((Reader) context).summRub != null) {
                    rub = "" + ((Reader) context).summRub;
                } else {
                    rub = "0";
                }

                if (((Reader) context).summCop != null && ((Reader) context).summCop.length () > 0) {
                    summ = rub + "." + ((Reader) context).summCop + " " + Config.currency.getName();
                } else {
                    summ = rub + " " + Config.currency.getName ();
                }
            } else if (Reader.type == Reader.TYPE_MONEYBACK && context instanceof Return) {
                summ = ((Return) context).cashbackAmount;
            }

            CustomLog.d(TAG, ">>> EMVTransactionData : context : " + context.getLocalClassName ());
            CustomLog.d(TAG, ">>> EMVTransactionData : Reader.type : " + Reader.type);
            // The dialog is built on the UI thread, and the top of transStack is popped at once
            // rather than when the user answers.
            if (Reader.type == Reader.TYPE_BUY && context instanceof Reader ||
                    Reader.type == Reader.TYPE_MONEYBACK && context instanceof Return) {
                final String summRun =  summ;
                final String finalOwner =  owner;
                context.runOnUiThread (new Runnable () {
                    @Override
                    public void run ()
                    {
                        cardDialog = new BasicDialogCart (context, finalOwner, exp, cardNumber, summRun, okButton, cancelButton);
                        cardDialog.show ();
                    }
                });
                transStack.pop();
            } else if(Reader.type == Reader.TYPE_MONEYBACK && context instanceof Reader) {
                ((Reader) context).sendData(map);
                executeCommand (Command.EMVTransactionStop, mRP350xReaderResponseHandler);

            } else if(Reader.type == Reader.TYPE_CANCEL && context instanceof Reader) {
                ((Reader) context).sendData(map);
                executeCommand (Command.EMVTransactionStop, mRP350xReaderResponseHandler);
            }
        }
    }

    /**
     * Logs the key just submitted: executeCommand already advanced currPublicKeyIndex, so after
     * the first key index 1 points back to entry 0. RID and key index are joined, so "A000000003"
     * and "07" give "A00000000307", and passed with the command name and error code to
     * errorLogHandler.
     */
    public void addLogError(Map<Parameter, Object> responseData){
        String rid = publicKeyList.get (currPublicKeyIndex - 1).getRID()
                +publicKeyList.get (currPublicKeyIndex - 1).getCAPublicKeyIndex();
        String exponent = publicKeyList.get (currPublicKeyIndex - 1).getExponentOfPublicKey();
        String typeError  = responseData.get(Parameter.Command).toString();
        String resultError = responseData.get(Parameter.ErrorCode).toString();

        if (errorLogHandler == null){
            errorLogHandler = new ErrorLogHandler();
        }
        errorLogHandler.buildError(typeError, resultError, rid, exponent);
    }

    public void addKsnAndTrackInTlv(String response){

        HashMap <String, String> map = new HashMap <String, String>();
        // ParseKsnRoam750 extracts a TLV and a KSN from the raw reply; the first is read back as
        // getTrack in the EMVTransactionData step, and each call replaces the previous
        // additionalEmvData.
        String tlvResponse = ParseKsnRoam750.getTlvComplete(response);
        String ksnRoam750Response = ParseKsnRoam750.getKsnEmv(response);
        additionalEmvData = new AdditionalEmvData(tlvResponse, ksnRoam750Response);

    }

    //------------------------------------------------------------------------
    // Terminal capabilities of the current reader
    //------------------------------------

    private String getTerminalCapabilties() {
        // Capabilities for the Config.readers entry whose name equals Config.readerNumber: its
        // refund value on the Return screen, its normal value elsewhere, with "E0F0C8" when that
        // value is null or empty. If readers are configured but none matches, an empty string is
        // returned. Without reader config the fallback is "E0F0C8" on Return and "E0F8C8"
        // elsewhere.
        String capabilities = "";
        if (context instanceof Return) {
            if (Config.readers != null && Config.readerNumber != null) {
                for (int i = 0; i < Config.readers.size(); i++) {
                    if (Config.readers.get(i).getReaderName().equals(Config.readerNumber)) {
                        return Config.readers.get(i).getTerminalCapabilitiesForRefund() != null
                                && !Config.readers.get(i).getTerminalCapabilitiesForRefund().equals("")
                                ? Config.readers.get(i).getTerminalCapabilitiesForRefund() : "E0F0C8";
                    }
                }
                return capabilities;
            }
            capabilities = "E0F0C8";
        } else {
            if (Config.readers != null && Config.readerNumber != null) {
                for (int i = 0; i < Config.readers.size(); i++) {
                    if (Config.readers.get(i).getReaderName().equals(Config.readerNumber)) {
                        return Config.readers.get(i).getTerminalCapabilities() != null
                                && !Config.readers.get(i).getTerminalCapabilities().equals("")
                                ? Config.readers.get(i).getTerminalCapabilities() : "E0F0C8";
                    }
                }
                return capabilities;
            }
            capabilities = "E0F8C8";
        }
        return capabilities;
    }

    @Override
    protected void setIsAlive(boolean isAlive) {

        // onResponse checks this flag before anything else, so the host can switch reply handling
        // off or back on.
        this.isAlive = isAlive;
    }

    @Override
    public void setCallback(ResponseController callback) {

    }

    @Override
    protected void setContext(Activity c) {

        // Only these five screen types are stored; any other Activity leaves context unchanged,
        // which is null when called from the constructor.
        if(c instanceof Reader) {
            context = (Reader) c;

        } else if(c instanceof RegisterReader) {
            context = (RegisterReader) c;

        } else if(c instanceof GetReader) {
            context = (GetReader) c;

        } else if(c instanceof Return) {
            context = (Return) c;

        } else if(c instanceof ActivateReader) {
            context = (ActivateReader) c;
        }
    }

    @Override
    protected void setKsn(byte[] ksn, byte[] btFallback, byte[] btMagStripe) {

    }

    //------------------------------------------------------------------------
    // Execute command
    //------------------------------------

    private void executeCommand(Command command, DeviceResponseHandler collaborator) {
        // Maps a Command to the reader call that performs it; replies go to the handler passed in,
        // except for RetrieveKSN, which uses the field handler. Commands without a case send
        // nothing and so get no reply, leaving the stack waiting.
        switch(command) {
            case EMVStartTransaction:
                // The command timeout is set on the configuration manager right before sending:
                // 300 for the start and 10 for transaction data.
                mRP350xReader.getConfigurationManager().setCommandTimeout (300);
                mRP350xReader.getTransactionManager().sendCommand(getStartTransactionInputMap(), collaborator);
                break;
            case EMVFinalApplicationSelection:
                mRP350xReader.getTransactionManager().sendCommand(getFinalApplicationSelectionInputMap(null), collaborator);
                break;
            case EMVCompleteTransaction:
            {
                // Nothing is sent until sendOnlineResult has built completeData, so reaching this
                // earlier through the stack produces no reply.
                if(completeData != null) {
                    mRP350xReader.getTransactionManager().sendCommand(completeData, collaborator);
                }
                break;
            }
            case EMVTransactionStop:
                mRP350xReader.getTransactionManager().sendCommand(getTransactionStopInputMap(), collaborator);
                break;
            case EMVTransactionData:
                mRP350xReader.getConfigurationManager ().setCommandTimeout (10);
                mRP350xReader.getTransactionManager().sendCommand(getTransactionDataInputMap(), collaborator);
                break;

            case SubmitPublicKey:
                // Sends the key at the current index and advances it; the SubmitPublicKey reply
                // compares the new index with the list size to decide whether to send again.
                mRP350xReader.getConfigurationManager().submitPublicKey(publicKeyList.get(currPublicKeyIndex++), collaborator);
                break;

            case RetrieveKSN:
                mRP350xReader.getConfigurationManager ().retrieveKSN (mRP350xReaderResponseHandler);
                break;

            case ReadVersion:
                mRP350xReader.getConfigurationManager().readVersion(collaborator);
                break;

            case ClearAIDsList:
                mRP350xReader.getConfigurationManager().clearAIDSList(collaborator);
                break;

            case SubmitAIDsList:
                // Submits the whole aidsSet in one call; the reply pops SubmitAIDsList in
                // onResponse.
                mRP350xReader.getConfigurationManager().submitAIDList(aidsSet, collaborator);
                break;

            case ClearPublicKeys:
                mRP350xReader.getConfigurationManager().clearPublicKeys(collaborator);
                break;

            case RawCommand: {
                // RawCommand sends this fixed raw request; its reply is parsed in
                // addKsnAndTrackInTlv.
                final String emvGARValue = "FF84000000";
                mRP350xReader.getConfigurationManager().sendRawcommand(emvGARValue, collaborator);
                break;
            }
            case GenerateBeep:
                mRP350xReader.getConfigurationManager().generateBeep(collaborator);
                break;

            case ConfigureAmountDOLData:
                mRP350xReader.getConfigurationManager().setAmountDOL(amountDOLList, collaborator);
                break;

            case ConfigureOnlineDOLData:
                mRP350xReader.getConfigurationManager().setOnlineDOL(onlineDOLList,  collaborator);
                break;

            case ConfigureResponseDOLData:
                mRP350xReader.getConfigurationManager().setResponseDOL(responseDOLList, collaborator);
                break;

            case ConfigureUserInterfaceOptions:
                // User-interface options are also set through a fixed raw command.
                String uiOptionsValue = "FF81060000063A980000100100";
                mRP350xReader.getConfigurationManager().sendRawcommand(uiOptionsValue, collaborator);
                break;

            case WaitForMagneticCardSwipe:
                mRP350xReader.getTransactionManager().waitForMagneticCardSwipe(collaborator);
                break;
            default:
                break;
        }
    }

    /**
     * One-button error dialog; OK also dismisses the Return screen's progress dialog through
     * closeMainDialogText.
     */
    private void showErrorDialog(String msg) {
        final BasicDialog dialog = new BasicDialog(context);
        dialog.setMessage(msg);
        String errorOk = context.getString(R.string.ok);
        dialog.setButton(new Runnable() {
            @Override
            public void run() {
                closeMainDialogText();
                dialog.dismiss();
            }
        });
        dialog.setButtonText(errorOk);
        dialog.show();
    }

    /**
     * Dismisses Return's progress dialog on the UI thread, ignoring any exception; other screens
     * are left as they are.
     */
    private void closeMainDialogText(){
        if(context instanceof Return) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((Return) context).pd.dismiss();

                    } catch (Exception e) {
                    }
                }
            });
        }
    }

}
