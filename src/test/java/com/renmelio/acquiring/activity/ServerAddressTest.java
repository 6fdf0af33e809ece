/*
 * Checks where the processing server address comes from, driving the registration screen and the
 * login screen under Robolectric. Three routes are covered: the caption menu's address dialog,
 * markers wrapped around the registration code, and the login options menu. Each test starts from
 * a saved address on port 1 of loopback and reads the "server" preference back after every step.
 * ScriptedServer records the requests that arrive, so a test can also check that registration is
 * sent to the newly saved address.
 */
package com.renmelio.acquiring.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.ConfigExtended;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The processing server address: typed in the address dialog of a non-published build, or carried by
 * markers around the registration code. Only loopback addresses are ever reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {

    /**
     * Created fresh for each test and stopped in tearDown, so its recorded requests never carry
     * over between tests.
     */
    private ScriptedServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        // The same preferences file that Login.PREFS names; the assertions read its "server" key
        // to see which address was kept.
        prefs = AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE);
        // Committed before initNetworkBlock runs, so the network setup starts with this address
        // stored; every test expects this port-1 address as the one that gets replaced or kept.
        prefs.edit().putString("server", "https://127.0.0.1:1").commit();
        AcquiringApplication.app.initNetworkBlock();
        Config.isAlive = true;
        // A static flag that outlives the test, which is why tearDown sets it back to true.
        ConfigExtended.isPublish = false;
    }

    @After
    public void tearDown() {
        ConfigExtended.isPublish = true;
        server.stop();
    }

    @Test
    public void addressTypedThroughTheCaptionButtonIsSavedAndRegistrationGoesThere() throws Exception {
        GetReaderExtended screen = Robolectric.buildActivity(GetReaderExtended.class).setup().get();
        View menu = screen.findViewById(R.id.menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        // The caption menu's fourth item is the one that the following lines expect to open the
        // dialog holding edtIp.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        EditText address = (EditText) input.findViewById(R.id.edtIp);
        // The dialog opens prefilled with the stored address, which is the setUp value here.
        assertEquals("https://127.0.0.1:1", address.getText().toString());
        address.setText(server.url());
        ScriptedServer.tap(input.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(server.url(), prefs.getString("server", null));

        enterCode(screen, "R-1");
        // The registration request is not recorded at once, so the test waits until ScriptedServer
        // has seen GetReaderFirst before checking that it carries the code.
        ScriptedServer.idleUntil(() -> server.request("GetReaderFirst") != null);
        assertTrue(String.valueOf(server.requests), server.request("GetReaderFirst").contains("R-1"));
    }

    @Test
    public void markersAroundTheRegistrationCodeChooseTheServer() throws Exception {
        GetReaderExtended screen = Robolectric.buildActivity(GetReaderExtended.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the markers are still parsed and the address is still saved, but
        // no request reaches the server; the empty request list checked below confirms this.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // "##55##" leaves "55" as the code and selects the bankUrlAlt address; "*#66#*" leaves
        // "66" and selects Config.bankDemoServer.
        assertEquals("55", enterCode(screen, "##55##"));
        assertEquals(BaseAppUtils.getStringValue("bankUrlAlt"), prefs.getString("server", null));
        assertEquals("66", enterCode(screen, "*#66#*"));
        assertEquals(Config.bankDemoServer, prefs.getString("server", null));
        assertEquals("*77", enterCode(screen, "**127.0.0.1*8443**77**"));
        assertEquals("https://127.0.0.1:8443", prefs.getString("server", null));
        assertTrue(server.requests.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The port is whatever follows the last colon of the server URL; for a URL ending in
        // ":43210" that gives "43210".
        String port = server.url().substring(server.url().lastIndexOf(':') + 1);
        // The first field "http" sets the scheme, so the rebuilt address equals server.url() and
        // "R-7" is the code left behind.
        assertEquals("R-7", enterCode(screen, "**http*127.0.0.1*" + port + "*R-7**"));
        assertEquals(server.url(), prefs.getString("server", null));
        ScriptedServer.idleUntil(() -> server.request("GetReaderFirst") != null);
        assertTrue(String.valueOf(server.requests), server.request("GetReaderFirst").contains("R-7"));
    }

    @Test
    public void loginScreenOptionsMenuSavesOnlyAnHttpsAddressWithAPort() throws Exception {
        LoginExtended login = Robolectric.buildActivity(LoginExtended.class).setup().get();
        // Each entry in saved is the preference expected after typing the entry at the same index.
        // A plain-http address and an https address without a port both leave the setUp value in
        // place; only the third entry replaces it.
        String[] typed = {"http://127.0.0.1:8443", "https://127.0.0.1", "https://127.0.0.1:8443"};
        String[] saved = {"https://127.0.0.1:1", "https://127.0.0.1:1", "https://127.0.0.1:8443"};
        for (int i = 0; i < typed.length; i++) {
            shadowOf(login).clickMenuItem(1);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) input.findViewById(R.id.edtIp)).setText(typed[i]);
            ScriptedServer.tap(input.getButton(DialogInterface.BUTTON_POSITIVE));
            // typed[i] serves as the failure message, so a failing assertion names the case.
            assertEquals(typed[i], saved[i], prefs.getString("server", null));
            assertEquals(saved[i], login.getServerUrl());
        }
    }

    /** Types the code and an OTP, presses Next and returns the code the screen goes on with. */
    private static String enterCode(GetReader screen, String code) {
        EditText edtCode = (EditText) screen.findViewById(R.id.edtCode);
        edtCode.setText(code);
        ((EditText) screen.findViewById(R.id.edtOtp)).setText("1111");
        ScriptedServer.tap(screen.findViewById(R.id.btnNext));
        // Reads the field back after Next, so any marker stripping the screen did shows up in the
        // returned code.
        return edtCode.getText().toString();
    }
}
