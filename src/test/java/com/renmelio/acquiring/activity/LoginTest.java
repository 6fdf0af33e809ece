/*
 * Logs an operator in through LoginExtended against a scripted OpenSession2 reply. It then checks
 * what the login leaves behind: the next screen, the static session fields in Login, the contents
 * of the request, the saved preferences and the process rights from the reply.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.util.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Package-visible, so MainMenuJobsTest reuses it for its re-login. TransNum 7 is expected to
     * be saved as 8. SessionTimeout 900 is expected to put the session end in the future. The
     * Payment right of 1 is expected to end up in Config.processes.payment.
     */
    static final String OPEN_SESSION_REPLY =
            "<OpenSession2 MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                    + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr>"
                    + "<Session>S-1</Session><SessionTimeout>900</SessionTimeout>"
                    + "<OperDayNum>3</OperDayNum><TransNum>7</TransNum>"
                    + "<ForceCloseOperDay>0</ForceCloseOperDay>"
                    + "<ServerTime>17-12-2026 10:00:00</ServerTime>"
                    + "<PaymentAdvice>NEVER</PaymentAdvice>"
                    + "<Access count=\"2\"><Process nm=\"Payment\">1</Process><Process nm=\"CloseDay\">1</Process></Access>"
                    + "<Valuta code=\"978\" exp=\"2\" nm=\"EUR\" snm=\"ct\"/>"
                    + "</OpenSession2>";

    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).commit();
        AcquiringApplication.app.initNetworkBlock();
        Config.isAlive = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void operatorLogsInAndTheMainMenuOpens() throws Exception {
        server.reply("OpenSession2", OPEN_SESSION_REPLY);
        final LoginExtended login = Robolectric.buildActivity(LoginExtended.class).setup().get();

        ((EditText) login.findViewById(R.id.edtLogin)).setText("cashier");
        EditText password = (EditText) login.findViewById(R.id.edtPassword);
        password.setText("secret");
        // Pressing Done on the password field submits the form, so no button tap is needed.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ScriptedServer.idleUntil(() -> login.isFinishing());

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Mainmenu.class.getName(), next.getComponent().getClassName());
        assertEquals("S-1", Login.Session);
        assertEquals("cashier", Login.OpLogin);
        // sess_end is an absolute time in milliseconds, checked only to lie ahead of now.
        assertTrue(Login.sess_end > System.currentTimeMillis());

        String request = server.request("OpenSession2");
        assertTrue(request, request.contains("cashier"));
        // The request must carry the password in the form encodeOperatorPassword produces.
        assertTrue(request, request.contains(EncryptUtil.encodeOperatorPassword("secret")));

        SharedPreferences prefs = login.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE);
        assertEquals("cashier", prefs.getString("username", null));
        // The reply's TransNum 7 is stored one ahead, as 8.
        assertEquals(8, prefs.getInt("TransNum", 0));
        assertEquals(1, Config.processes.payment);
    }
}
