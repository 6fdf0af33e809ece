/*
 * Walks a login through to a finished firmware install against a scripted server. setUp points the
 * server preference at that server, installs a fresh Model, marks the app alive, and gives Config
 * a new firmware handler. The single test scripts the login and firmware replies, then logs in by
 * submitting the password field. It moves from the main menu into the wizard and presses its Next
 * button through download, reader choice and install. The wizard's status text is polled at each
 * stage. At the end the test checks that no reader is left in the update list.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.media.AudioManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.firmware.ListOfReaders;
import com.renmelio.acquiring.firmware.ManagerFwHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Update reader firmware (job 19): a login whose reply lists a mandatory firmware for the terminal's
 * RP750 reader (type 8) opens the firmware wizard from the main menu, which downloads the file in blocks,
 * then installs it on the reader picked from the list; the updated reader then drops out of that list.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).commit();
        AcquiringApplication.app.initNetworkBlock();
        // A fresh Model keeps state from other tests out of this login.
        AcquiringApplication.model = new Model();
        Config.isAlive = true;
        Config.managerFwHandler = new ManagerFwHandler(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mandatoryFirmwareListedAtLoginIsDownloadedAndInstalledOnTheChosenReader() throws Exception {
        // The 100 zero bytes match the sz="100" declared for rp750.bin, and the MaxSize the
        // request must carry.
        byte[] image = new byte[100];
        // The shared login reply is reused with its date rewritten in dotted form. A Readers block
        // and a Firmwares block with a single mandatory file are inserted before its closing tag.
        server.reply("OpenSession2", LoginTest.OPEN_SESSION_REPLY.replace("17-12-2026", "17.12.2026")
                .replace("</OpenSession2>",
                "<Readers><Reader rnm=\"5555\" rtp=\"8\" rnum=\"5555\" info=\"RP750\"/></Readers>"
                        + "<Firmwares><Firmware tp=\"8\" id=\"1\" nm=\"RP750 update\" mandatory=\"1\" dt=\"2026.01.01 00:00:00\">"
                        + "<file indx=\"1\" nm=\"rp750.bin\" sz=\"100\"/></Firmware></Firmwares></OpenSession2>"));
        // The whole image is returned Base64-encoded in one Data element, so one block covers the
        // full file.
        server.reply("GetFirmware", "<GetFirmware MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout><Data>"
                + Base64.getEncoder().encodeToString(image) + "</Data></GetFirmware>");

        LoginExtended login = Robolectric.buildActivity(LoginExtended.class).setup().get();
        ((EditText) login.findViewById(R.id.edtLogin)).setText("cashier");
        EditText password = (EditText) login.findViewById(R.id.edtPassword);
        password.setText("secret");
        // Sending IME_ACTION_DONE from the password field submits the login without a button tap.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The login screen finishing is taken as the sign that the OpenSession2 reply has been
        // handled.
        ScriptedServer.idleUntil(() -> login.isFinishing());
        Mainmenu menu = ReversalTest.next(login, Mainmenu.class);
        FirmWareActivity wizard = ReversalTest.next(menu, FirmWareActivity.class);
        TextView info = (TextView) wizard.findViewById(R.id.textUpdate);
        // text_update_1 is the status text the wizard shows once the download is done; the poll
        // below waits for it.
        String downloaded = wizard.getString(R.string.text_update_1);

        ScriptedServer.tap(wizard.findViewById(R.id.nextUpdate));
        ScriptedServer.idleUntil(() -> downloaded.equals(info.getText().toString()));

        String request = server.request("GetFirmware");
        // The request itself is the failure message, so a missing or wrong block request shows
        // what was sent. Position 1 with MaxSize 100 asks for the whole file from its first block.
        assertTrue(String.valueOf(request), request != null && request.contains("<FileName>rp750.bin</FileName>")
                && request.contains("<Position>1</Position>") && request.contains("<MaxSize>100</MaxSize>"));
        assertEquals(downloaded, info.getText().toString());

        ((AudioManager) AcquiringApplication.app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // Two further Next taps follow before the reader list opens.
        ScriptedServer.tap(wizard.findViewById(R.id.nextUpdate));
        ScriptedServer.tap(wizard.findViewById(R.id.nextUpdate));
        SelectReaderFw list = ReversalTest.next(wizard, SelectReaderFw.class);
        // Item 0 is the RP750 reader listed at login, the only reader given.
        ReversalTest.pick((ListView) list.findViewById(R.id.lstReaderFw), 0);
        ScriptedServer.tap(list.findViewById(R.id.nextUpdate));
        // Robolectric does not deliver one activity's result to another by itself, so the list's
        // result code and intent are passed back to the wizard here.
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // text_update_2 must show before Next is tapped again to start the install; text_update_6
        // is then awaited as the final state.
        ScriptedServer.idleUntil(() -> wizard.getString(R.string.text_update_2).equals(info.getText().toString()));
        ScriptedServer.tap(wizard.findViewById(R.id.nextUpdate));
        ScriptedServer.idleUntil(() -> wizard.getString(R.string.text_update_6).equals(info.getText().toString()));

        assertEquals(wizard.getString(R.string.text_update_6), info.getText().toString());
        // A null list from getListReaders means no reader in Config.readers still needs this
        // firmware.
        assertNull(new ListOfReaders().getListReaders(Config.readers));
    }
}
