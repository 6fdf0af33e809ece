/*
 * Runs the Reader payment screen and the GetReader registration screen under Robolectric against
 * an in-process ScriptedServer, with the reader chosen through Config.readerType, and checks what
 * reaches the server's Parser request or the intent of the next screen. setUp points the app at
 * the server and sets the session, currency and counters directly instead of going through Login.
 * pay opens Reader with a fixed 150.50 purchase intent. tearDown resets the static Config fields
 * that single tests change, because static state outlives each test.
 */
package com.renmelio.acquiring.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.date.LocalTimeSession;
import com.renmelio.acquiring.network.response.objects.ContactlessLimit;
import com.renmelio.util.LimitsUtil;
import com.renmelio.interfaces.Controller;
import com.renmelio.interfaces.ControllerEmvRoam2;
import com.renmelio.interfaces.ControllerEmvRoam750;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pay by card (job 4) with an audio-jack reader of type 5: the reader stand-in reads the card the
 * test gives it in the file named by "stub.card".
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderRoamTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created fresh for each test and stopped in tearDown; request returns the last body received
     * for an operation, or null.
     */
    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putInt("OperDay", 3).putInt("TransNum", 8).commit();
        AcquiringApplication.app.initNetworkBlock();
        Config.isAlive = true;
        // Type 5 is the default; the type-8 tests switch to Controller.TYPE_8 through
        // useType8Reader.
        Config.readerType = Controller.TYPE_5;
        Config.currency.setCode("643");
        Config.currency.setExponent(2);
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        // The session ends ten minutes (600000 ms) after setUp.
        Login.sess_end = System.currentTimeMillis() + 600000L;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ((AudioManager) AcquiringApplication.app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("stub.card");
        // Clears what anOfflineApprovalIsReportedAsY1 sets, so later tests run with offline
        // operations off and no readers configured.
        Config.processes.offlineOperation = 0;
        Config.readers = null;
        Config.readerNumber = null;
    }

    private static Reader pay() {
        // The Reader screen is opened directly with a purchase of 150 rubles 50 kopecks, skipping
        // the operations and amount screens.
        Intent intent = new Intent(AcquiringApplication.app, Reader.class);
        intent.putExtra(Reader.PARAMETER_TYPE, Reader.TYPE_BUY);
        intent.putExtra(Reader.PARAMETER_SUMM_RUB, "150");
        intent.putExtra(Reader.PARAMETER_SUMM_COP, "50");
        return Robolectric.buildActivity(Reader.class, intent).setup().get();
    }

    /** More lines of the card file, e.g. "tag.9F33=E0B0C8", can be given. */
    private void presentCard(String... lines) throws Exception {
        // The fixed file name means presentCard can be called only once per test; the extra lines
        // follow the defaults in the same file.
        File card = folder.newFile("card.properties");
        FileWriter writer = new FileWriter(card);
        writer.write("pan=4000123412341234\nexpiry=2812\nholder=IVANOV/IVAN\nentry=chip\npin=false\n"
                + "aid=A0000000031010\nlabel=VISA\nksn=FFFF9876543210E00001\n");
        for (String line : lines) {
            writer.write(line + "\n");
        }
        writer.close();
        System.setProperty("stub.card", card.getPath());
    }

    @Test
    public void chipCardIsReadAndItsDataGoesToTheParser() throws Exception {
        presentCard();

        pay();
        ScriptedServer.idleUntil(() -> server.request("Parser") != null);

        String parser = server.request("Parser");
        assertTrue(String.valueOf(parser), parser != null && parser.contains("4000123412341234"));
        assertTrue(parser, parser.contains("FFFF9876543210E00001"));
        // The type-5 reader is driven through ControllerEmvRoam2 as its prototype.
        assertTrue(Config.controller.controllerPrototype instanceof ControllerEmvRoam2);
    }

    /**
     * The reader reports terminal capabilities of its own (9F33 from the card file); the TLV carries
     * those the app set for the transaction, E0F8C8 with no reader configured.
     */
    @Test
    public void theTerminalCapabilitiesSentToTheParserAreTheAppsOwn() throws Exception {
        presentCard("tag.9F33=E0B0C8");

        pay();
        ScriptedServer.idleUntil(() -> server.request("Parser") != null);

        assertTrue(server.request("Parser"), server.request("Parser").contains("9F3303E0F8C8"));
    }

    /** Type 8 finds the reader on the audio jack through its own device search and driver. */
    @Test
    public void type8ReaderReadsTheCardThroughItsOwnDriver() throws Exception {
        presentCard();
        useType8Reader();

        pay();
        ScriptedServer.idleUntil(() -> server.request("Parser") != null);

        assertTrue(String.valueOf(server.request("Parser")), server.request("Parser").contains("4000123412341234"));
        assertTrue(Config.controller.controllerPrototype instanceof ControllerEmvRoam750);

        // The device search's 60-second check finds the reader discovered: no initialisation error.
        Thread.sleep(61000L);
        // Runs what the main looper has queued by then before the shown dialogs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNoInitErrorShown();
    }

    /** The type-8 reader, with the model and the session times its driver reads. */
    private static void useType8Reader() {
        // A fresh Model replaces the shared one, and the server and local session times are set
        // for the type-8 driver to read.
        Config.readerType = Controller.TYPE_8;
        AcquiringApplication.model = new Model();
        Config.serverTimeSession = "17.12.2026 10:00:00";
        Config.localTimeSession = new LocalTimeSession(AcquiringApplication.app);
    }

    private static void assertNoInitErrorShown() {
        // Every dialog shown during the test is checked, not just the latest; a dialog without
        // lblMessage passes.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) shown.findViewById(R.id.lblMessage);
            assertTrue("the initialisation error is shown", message == null || !message.getText().toString().equals(shown.getContext().getString(R.string.init_error)));
        }
    }

    /**
     * Type 8 with offline operations on and the amount within the reader's floor limit: a card
     * neither the card (CID) nor the TVR declines is approved offline, host code Y1.
     */
    @Test
    public void anOfflineApprovalIsReportedAsY1() throws Exception {
        presentCard();
        useType8Reader();
        // Offline operations are switched on and a single reader R-1 with a contactless floor
        // limit for 643 is configured; saveLimits stores those limits for the app to read.
        Config.processes.offlineOperation = 1;
        Config.currency.setCode("0643");
        Config.readerNumber = "R-1";
        Config.readers = new ArrayList<com.renmelio.acquiring.network.response.objects.Reader>();
        Config.readers.add(new com.renmelio.acquiring.network.response.objects.Reader().readerName("R-1").contactlessLimits(
                Collections.singletonList(new ContactlessLimit().currencyCode("643").contactlessFloorLimit("00010000"))));
        new LimitsUtil().saveLimits(Config.readers, AcquiringApplication.app);
        // The Parser reply carries result code 00 with the PAN and expiry only.
        server.reply("Parser", "<Parser MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode><ResultStr>OK</ResultStr>"
                + "<PAN>4000123412341234</PAN><ExpDate>12/28</ExpDate></Parser>");

        final Reader screen = pay();
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        ScriptedServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // The result of the card payment reaches Mannual as a serialized map in the intent the
        // Reader starts.
        HashMap<String, String> map = (HashMap<String, String>) shadowOf(screen).getNextStartedActivity()
                .getSerializableExtra(Mannual.PARAMETER_MAP);
        assertEquals("00", map.get("ResultCode"));
        assertEquals("Y1", map.get("HostResultCode"));
    }

    /** Register the terminal (job 2): the reader's KSN goes to the login screen in the register workflow. */
    @Test
    public void registrationTakesTheKsnOfTheDetectedReader() throws Exception {
        presentCard();
        final GetReader screen = Robolectric.buildActivity(GetReader.class).setup().get();

        // Detecting a type-6 reader named R-1 reads the card file's KSN and then starts the login
        // screen.
        screen.detectReader(Controller.TYPE_6, "R-1");
        ScriptedServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals("register", login.getStringExtra("com.renmelio.acquiring.activity.MasterForm.workflow"));
        assertEquals("FFFF9876543210E00001", login.getStringExtra("com.renmelio.acquiring.activity.MasterForm.ksn"));
    }

    /** Registration left while the screen waits for a reader that never answers: the end of the wait shows no error. */
    @Test
    public void registrationLeftWhileWaitingForTheReaderShowsNoErrorWhenTheWaitEnds() throws Exception {
        // The 3-minute wait runs on threads of the test's own, so the test can end it at once.
        final List<Thread> waits = new CopyOnWriteArrayList<Thread>();
        // Each AsyncTask runs on a new thread that the test records, so the test can interrupt it
        // instead of waiting out its wait.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread wait = new Thread(task);
            waits.add(wait);
            wait.start();
        });
        ActivityController<GetReader> screen = Robolectric.buildActivity(GetReader.class).setup();

        screen.get().detectReader(Controller.TYPE_6, "R-1");
        ScriptedServer.idleUntil(() -> !waits.isEmpty());
        // The screen is destroyed while the wait is still running; each wait thread is then
        // interrupted and given up to 5 seconds to end.
        screen.pause().stop().destroy();
        for (Thread wait : waits) {
            wait.interrupt();
            wait.join(5000L);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one wait was started, and it has ended.
        assertEquals(1, waits.size());
        assertTrue(!waits.get(0).isAlive());
        assertNoInitErrorShown();
    }

    @Test
    public void withoutACardTheReaderTimesOutAndIsStartedAgain() throws Exception {
        // No card file is set, so the reader never reads a card.
        pay();
        shadowOf(Looper.getMainLooper()).idle();
        Controller first = Config.controller;

        // Advances the paused main looper's clock by 301 seconds, running everything due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));

        // A new controller must have replaced the first one, and nothing is sent to the Parser.
        assertNotSame(first, Config.controller);
        assertNull(server.request("Parser"));
    }
}
