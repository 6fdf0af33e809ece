/*
 * Checks the signature step of a payment. A Sign screen opened with a payment map refuses an empty
 * pad. Once a stroke is drawn, it sends a Payment confirmation that carries the signature and
 * opens the Result screen with the same map plus the signature. setUp stores the server address
 * and counters, then resets the static Config and Login state that the screen reads.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignTest {

    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putInt("OperDay", 3).putInt("TransNum", 8).commit();
        AcquiringApplication.app.initNetworkBlock();
        AcquiringApplication.model = new Model();
        Config.isAlive = true;
        // showSign turned on, with the manager timer and confirm workflow cleared, so the screen
        // goes straight from signing to confirming.
        Config.showSign = true;
        Config.managerTimer = null;
        Config.confirmWorkFlow = "";
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        Login.sess_end = System.currentTimeMillis() + 600000L;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds SignExtended with the payment map as the Sign.map extra, the way the payment flow
     * would open it.
     */
    private static Sign open(HashMap<String, String> map) {
        Intent intent = new Intent(AcquiringApplication.app, SignExtended.class);
        intent.putExtra("com.renmelio.acquiring.activity.Sign.map", map);
        return Robolectric.buildActivity(SignExtended.class, intent).setup().get();
    }

    @Test
    public void cardholderSignsAndThePaymentIsConfirmedWithTheSignature() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("operation", "1");
        map.put("summ", "10.50");
        final Sign sign = open(map);

        // The drawing view is the first child of laySignPad; the touches below go to it.
        View pad = ((ViewGroup) sign.findViewById(R.id.laySignPad)).getChildAt(0);
        ScriptedServer.tap(sign.findViewById(R.id.btnSign));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping Sign on a blank pad starts no activity and sends nothing.
        assertNull("an empty pad is not sent", shadowOf(sign).peekNextStartedActivity());

        ScriptedServer.touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        ScriptedServer.touch(pad, MotionEvent.ACTION_MOVE, 60, 40);
        // A down, move and up sequence draws one stroke, which is enough for the signature to
        // count as non-empty.
        ScriptedServer.touch(pad, MotionEvent.ACTION_UP, 90, 20);
        ScriptedServer.tap(sign.findViewById(R.id.btnSign));
        ScriptedServer.idleUntil(() -> server.request("Payment") != null);

        Intent result = shadowOf(sign).getNextStartedActivity();
        // getExtendedClass chooses the Result screen class the flow opens; the intent must target
        // that class.
        assertEquals(BaseAppUtils.getExtendedClass(Result.class).getName(), result.getComponent().getClassName());
        HashMap<String, String> shown = (HashMap<String, String>) result.getSerializableExtra("com.renmelio.acquiring.activity.Result.map");
        assertTrue(shown.get("signature").length() > 0);
        assertEquals("10.50", shown.get("summ"));

        String confirm = server.request("Payment");
        assertTrue(confirm, confirm.contains("Confirm"));
        // The confirmation carries TransNum 7, one less than the 8 stored in setUp.
        assertTrue(confirm, confirm.contains("<TransNum>7</TransNum>"));
        // The same signature string placed in the Result map is sent in the confirmation.
        assertTrue(confirm, confirm.contains(shown.get("signature")));
    }
}
