/*
 * Runs a payment of 150.50 through the reader screen with several reader types, each fed a card,
 * or just a key serial number, through a temporary file named by the stub.card system property.
 * setUp points the app at a ScriptedServer that answers the card check, fills the static session
 * and currency state and bonds one device. open sets the reader type and keeps the activity
 * controller in a field, and pay then either picks the bonded device or, for the audio-jack type,
 * broadcasts a headset plug with a microphone. Most tests run a no-card pass whose timeout is
 * reached by advancing the main looper clock, then a second pass on a new screen with a card.
 */
package com.renmelio.acquiring.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.sync.mode.sign.ManagerTimer;
import com.renmelio.acquiring.data.Model;
import com.renmelio.interfaces.Controller;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4 with the WisePad (7), QPOS (9), audio-jack (2) and type 4 readers: the reader is given the
 * run's card through the stand-ins' card file, and a run with no card ends as the driver ends on
 * the reader's timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTypesPaymentTest {

    /**
     * Card check reply that accepts the card and returns its number, expiry and holder name.
     */
    private static final String PARSER_REPLY = "<Parser MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
            + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout>"
            + "<PAN>4000123412341234</PAN><ExpDate>12/28</ExpDate><CardHolderName>JOHN DOE</CardHolderName>"
            + "</Parser>";

    /** Config.readerType of the audio-jack reader (Controller.initById builds Controller2nd for it). */
    private static final int AUDIO_JACK = 2;

    /**
     * Holds the card file of the test; a test that writes two files gets two distinct names from
     * newFile.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ScriptedServer server;
    /**
     * Controller of the most recently opened screen, so a test can pause, stop and destroy it
     * before opening another.
     */
    private ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        server.reply("Parser", PARSER_REPLY);
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).commit();
        AcquiringApplication.app.initNetworkBlock();
        Config.isAlive = true;
        AcquiringApplication.model = new Model();
        // Currency with exponent 2, so the amount extras 150 and 50 give 150.50.
        Config.currency.setCode("978");
        Config.currency.setExponent(2);
        Config.currency.setName("EUR");
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        // The session ends 600000 ms, ten minutes, after setup.
        Login.sess_end = System.currentTimeMillis() + 600000L;

        // Only BLUETOOTH_CONNECT is granted here, and the adapter is enabled before the one device
        // is bonded.
        shadowOf(AcquiringApplication.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Reader");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.card");
        server.stop();
    }

    private void presentCard(String entry) throws Exception {
        // Card fields in key=value lines; readerFile appends the key serial number line.
        readerFile("pan=4000123412341234\nexpiry=2812\nholder=DOE/JOHN\nentry=" + entry
                + "\naid=A0000000031010\nlabel=VISA\n");
    }

    /** The reader is set up (its key serial number) but no card is presented. */
    private void presentNoCard() throws Exception {
        // An empty card string leaves only the ksn line in the file, so the reader is configured
        // but has no card to give.
        readerFile("");
    }

    private void readerFile(String card) throws Exception {
        File file = folder.newFile();
        FileWriter writer = new FileWriter(file);
        // Every file ends with the same key serial number, which the audio-jack and type 4 tests
        // look for in the server requests.
        writer.write(card + "ksn=FFFF9876543210E00001\n");
        writer.close();
        // The property holds the newest file's path, so writing a second file in the same test
        // replaces the card for the next screen.
        System.setProperty("stub.card", file.getPath());
    }

    /** Opens the reader screen as SelectReader does for a payment of 150.50. */
    private Reader open(int readerType) throws Exception {
        // The reader type has to be set before the screen is built, so the screen picks the
        // matching driver.
        Config.readerType = readerType;
        Config.readerNumber = "1";
        Intent intent = new Intent(AcquiringApplication.app, Reader.class);
        intent.putExtra(Reader.PARAMETER_TYPE, Reader.TYPE_BUY);
        intent.putExtra(Reader.PARAMETER_SUMM_RUB, "150");
        intent.putExtra(Reader.PARAMETER_SUMM_COP, "50");
        screen = Robolectric.buildActivity(Reader.class, intent).setup();
        Reader reader = (Reader) screen.get();
        // Runs the screen's posted start-up work before returning it.
        idle();
        return reader;
    }

    /** Opens the reader screen for a payment of 150.50 and picks the bonded reader. */
    private Reader pay(int readerType) throws Exception {
        Reader reader = open(readerType);
        // The audio-jack reader is detected from a headset plug broadcast with state 1 and
        // microphone 1; the other types need the bonded device picked from the chooser.
        if (readerType == AUDIO_JACK) {
            reader.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        } else {
            ScriptedServer.pickFirstDevice();
        }
        idle();
        return reader;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPaymentScreenWithCard(final Reader reader) throws Exception {
        ScriptedServer.idleUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(Mannual.class.getName(), next.getComponent().getClassName());
        // The payment screen's map extra must hold the card number, ending in 1234 as the card's
        // last four digits, and a non-null Data entry.
        HashMap<String, String> map = (HashMap<String, String>) next.getSerializableExtra(Mannual.PARAMETER_MAP);
        assertTrue(map.get("CardNumber"), map.get("CardNumber").endsWith("1234"));
        assertNotNull(map.get("Data"));
    }

    /** With no card the reader times out; these drivers leave the screen waiting for a card. */
    private static void assertStillWaitingAfterTimeout(Reader reader) {
        // Advances the looper clock by 31 seconds so the reader's timeout fires without real
        // waiting; afterwards no activity may have started, the status must still ask for a card
        // and the screen must not be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(shadowOf(reader).peekNextStartedActivity());
        assertEquals(reader.getString(R.string.swipe_card_or_put_emv), reader.status.getText().toString());
        assertTrue(!reader.isFinishing());
    }

    @Test
    public void wisePadSwipeReachesThePaymentScreenAndNoCardKeepsWaiting() throws Exception {
        presentNoCard();
        // Two screens in one test: the first opens with no card and must keep waiting, the second
        // with a swiped card.
        assertStillWaitingAfterTimeout(pay(Controller.TYPE_7));

        presentCard("swipe");
        assertPaymentScreenWithCard(pay(Controller.TYPE_7));
    }

    @Test
    public void qposSwipeReachesThePaymentScreenAndNoCardKeepsWaiting() throws Exception {
        presentNoCard();
        assertStillWaitingAfterTimeout(pay(Controller.TYPE_9));

        presentCard("swipe");
        assertPaymentScreenWithCard(pay(Controller.TYPE_9));
    }

    @Test
    public void qposChipIsAuthorisedOnlineAndGoesOnToThePaymentScreen() throws Exception {
        // The Payment reply approves with an auth code, so the chip flow can go on to the payment
        // screen after the online authorisation.
        server.reply("Payment", "<Payment MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>Approved</ResultStr><SessionTimeout>900</SessionTimeout><AuthCode>123456</AuthCode>"
                + "<TLV>FF</TLV></Payment>");
        // A fresh ManagerTimer is set for this chip run.
        Config.managerTimer = new ManagerTimer();
        presentCard("chip");
        Reader reader = pay(Controller.TYPE_9);
        // Waits for the dialog with the Pay button and clicks it before checking for the payment
        // screen.
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        assertPaymentScreenWithCard(reader);
    }

    /** Headphones without a microphone, plugged in while the audio-jack reader is awaited, are not taken for it. */
    @Test
    public void headphonesWithoutMicrophoneAreNotTakenForTheAudioJackReader() throws Exception {
        presentCard("swipe");
        // Opens the audio-jack screen without the plug broadcast that pay would send.
        Reader reader = open(AUDIO_JACK);
        AudioManager audio = (AudioManager) reader.getSystemService(Context.AUDIO_SERVICE);
        // Music volume is set to 1 first, so any change the app makes on taking the plug for a
        // reader would show up below.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        // State 1 with microphone 0 is a plugged-in headset without a microphone; 20 seconds of
        // looper time pass afterwards.
        reader.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(reader.getString(R.string.insert_reader), reader.status.getText().toString());
        // The volume, the "insert reader" status and the missing Parser request all show the plug
        // was ignored.
        assertNull(server.request("Parser"));
    }

    @Test
    public void typeFourChipShowsTheExpiryDateNotTheEffectiveDate() throws Exception {
        // The card carries tag 5F25 with 230101 next to the expiry 2812.
        readerFile("pan=4000123412341234\nexpiry=2812\nholder=DOE/JOHN\nentry=chip"
                + "\naid=A0000000031010\nlabel=VISA\ntag.5F25=230101\n");
        pay(Controller.TYPE_4);
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);

        // The expiry 2812 must be shown as "12/28", month first, and not a value taken from tag
        // 5F25.
        assertEquals("12/28", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblExpDate)).getText().toString());
    }

    @Test
    public void audioJackSwipeIsCheckedByTheServerAndNoCardShowsTheTimeout() throws Exception {
        presentNoCard();
        final Reader waiting = pay(AUDIO_JACK);
        // Keeps every status text in the order it was set, so texts that are replaced before the
        // checks run can still be found.
        final List<String> shown = new CopyOnWriteArrayList<String>();
        waiting.status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // First waits for the "swipe again" text, then advances 16 seconds of looper time and
        // waits for the literal timeout text.
        ScriptedServer.idleUntil(() -> shown.contains(waiting.getString(R.string.swipe_card_again)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        ScriptedServer.idleUntil(() -> shown.contains("Таймаут"));
        assertTrue(shown.toString(), shown.contains("Таймаут"));
        // With no card, no card check may reach the server.
        assertNull(server.request("Parser"));
        // The first screen is taken down before pay opens a second one, which also replaces the
        // screen field.
        screen.pause().stop().destroy();

        presentCard("swipe");
        assertPaymentScreenWithCard(pay(AUDIO_JACK));
        // The swiped card's check must carry the key serial number from the card file.
        assertTrue(server.request("Parser").contains("FFFF9876543210E00001"));
    }

    @Test
    public void typeFourChipPaysOnlineAfterTheCheckAndNoCardClosesTheScreen() throws Exception {
        presentNoCard();
        Reader waiting = pay(Controller.TYPE_4);
        // After 31 seconds of looper time the type 4 reader shows an error dialog reading
        // "Timeout", and pressing OK must finish the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Timeout", ((TextView) error.findViewById(R.id.lblMessage)).getText().toString());
        ScriptedServer.tap(error.findViewById(R.id.btnOk));
        assertTrue(waiting.isFinishing());

        presentCard("chip");
        // The second screen gets the chip card written just above.
        pay(Controller.TYPE_4);
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        ScriptedServer.idleUntil(() -> server.request("Payment") != null);

        String payment = server.request("Payment");
        // The online payment request must carry the key serial number and the card digits 1234.
        assertTrue(payment, payment.contains("FFFF9876543210E00001"));
        assertTrue(payment, payment.contains("1234"));
    }
}
