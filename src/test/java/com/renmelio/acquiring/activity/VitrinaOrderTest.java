/*
 * Drives an order handed to SplashExtended through intent extras while a ScriptedServer answers
 * the OpenSession2 and Payment requests. The type extra decides where the splash forwards:
 * Vitrina, Reversal or Type. The cash path then goes on through SumParam to Result. Each test gets
 * a fresh server, login preferences that point at it, and a granted fine-location permission.
 * tearDown stops the server and clears Vitrina.fromVitrinaCashPay, so that static flag does not
 * reach later tests. The requests the server received are read back to check what the app sent.
 */
package com.renmelio.acquiring.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order from another app (job 23): the caller starts the launcher with a payment token and the
 * order; the session is opened with the token and the order screen leads to the payment, whose
 * outcome is left in the "demopref" preferences for the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class VitrinaOrderTest {

    /**
     * Session reply with result code 00, session S-1, operational day 3 and transaction number 7,
     * granting the Payment and Cash processes; the stored result later reports opDay "3" from
     * here.
     */
    private static final String OPEN_SESSION_REPLY =
            "<OpenSession2 MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                    + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr>"
                    + "<Session>S-1</Session><SessionTimeout>900</SessionTimeout>"
                    + "<OperDayNum>3</OperDayNum><TransNum>7</TransNum>"
                    + "<ForceCloseOperDay>0</ForceCloseOperDay>"
                    + "<ServerTime>17-12-2026 10:00:00</ServerTime>"
                    + "<PaymentAdvice>NEVER</PaymentAdvice>"
                    + "<Access count=\"2\"><Process nm=\"Payment\">1</Process><Process nm=\"Cash\">1</Process></Access>"
                    + "<Valuta code=\"978\" exp=\"2\" nm=\"EUR\" snm=\"ct\"/>"
                    + "</OpenSession2>";

    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.model = new Model();
        // commit() writes synchronously, so the server address, user name and initOTP value are
        // stored before any activity reads the login preferences.
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putString("username", "cashier").putString("initOTP", "yes")
                .commit();
        shadowOf(AcquiringApplication.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This reply is registered for every test; the cancel and close-day test registers nothing
        // else, since it never reaches a payment.
        server.reply("OpenSession2", OPEN_SESSION_REPLY);
    }

    @After
    public void tearDown() {
        server.stop();
        // Vitrina.fromVitrinaCashPay is static, so it must be reset here or the next test starts
        // with the previous one's cash-payment state.
        Vitrina.fromVitrinaCashPay = false;
    }

    /**
     * Builds the intent another app would send: token T-42, order A-17, sum "4060" (shown as 40.6
     * on the order screen), a one-item list, and the numberOp and last4pan extras under their full
     * key strings. Type 0 leads to Vitrina, 1 to Reversal and 7 to Type.
     */
    private Intent order(int type) {
        Intent intent = new Intent(AcquiringApplication.app, SplashExtended.class);
        intent.putExtra(Splash.PARAMETER_TOKEN, "T-42");
        intent.putExtra(Splash.PARAMETER_DESC, "A-17");
        intent.putExtra(Splash.PARAMETER_SUMM, "4060");
        intent.putExtra(Splash.PARAMETER_TYPE, type);
        intent.putExtra(Splash.PARAMETER_ITEMS, "[{\"itemName\":\"Tea\",\"buyCount\":\"2\",\"price\":\"2500\"}]");
        intent.putExtra("com.renmelio.acquiring.activity.Splash.numberOp", "12");
        intent.putExtra("com.renmelio.acquiring.activity.Splash.last4pan", "1234");
        return intent;
    }

    private static Intent startedBy(final Splash splash) throws Exception {
        // The splash starts its next activity only after the session exchange, so the looper is
        // run until the splash is finishing; reading the started-activity queue earlier could find
        // it empty.
        ScriptedServer.idleUntil(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void orderIsPaidInCashAndTheResultIsLeftForTheCaller() throws Exception {
        server.reply("Payment", "<Payment MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>Approved</ResultStr><SessionTimeout>900</SessionTimeout>"
                + "<TransServerTime>17-12-2026 10:01:00</TransServerTime></Payment>");
        Splash splash = Robolectric.buildActivity(SplashExtended.class, order(0)).setup().get();

        Intent showcase = startedBy(splash);
        // The token from the intent must appear in the OpenSession2 request, which shows the
        // session was opened with it.
        assertTrue(server.request("OpenSession2").contains("T-42"));
        assertEquals(Vitrina.class.getName(), showcase.getComponent().getClassName());
        Vitrina vitrina = Robolectric.buildActivity(Vitrina.class, showcase).setup().get();
        assertEquals("Номер заказа: A-17", ((TextView) vitrina.findViewById(R.id.number)).getText().toString());
        // The sum 4060 is displayed as 40.6 rubles, and the single JSON item gives an adapter
        // count of 1.
        assertEquals("Итого со скидкой: 40.6 руб.", ((TextView) vitrina.findViewById(R.id.summ)).getText().toString());
        assertEquals(1, ((ListView) vitrina.findViewById(R.id.list)).getAdapter().getCount());

        ScriptedServer.tap(vitrina.findViewById(R.id.btnCash));
        Intent amount = shadowOf(vitrina).getNextStartedActivity();
        final SumParam cash = Robolectric.buildActivity(SumParam.class, amount).setup().get();
        // The payment runs after SumParam is set up, so the test waits until SumParam has queued
        // its next activity before reading it.
        ScriptedServer.idleUntil(() -> shadowOf(cash).peekNextStartedActivity() != null);

        assertEquals(Result.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences demo = AcquiringApplication.app.getSharedPreferences("demopref", Context.MODE_PRIVATE);
        String payment = server.request("Payment");
        // The order sum reaches the Payment request unchanged as 4060; the whole request is the
        // failure message, so a mismatch shows what was sent.
        assertTrue(payment, payment.contains("<TransAmount>4060</TransAmount>"));
        assertEquals("00", demo.getString("result_code", null));
        // The caller reads the outcome from "demopref": code 00 from the Payment reply, plus JSON
        // with opDay 3 and an empty last4pan, even though the intent carried "1234".
        assertEquals("{\"numberOp\":\"8\",\"opDay\":\"3\",\"last4pan\":\"\"}", demo.getString("result_data", null));

        Intent nextPayment = new Intent(AcquiringApplication.app, SumParam.class).putExtra("com.renmelio.acquiring.activity.SumParam.type", 0);
        SumParam ordinary = Robolectric.buildActivity(SumParam.class, nextPayment).setup().get();
        // A later ordinary payment of type 0 must still have an editable amount field, so the
        // order payment leaves nothing behind that locks it.
        assertTrue(ordinary.findViewById(R.id.edtSummRub).isEnabled());
    }

    @Test
    public void cancelAndCloseDayRequestsOpenTheirScreens() throws Exception {
        Intent cancel = startedBy(Robolectric.buildActivity(SplashExtended.class, order(1)).setup().get());
        assertEquals(Reversal.class.getName(), cancel.getComponent().getClassName());
        assertEquals(1, cancel.getIntExtra("CancelVitrina", 0));
        // Type 1 opens Reversal with CancelVitrina 1, and the intent's last4pan "1234" ends up in
        // Config.managerVitrina's stored data.
        assertEquals("1234", Config.managerVitrina.getDataVitrina().getPan());

        Intent closeDay = startedBy(Robolectric.buildActivity(SplashExtended.class, order(7)).setup().get());
        assertEquals(Type.class.getName(), closeDay.getComponent().getClassName());
        // Type 7 opens Type with ForceClose set to 1.
        assertEquals(1, closeDay.getIntExtra("ForceClose", 0));
    }
}
