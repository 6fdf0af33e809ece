/*
 * Holds application-wide state as public static fields with no methods: terminal and reader
 * settings, result codes and strings from the host and EMV steps, workflow and phone settings,
 * server endpoints, keystore inputs and shared manager objects. Any class can read or replace
 * these fields directly, so a value set during one operation stays visible to the next until it is
 * overwritten. Several flags are Strings holding "true" or "false", so they must be compared as
 * text. Five objects are constructed when the class initializes, and most other reference fields
 * stay null until they are assigned.
 */
package com.renmelio.acquiring.core;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.sync.mode.sign.ManagerTimer;
import com.renmelio.acquiring.data.FchCash;
import com.renmelio.acquiring.data.Processes;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.date.LocalTimeSession;
import com.renmelio.acquiring.firmware.ManagerFwHandler;
import com.renmelio.acquiring.network.response.objects.Currency;
import com.renmelio.acquiring.network.response.objects.PublicKey;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.acquiring.vitrina.ManagerVitrina;
import com.renmelio.acquiring.workflow.WorkFlowManager;
import com.renmelio.interfaces.Controller;
import com.roam.roamreaderunifiedapi.data.Device;

import java.security.KeyStore;
import java.util.ArrayList;

public class Config {
    public static int resultCode;
    public static int hostResultCode;

    /**
     * ConfigExtended redeclares these and several other fields. Static fields are hidden, not
     * overridden, so Config.saturationValue stays 15 even though ConfigExtended.saturationValue is
     * 0.
     */
    public static int hueValue = -40;
    public static int saturationValue = 15;

    public static boolean ContactLess = false;
    public static boolean stripeSuccess = false;
    public static boolean disableContactLess = false;

    public static boolean isDebug = false;
    public static String debugCode = "";

    public static String keyInjection = "true"; //дукпт иджектор enabled
    public static boolean saveRoamDevice = true;

    public static String summRubCopHex = "";
    public static String summSpace = "";

    /**
     * Kept as six hex digits, that is three bytes, rather than as a number.
     */
    public static String rp350TerminalCapabilities = "6028C8";

    public static boolean deviceBtNameEdited = false;

    public static boolean isDetailedInfo = false;

    public static boolean showSign = true;

    public static String reconsitationShowMoneyback = "true";

    public static String keyTpk;
    public static String keyKcv;

    public static int connectionTimeout = 30000;

    public static  boolean logo_png = true;

    /**
     * -1 matches neither CARD_TYPE_EMV (0) nor CARD_TYPE_MCR (1), so it marks a card type that has
     * not been set yet.
     */
    public static int cardType = -1;

    public static int readerType = -1;

    public static String mandatory_chip;

    public static  boolean emvChipFallback = false;

    public static boolean classicMenu = true;

    public static boolean isAlive = false;

    public static boolean publicKeyDefault = false;

    public static String auto_reversal = "false";

    public static boolean selectBank = false;

    public static boolean btIsStartedonAppStart = false;

    public static String registerWorkFlow = "";

    public static String paymentWorkFlow = "";

    public static String confirmWorkFlow = "";

    public static int lastSuccessOld;

    public static String registerOtp;

    /**
     * A four-digit string with a leading zero, so it must stay text. ConfigExtended supplies
     * "0112".
     */
    public static String countryCode = "0643";

    public static String requiredSendingPhone = "false";

    public static boolean permissionEmvChipFallback = true;

    public static String phonePrefix = "7";

    /**
     * Held as a String, so a numeric comparison needs parsing first. ConfigExtended uses an empty
     * prefix and "12".
     */
    public static String phoneLenght = "10";

    public static  String phoneSendEnabled = "false";

    /**
     * Eager initializers like this one run on first use of Config. An exception in any of these
     * constructors surfaces as ExceptionInInitializerError and leaves the class unusable.
     */
    public static WorkFlowManager workFlowManager = new WorkFlowManager();

    public static String smSumPreset;

    public static final int CARD_TYPE_EMV = 0;
    public static final int CARD_TYPE_MCR = 1;

    public static String response = "";
    public static String hostResultString;
    public static String emvResultString;

    public static boolean addPrinter = false;

    /**
     * A boxed Double that is null until set, so unboxing it before assignment throws
     * NullPointerException.
     */
    public static Double commission;

    public static Transaction transaction;

    public static ArrayList<PublicKey> publicKeys;

    public static ArrayList<Reader> readers;

    public static String serverTimeSession;

    public static boolean isPublish = false;

    public static LocalTimeSession localTimeSession;

    public static ManagerTimer managerTimer;

    public static String stackTrace;

    public static String readerNumber;

    public static boolean isLicenseMondatory = false;

    public static Device savedDevice;

    public static FchCash fchCash = new FchCash();

    public static boolean getStepParams = false;

    public static boolean cardNumberCheck = false;

    public static String tlsCert = "false";

    public static String font1 = "fonts/OpenSans-Regular.ttf";

    public static String fontHeader = "fonts/AA-BebasNeue.ttf";

    public static int type_operation;

    public static Processes processes = new Processes();

    public static Currency currency = new Currency();

    public static ManagerFwHandler managerFwHandler;

    public static Controller controller;

    public static int waitTime = 5000;

    public static String bankName = "Base";

    /**
     * Final String literals are compile-time constants. Their text is copied into every class that
     * reads them, so a change here needs those classes rebuilt.
     */
    public static final String URL_1 = "https://10.31.0.1:21498";

    public static final String URL_2 = "https://203.0.113.10:29990";

    public static final String URL_3 = "https://203.0.113.11:29999";

    public static final String URL_4 = "https://203.0.113.10:29993";

    public static final String bankDemoServer = "https://demo.acquiring.example:21003";

    /**
     * Both bank URLs start with the same value and are not final, so either can be reassigned at
     * runtime.
     */
    public static String bankUrl = "https://vs.acquiring.example:21003";

    public static String bankUrlAlt = "https://vs.acquiring.example:21003";

    public static String passFilep12 = "KEYSTORE_PASSWORD";

    // Encrypted client certificate files
    public static Integer[] fileP12EncArr = {
            R.raw.kcell1,
            R.raw.kcell2,
    };

    /**
     * Null until a keystore is loaded and assigned here.
     */
    public static KeyStore keystore;

    public static String versionMajor = "1.7-";

    public static final int SESSIONLENGTHBORDER = 60;

    public static boolean selectLanguage = true;

    public static final long CHECKINTERVAL = 3000;

    public static int maxReconnect = 6;

    public static boolean NEW_USER;

    public static boolean gZipEnabled = true;


    public static boolean disableFunctionContactLess = false;

    public static boolean funcPrinter = false;


    /**
     * Like resultCode and hostResultCode, this starts at 0, and nothing marks it as unset.
     */
    public static int emvResultCode;

    public static ManagerVitrina managerVitrina = new ManagerVitrina();
}
