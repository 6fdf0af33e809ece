/*
 * Each test scripts server replies, drives the real screens through Robolectric with next, type
 * and ScriptedServer taps, then checks the requests the server recorded and the state the app
 * kept. setUp gives every test a fresh Model, a server URL, a card file named by the stub.card
 * property, a wired headset and one bonded Bluetooth device. register and loggedIn then put the
 * app before or after registration. Tests run in name order: the three first-start tests, ending
 * with the one that has no reader type, then payment, then adding a reader.
 */
package com.renmelio.acquiring.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.network.response.enums.ReaderType;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.gui.BasicDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register the terminal (job 2), pay by card through the screens (job 4) and add a reader (job 18),
 * with the Roam audio-jack reader (type 5) and the WisePad (7) reading the run's card file. The 3-minute reader
 * wait of the registration screen leaves the app's serial AsyncTask queue free, so the app starts again at once.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardReaderJobsTest {

    /**
     * Key serial number that the card file hands to the reader; the tests look for it in the
     * Register2, Parser and AddReader requests and in the Login intent.
     */
    private static final String KSN = "FFFF9876543210E00001";

    /**
     * Session block used in Register2 replies: currency code 978 with exponent 2, and access to
     * the Payment and AddReader processes, matching what loggedIn sets directly.
     */
    private static final String SESSION = "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr>"
            + "<Session>S-1</Session><SessionTimeout>900</SessionTimeout><OperDayNum>2</OperDayNum><TransNum>4</TransNum>"
            + "<PaymentAdvice>NEVER</PaymentAdvice><ServerTime>17-12-2026 10:00:00</ServerTime>"
            + "<Access count=\"2\"><Process nm=\"Payment\">1</Process><Process nm=\"AddReader\">1</Process></Access>"
            + "<Valuta code=\"978\" exp=\"2\" nm=\"EUR\" snm=\"ct\"/>";

    /**
     * Reader entries as a server lists them: rtp 5 for the Roam and 7 for the WisePad, the same
     * type codes that loggedIn maps its reader numbers to.
     */
    private static final String ROAM = "<Reader rnm=\"1111\" rtp=\"5\" rnum=\"1111\" info=\"Roam\" tpcl=\"MAGNETIC/CHIP\"/>";
    private static final String WISE_PAD = "<Reader rnm=\"3333\" rtp=\"7\" rnum=\"3333\" info=\"WisePad\" tpcl=\"MAGNETIC/CHIP\"/>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new server for each test, stopped in tearDown.
     */
    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        // Scripted for every test; the other replies are added per test.
        server.reply("GetDictionary", "<GetDictionary MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout><Local>MPOS</Local><Lang>eng</Lang>"
                + "<Translates timestamp=\"1\"></Translates></GetDictionary>");
        // Committed before initNetworkBlock is called and before any screen is built.
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).commit();
        AcquiringApplication.app.initNetworkBlock();
        // A fresh Model for each test, so state from an earlier test's flow is not reused.
        AcquiringApplication.model = new Model();
        Config.isAlive = true;

        File card = folder.newFile("card.properties");
        FileWriter writer = new FileWriter(card);
        // The card the reader sees: chip entry without PIN, expiry 2812 and the KSN above.
        writer.write("pan=4000123412341234\nexpiry=2812\nholder=IVANOV/IVAN\nentry=chip\npin=false\n"
                + "aid=A0000000031010\nlabel=VISA\nksn=" + KSN + "\n");
        // The writer is closed before the property is set, so the file is complete whenever it is
        // read.
        writer.close();
        System.setProperty("stub.card", card.getPath());
        ((AudioManager) AcquiringApplication.app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // Granted before any screen starts.
        shadowOf(AcquiringApplication.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT);
        // An enabled adapter with exactly one bonded device, named WisePad.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("WisePad");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @After
    public void tearDown() {
        // Cleared so that this run's temporary card file is not named in later tests.
        System.clearProperty("stub.card");
        server.stop();
    }

    /** The screen the given one opens next, once the app has moved on (delayed steps included). */
    private static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        // Up to 200 rounds of 100 ms main-looper time and 20 ms of real sleep, which is 20 s of
        // looper time, until the screen has started something. If nothing has started by then,
        // ReversalTest.next still makes the final call.
        for (int i = 0; i < 200 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20L);
        }
        return ReversalTest.next(from, expected);
    }

    /**
     * The cast fails at once if the id is not an EditText, and a missing id fails with a
     * NullPointerException.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Sets the session, cashier, currency, process and reader fields directly, in place of the
     * registration and login screens.
     */
    private static void loggedIn(String... readers) {
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        // The session ends ten minutes (600000 ms) after now.
        Login.sess_end = System.currentTimeMillis() + 600000L;
        Config.currency.setCode("978");
        // Exponent 2 means two minor-unit digits, so the 150 and 50 typed in the payment test
        // become 15050 in the request and 150.50 on the receipt.
        Config.currency.setExponent(2);
        Config.currency.setName("EUR");
        Config.processes.payment = 1;
        Config.processes.addReader = 1;
        Config.readers = new ArrayList<Reader>();
        for (String number : readers) {
            // Reader 1111 gets type code 5 and any other number code 7, so loggedIn("3333",
            // "1111") adds a type 7 reader and then a type 5 one.
            String type = number.equals("1111") ? "5" : "7";
            Config.readers.add(new Reader().readerName(number).readerNumber(number).info(number)
                    .readerType(ReaderType.getByCode(type)));
        }
    }

    /** The first start with activation code 1111 for a reader of the given type that is in the jack before the app starts. */
    private GetReader register(String readerType, String readers) throws Exception {
        // Replies for the three registration requests; readerType goes into GetReaderFirst's
        // ReaderType element, and readers go into Register2 after the session block.
        server.reply("Test", "<Test MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode><ResultStr>OK</ResultStr>"
                + "<Info>server</Info><SSLCerts></SSLCerts><SupportLangs><Lang txt=\"English\">eng</Lang></SupportLangs>"
                + "<DicLocalName>MPOS</DicLocalName></Test>");
        server.reply("GetReaderFirst", "<GetReaderFirst MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>OK</ResultStr><ReaderType>" + readerType + "</ReaderType><ReaderTypeStr>Roam</ReaderTypeStr>"
                + "<ReaderNumber>1111</ReaderNumber></GetReaderFirst>");
        server.reply("Register2", "<Register2 MsgType=\"Response\" MsgNum=\"{MsgNum}\">" + SESSION
                + "<Readers>" + readers + "</Readers><MerchantName>Shop</MerchantName></Register2>");

        // The reader is in the jack before the app starts: Android hands the plug event to each receiver as it registers.
        AcquiringApplication.app.sendStickyBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1)
                .putExtra("microphone", 1));
        // On a first start, the splash screen is expected to open the registration screen.
        SplashExtended splash = Robolectric.buildActivity(SplashExtended.class).setup().get();
        GetReader registration = next(splash, GetReader.class);
        type(registration, R.id.edtCode, "1111");
        type(registration, R.id.edtOtp, "1234");
        // Returns before the app has answered, so each caller decides which screen should follow.
        ScriptedServer.tap(registration.findViewById(R.id.btnNext));
        return registration;
    }

    @Test
    public void firstStartRegistersTheTerminalWithTheReadersKeySerialNumber() throws Exception {
        GetReader registration = register("5", ROAM);
        Login login = next(registration, Login.class);
        // After Login opens, five more seconds of looper time must pass with no further start
        // pending from the registration screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, shadowOf(registration).peekNextStartedActivity());
        type(login, R.id.edtLogin, "cashier");
        type(login, R.id.edtPassword, "secret");
        ScriptedServer.tap(login.findViewById(R.id.btnNext));
        next(login, Mainmenu.class);
        // A second start, from a fresh splash screen, is expected to reach Login directly.
        next(Robolectric.buildActivity(SplashExtended.class).setup().get(), Login.class);

        // The Register2 request must carry the reader's key serial number, the typed OTP, and the
        // reader number from GetReaderFirst.
        String register = server.request("Register2");
        assertTrue(register, register.contains("<ReaderKey>" + KSN + "</ReaderKey>"));
        assertTrue(register, register.contains("<OTP>1234</OTP>") && register.contains("<ReaderNumber>1111</ReaderNumber>"));
        assertEquals("yes", login.getSharedPreferences(Login.PREFS, 0).getString("initOTP", null));
        // The reader number and type as sent by GetReaderFirst in register.
        assertEquals("1111", Config.readerNumber);
        assertEquals(5, Config.readerType);
    }

    @Test
    public void firstStartWithoutAReaderTypeFromTheServerShowsAnErrorInsteadOfWaiting() throws Exception {
        // GetReaderFirst replies with an empty reader type.
        final GetReader registration = register("", ROAM);
        // Waits for the error dialog, then checks that the progress dialog pd is no longer
        // showing.
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);

        assertTrue(ShadowDialog.getLatestDialog() instanceof BasicDialog);
        assertTrue(!registration.pd.isShowing());
    }

    @Test
    public void firstStartWithATypeTwoReaderAlreadyInTheJackReadsItsKeyAndGoesOnToLogin() throws Exception {
        // A type 2 reader with magnetic entry only; Login is expected to receive the KSN in its
        // intent.
        Login login = next(register("2", "<Reader rnm=\"1111\" rtp=\"2\" rnum=\"1111\" info=\"Jack\" tpcl=\"MAGNETIC\"/>"), Login.class);
        assertEquals(KSN, login.getIntent().getStringExtra("com.renmelio.acquiring.activity.MasterForm.ksn"));
    }

    @Test
    public void paymentByCardGoesFromTheMainMenuThroughTheReaderAndSignatureToTheReceipt() throws Exception {
        // Two readers, so SelectReader shows a list; row 1, the second row, is picked below.
        loggedIn("3333", "1111");
        // The Parser reply has CVM SIGN, and the flow below is expected to reach the signature
        // screen.
        server.reply("Parser", "<Parser MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode><ResultStr>OK</ResultStr>"
                + "<SessionTimeout>900</SessionTimeout><PAN>4000123412341234</PAN><ExpDate>2812</ExpDate>"
                + "<CardHolderName>IVANOV/IVAN</CardHolderName><EMV>true</EMV><CVM>SIGN</CVM></Parser>");
        // Approval with auth code 123456, which is later read back from the receipt map.
        server.reply("Payment", "<Payment MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>Approved</ResultStr><SessionTimeout>900</SessionTimeout><AuthCode>123456</AuthCode>"
                + "<RRN>000000000042</RRN><HostResultCode>00</HostResultCode></Payment>");
        server.reply("Payment/Confirm", "<Payment MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout></Payment>");

        // Position 0 of the dashboard grid is clicked with no view passed.
        Mainmenu menu = Robolectric.buildActivity(Mainmenu.class).setup().get();
        ((GridView) menu.findViewById(R.id.dashboard_grid)).performItemClick(null, 0, 0);
        Type operations = next(menu, Type.class);
        ScriptedServer.tap(operations.findViewById(R.id.layType0));
        SumParam amount = next(operations, SumParam.class);
        type(amount, R.id.edtSummRub, "150");
        type(amount, R.id.edtSummCop, "50");
        ScriptedServer.tap(amount.findViewById(R.id.btnNext));
        SelectReader readers = next(amount, SelectReader.class);
        ListView list = (ListView) readers.findViewById(R.id.lstReader);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        com.renmelio.acquiring.activity.Reader reader = next(readers, com.renmelio.acquiring.activity.Reader.class);
        // The pay dialog is found by its btnPay view rather than by its type.
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        // Reader is expected to open Mannual first, and Mannual then opens Sign.
        Sign sign = next(next(reader, Mannual.class), Sign.class);
        View pad = ((ViewGroup) sign.findViewById(R.id.laySignPad)).getChildAt(0);
        // A touch down at (10,10) and then up at (90,20) on the pad view, which is the first child
        // of laySignPad.
        ScriptedServer.touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        ScriptedServer.touch(pad, MotionEvent.ACTION_UP, 90, 20);
        ScriptedServer.tap(sign.findViewById(R.id.btnSign));
        Result receipt = next(sign, Result.class);

        // The card read must pass the KSN to Parser, and Payment must carry 150.50 as 15050.
        assertTrue(server.request("Parser").contains(KSN));
        String payment = server.request("Payment");
        assertTrue(payment, payment.contains("<TransAmount>15050</TransAmount>"));
        // The last recorded request must be the confirmation; the assertion message shows the
        // whole request list on failure.
        assertTrue(String.valueOf(server.requests), server.requests.get(server.requests.size() - 1).contains("Confirm"));
        // Unchecked cast of the receipt's extra; a different map type would fail here with
        // ClassCastException.
        HashMap<String, String> shown = (HashMap<String, String>) receipt.getIntent().getSerializableExtra(
                "com.renmelio.acquiring.activity.Result.map");
        assertEquals("123456", shown.get("AuthCode"));
        assertEquals("150.50", shown.get("summ"));
        ScriptedServer.tap(receipt.findViewById(R.id.btnReturn));
        // Returning from the receipt is expected to set result code 103.
        assertEquals(103, shadowOf(receipt).getResultCode());
    }

    @Test
    public void readerIsAddedWithItsCodeAndKeySerialNumber() throws Exception {
        // Starts with one reader, 1111, so the list must grow to two.
        loggedIn("1111");
        server.reply("GetReader", "<GetReader MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout><ReaderType>7</ReaderType>"
                + "<ReaderTypeStr>WisePad</ReaderTypeStr></GetReader>");
        // AddReader answers with the full reader list, Roam and WisePad.
        server.reply("AddReader", "<AddReader MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout><Readers>" + ROAM + WISE_PAD
                + "</Readers></AddReader>");

        Type operations = Robolectric.buildActivity(Type.class).setup().get();
        // layType4 opens the reader registration screen from the operations screen.
        ScriptedServer.tap(operations.findViewById(R.id.layType4));
        RegisterReader registration = next(operations, RegisterReader.class);
        type(registration, R.id.edtCode, "3333");
        type(registration, R.id.edtOtp, "1234");
        ScriptedServer.tap(registration.findViewById(R.id.btnNext));
        // Picks a Bluetooth device; setUp bonded only one.
        ScriptedServer.pickFirstDevice();
        SelectReader readers = next(registration, SelectReader.class);

        // The GetReader request carries the typed code 3333 as ReaderNumber, and AddReader carries
        // the KSN and the OTP.
        assertTrue(server.request("GetReader").contains("<ReaderNumber>3333</ReaderNumber>"));
        String add = server.request("AddReader");
        assertTrue(add, add.contains(KSN) && add.contains("<OTP>1234</OTP>"));
        ListView list = (ListView) readers.findViewById(R.id.lstReader);
        // Both the list and Config.readers hold the two readers from the AddReader reply.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, Config.readers.size());
        ScriptedServer.tap(readers.findViewById(R.id.btnNext));
        // Going on from the list is expected to set result code 104.
        assertEquals(104, shadowOf(readers).getResultCode());
    }
}
