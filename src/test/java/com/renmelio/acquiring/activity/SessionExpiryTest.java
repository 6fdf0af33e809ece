/*
 * Checks that an expiring session sends the operator back to the login screen and, after logging
 * in again, back to the screen they were on. SessionService is created with a short timer while a
 * User screen is open. The test waits for the application to start LoginExtended with entrance
 * false, logs in through the keyboard's Done action against a scripted OpenSession2 reply, and
 * then expects the login screen to finish without opening another screen.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.SessionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putString("username", "cashier").commit();
        AcquiringApplication.app.initNetworkBlock();
        Config.isAlive = true;
        Config.readers = new ArrayList<com.renmelio.acquiring.network.response.objects.Reader>();
        Login.Session = "S-0";
        // The session end is set one minute ahead; expiry comes from the service timer, not from
        // this deadline.
        Login.sess_end = System.currentTimeMillis() + 60000L;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void whenTheSessionTimesOutTheOperatorLogsInAgainAndReturnsToTheScreen() throws Exception {
        Robolectric.buildActivity(User.class).setup();
        ServiceController<SessionService> service = Robolectric.buildService(SessionService.class);
        // The time is set before create, so the service starts with this short value.
        service.get().setTime(10);
        service.create();
        // A one-element array lets the lambda store the captured intent, because a local captured
        // by a lambda must be effectively final.
        final Intent[] next = new Intent[1];
        ScriptedServer.idleUntil(() -> (next[0] = shadowOf(AcquiringApplication.app).getNextStartedActivity()) != null);

        assertEquals(LoginExtended.class.getName(), next[0].getComponent().getClassName());
        // Defaults to true, so the assertion fails both when the extra is true and when it is
        // missing.
        assertFalse(next[0].getBooleanExtra("entrance", true));

        server.reply("OpenSession2", LoginTest.OPEN_SESSION_REPLY);
        final LoginExtended login = Robolectric.buildActivity(LoginExtended.class, next[0]).setup().get();
        assertEquals("cashier", ((EditText) login.findViewById(R.id.edtLogin)).getText().toString());
        EditText password = (EditText) login.findViewById(R.id.edtPassword);
        password.setText("secret");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Logging in finishes the screen once the OpenSession2 reply is handled, so the test waits
        // for that.
        ScriptedServer.idleUntil(() -> login.isFinishing());

        assertTrue(login.isFinishing());
        // No new activity is started; finishing the login screen returns the operator to the
        // screen underneath.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The new session comes from the scripted OpenSession2 reply and replaces "S-0" from
        // setUp.
        assertEquals("S-1", Login.Session);
        assertTrue(server.request("OpenSession2").contains("cashier"));
    }
}
