/*
 * Drives the server-defined parameter form against a scripted server. setUp points the stored
 * server address at that server, marks a session as open, and clears the static parameter list.
 * open() scripts both step replies, builds the form, and waits until the first field has been
 * created from the reply. Each test types into the static field list and taps Next. It then checks
 * the SetStepParams request body and that the next screen started is SumParam.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomParamsTest {

    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        // A new scripted server is created for each test, and tearDown stops it so later tests do
        // not reach it.
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putInt("OperDay", 3).putInt("TransNum", 8).commit();
        // Runs only after the commit, so any server address it reads from the preferences is
        // already the scripted one.
        AcquiringApplication.app.initNetworkBlock();
        Config.isAlive = true;
        Config.paymentWorkFlow = "NumDocumentAndName";
        Login.Session = "S-1";
        // The session is set to end 600000 ms, or ten minutes, after setUp.
        Login.sess_end = System.currentTimeMillis() + 600000L;
        // params is static and outlives each test, so it is reset here. open() waits on it
        // becoming non-null again.
        CustomParams.params = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the form with the given server parameters; SetStepParams is answered with success. */
    private CustomParams open(String params) throws Exception {
        // Both replies are registered before the activity is built, because the form asks for its
        // parameters while it is being set up.
        server.reply("GetStepParams", "<GetStepParams MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout>"
                + "<Params>" + params + "</Params>"
                + "<Catalogs/></GetStepParams>");
        server.reply("SetStepParams", "<SetStepParams MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout>"
                + "</SetStepParams>");

        CustomParams form = Robolectric.buildActivity(CustomParams.class).setup().get();
        // The wait needs both a non-null list and an EditText for the first entry, since the list
        // can exist before its views are made.
        ScriptedServer.idleUntil(() -> CustomParams.params != null && CustomParams.params.get(0).getEdt() != null);
        return form;
    }

    @Test
    public void serverFormWithoutDepartmentNumberIsSentBeforeTheAmountScreen() throws Exception {
        // Only PAYER is defined, with no DEP_NUM entry, so this checks the path without a
        // department number.
        final CustomParams form = open("<Param nm=\"PAYER\" caption=\"Payer\" mask=\"[A-Za-z ]+\"/>");

        CustomParams.params.get(0).getEdt().setText("John Smith");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));
        ScriptedServer.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);

        assertTrue(server.request("SetStepParams").contains("John Smith"));
        assertEquals(SumParam.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverFormIsFilledCheckedAndSentBeforeTheAmountScreen() throws Exception {
        final CustomParams form = open("<Param nm=\"PAYER\" caption=\"Payer\" mask=\"[A-Za-z ]+\"/><Param nm=\"DEP_NUM\" needs=\"Optional\"/>");
        // The request for the parameters carries the workflow name that setUp put in
        // Config.paymentWorkFlow.
        assertTrue(server.request("GetStepParams").contains("NumDocumentAndName"));

        EditText payer = CustomParams.params.get(0).getEdt();
        // "12" does not match the mask [A-Za-z ]+, so Next must not send SetStepParams, which the
        // assertNull checks.
        payer.setText("12");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));
        assertNull(server.request("SetStepParams"));

        // After the valid name is entered, the second tap sends the form and the flow moves on to
        // the amount screen.
        payer.setText("John Smith");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));
        ScriptedServer.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);

        assertTrue(server.request("SetStepParams").contains("John Smith"));
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(SumParam.class.getName(), next.getComponent().getClassName());
    }
}
