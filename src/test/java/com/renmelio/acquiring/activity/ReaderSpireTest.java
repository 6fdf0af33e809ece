package com.renmelio.acquiring.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Model;
import com.renmelio.gui.BluetoothDeviceChooseDialog;
import com.renmelio.interfaces.Controller;
import com.renmelio.interfaces.spire.ManagerStateConfiguration;
import com.renmelio.interfaces.spire.RawContentLoader;
import com.renmelio.util.SerialReaderSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import stub.spire.SpireReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments with the Bluetooth reader of type 11 (the reader stand-in on the paired device's socket,
 * given the run's card through the stand-ins' card file): the reader screen connects, asks the
 * server for the reader keys, uploads changed reader configuration, reads the card, and the host
 * result goes back to the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSpireTest {

    private static final String[] BUNDLED_CONFIGURATION = {"master.cfg", "currency.cfg", "securitymode.cfg",
            "terminal.cfg", "contactless.cfg", "boot.cfg"};

    /**
     * Gives each test a fresh directory for its card file, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ScriptedServer server;
    private SpireReader reader;

    @Before
    public void setUp() throws Exception {
        // Each reply is registered by message name, and the requests the server receives are kept
        // for the assertions; a later reply call for the same name, as in the swiped test,
        // registers a reply with extra fields.
        server = new ScriptedServer();
        server.reply("GetReaderKeys", "<GetReaderKeys MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr></GetReaderKeys>");
        server.reply("Parser", "<Parser MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout>"
                + "<PAN>4000123412341234</PAN><ExpDate>12/28</ExpDate><CardHolderName>JOHN DOE</CardHolderName>"
                + "</Parser>");
        server.reply("Payment", "<Payment MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr></Payment>");
        // The scripted server's URL is committed under the "server" key before initNetworkBlock
        // runs.
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).commit();
        AcquiringApplication.app.initNetworkBlock();
        // A fresh Model and the static fields below reset state that a previous test may have
        // changed.
        AcquiringApplication.model = new Model();
        Config.isAlive = true;
        // Currency 0978 with exponent 2, so an amount of 150 and 50 is shown as 150.50.
        Config.currency.setCode("0978");
        Config.currency.setExponent(2);
        Config.currency.setName("EUR");
        Config.countryCode = "0643";
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        // The session ends 600000 ms, that is ten minutes, after the test starts.
        Login.sess_end = System.currentTimeMillis() + 600000L;
        // Reader type and number "1" match the single entry put into Config.readers below, which
        // has an empty public key list.
        Config.readerType = Controller.TYPE_11;
        Config.readerNumber = "1";
        Config.readers = new ArrayList<>(Collections.singletonList(
                new com.renmelio.acquiring.network.response.objects.Reader().readerName("1").readerNumber("1")
                        .publicKeys(new ArrayList<>())));

        // Without these permissions the Bluetooth calls on the shadow adapter would be refused.
        shadowOf(AcquiringApplication.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A single bonded device named "Spire SPm20" is the one pickFirstDevice selects, and the
        // same name is saved as the chosen serial reader.
        final BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Spire SPm20");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        SerialReaderSaver.saveReader("Spire SPm20", AcquiringApplication.app);
        reader = new SpireReader(appOutput -> {
            // Shadow device state is reset each time the lambda runs, before a new socket is
            // created.
            ShadowBluetoothDevice.reset();
            // 00001101-0000-1000-8000-00805f9b34fb is the Serial Port Profile UUID used for RFCOMM
            // serial links.
            ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")));
            socket.setOutputStream(appOutput);
            return socket.getInputStreamFeeder();
        });
        reader.start();
    }

    @After
    public void tearDown() {
        // Removes the card file path so the next test only sees a card it writes itself.
        System.clearProperty("stub.card");
        reader.stop();
        server.stop();
        // readerConnected is static, so it is cleared here to keep a connection from one test
        // leaking into the next.
        AcquiringApplication.readerConnected = false;
    }

    /** The reader already holds the bundled configuration, so the transaction starts at once. */
    private void configurationUploadedBefore() {
        // Starts the configuration manager for reader "1"; each isUpdate call below is given the
        // bundled file's bytes and name, so all six files are recorded as present on the reader.
        ManagerStateConfiguration.init(AcquiringApplication.app, "1");
        for (String name : BUNDLED_CONFIGURATION) {
            ManagerStateConfiguration.getInstance().isUpdate(
                    new RawContentLoader(AcquiringApplication.app, name).loadContent(), name);
        }
    }

    private void presentCard(String entry) throws Exception {
        File card = folder.newFile();
        FileWriter writer = new FileWriter(card);
        writer.write("pan=4000123412341234\nexpiry=2812\nholder=DOE/JOHN\nentry=" + entry
                + "\npin=true\npinBlock=04125A\naid=A0000000031010\nlabel=VISA\nksn=FFFF9876543210E00001\nserial=00000001\n");
        writer.close();
        // The property is global, so tearDown clears it.
        System.setProperty("stub.card", card.getPath());
    }

    /** Opens the reader screen as SelectReader does for a payment of 150.50. */
    private Reader open() throws Exception {
        // Extras 150 and 50 give a payment of 150.50; setup() takes the activity through create,
        // start and resume.
        Intent intent = new Intent(AcquiringApplication.app, Reader.class);
        intent.putExtra(Reader.PARAMETER_TYPE, Reader.TYPE_BUY);
        intent.putExtra(Reader.PARAMETER_SUMM_RUB, "150");
        intent.putExtra(Reader.PARAMETER_SUMM_COP, "50");
        return (Reader) Robolectric.buildActivity(Reader.class, intent).setup().get();
    }

    /** Opens the reader screen for a payment of 150.50 and picks the paired reader. */
    private Reader pay() throws Exception {
        Reader screen = open();
        // Runs the screen's posted work so the device chooser is showing before the first device
        // is picked.
        shadowOf(Looper.getMainLooper()).idle();
        ScriptedServer.pickFirstDevice();
        // Idles again so the connection started by the pick gets going.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The card check passed: the reader screen opens the payment screen. */
    private static Mannual paymentScreen(Reader screen) throws Exception {
        // Waits until the reader screen has started its next activity, then takes that intent off
        // the shadow's queue.
        ScriptedServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Mannual.class.getName(), next.getComponent().getClassName());
        // The payment screen is built from the exact intent the reader screen sent, so it gets the
        // same extras.
        return Robolectric.buildActivity(Mannual.class, next).setup().get();
    }

    /** The reader got the restart command and, once the app reconnected, the request to enter transaction mode. */
    private boolean transactionModeAfterRestart() {
        // Starts looking just after the first "141" payload and returns true at the first later
        // payload beginning with "12".
        List<String> received = reader.received();
        // When "141" was never received, indexOf gives -1, i starts at 0 and the i > 0 check ends
        // the loop at once, returning false.
        for (int i = received.indexOf("141") + 1; i > 0 && i < received.size(); i++) {
            if (received.get(i).startsWith("12")) {
                return true;
            }
        }
        return false;
    }

    private void awaitReader(final String payload) throws Exception {
        ScriptedServer.idleUntil(() -> reader.received().contains(payload));
        // Repeats the check so a wait that ended without the payload fails with both the reader's
        // and the server's logs in the message.
        assertTrue(payload + " not sent; reader got " + reader.received() + "; server got " + server.requests,
                reader.received().contains(payload));
    }

    @Test
    public void chipPaymentIsAuthorisedOnlineAndCompletedOnTheReader() throws Exception {
        // The configuration is recorded first, so pay goes straight to the card read instead of
        // uploading files.
        configurationUploadedBefore();
        presentCard("chip");
        Reader screen = pay();

        Mannual payment = paymentScreen(screen);
        // Pressing Pay on the payment screen sends the Payment request to the server.
        ScriptedServer.tap(payment.findViewById(R.id.btnPay));

        ScriptedServer.idleUntil(() -> server.request("Payment") != null);
        String request = server.request("Payment");
        // The Payment request must carry the card number from the card file in this form.
        assertTrue(request, request.contains("5A084000123412341234"));
        // After the approval the reader must get the "4710" payload.
        awaitReader("4710");
    }

    /** Back on the reader list once the device search has ended leaves the reader screen (result 105). */
    @Test
    public void backOnTheReaderListAfterTheSearchEndedLeavesTheReaderScreen() throws Exception {
        // Opens the screen without a card; the device chooser dialog appears once the search
        // starts.
        Reader screen = open();
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BluetoothDeviceChooseDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Ends the discovery by hand, then idles so the dialog handles the broadcast before Back
        // is pressed.
        AcquiringApplication.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDialog.getLatestDialog().onBackPressed();

        assertEquals(105, shadowOf(screen).getResultCode());
    }

    @Test
    public void swipedPaymentWithPinIsPaidAndApprovedOnTheReader() throws Exception {
        // This Parser reply adds a CVM of PIN to the default one.
        server.reply("Parser", "<Parser MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout>"
                + "<PAN>4000123412341234</PAN><ExpDate>12/28</ExpDate><CardHolderName>JOHN DOE</CardHolderName>"
                + "<CVM>PIN</CVM></Parser>");
        configurationUploadedBefore();
        presentCard("swipe");
        paymentScreen(pay());

        ScriptedServer.idleUntil(() -> server.request("Payment") != null);
        String request = server.request("Payment");
        // Track data built from the swiped card must be in the request, with the pin block
        // "04125A" from the card file checked next.
        assertTrue(request, request.contains("<TrackData>343030303132333431323334313233343D32383132</TrackData>"));
        assertTrue(request, request.contains("04125A"));
        // This test does not press Pay: the Payment request is expected as soon as the payment
        // screen is built, and the reader must then get "52100".
        awaitReader("52100");
    }

    @Test
    public void changedConfigurationIsUploadedThenTheReaderRestartsAndThePaymentStarts() throws Exception {
        // Only master.cfg is recorded, so the other five bundled files count as changed and must
        // be uploaded before the payment.
        ManagerStateConfiguration.init(AcquiringApplication.app, "1");
        ManagerStateConfiguration.getInstance().isUpdate(
                new RawContentLoader(AcquiringApplication.app, "master.cfg").loadContent(), "master.cfg");
        pay();

        // The deadline is 90000 ms, ninety seconds, of wall-clock time; each pass fails if it has
        // passed, runs pending main-looper work, then sleeps 100 ms.
        long end = System.currentTimeMillis() + 90000L;
        while (!transactionModeAfterRestart()) {
            assertTrue("reader got " + reader.received(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100L);
        }
        for (String name : new String[]{"currency.cfg", "securitymode.cfg", "terminal.cfg", "contactless.cfg", "boot.cfg"}) {
            assertArrayEquals(name, new RawContentLoader(AcquiringApplication.app, name).loadContent(),
                    reader.files().get("f:\\" + name));
        }
        // 6 bundled files less master.cfg gives 5, so no other file was written to the reader.
        assertEquals(5, reader.files().size());
    }
}
