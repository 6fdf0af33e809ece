/*
 * Walks a payment charged to a phone number through Type, SumParamPersonalAccount and
 * MobilePaymentConfirmActivity against scripted MobilePayment, Payment and Reversal replies. setUp
 * fakes an open session, enables the personal-account process and sets a euro currency with two
 * decimals. It also seeds operating day 3 and transaction number 8, so each request can be matched
 * on them. The tests cover an approved charge whose receipt goes by e-mail, a receipt the server
 * refuses, and a declined charge that the app reverses.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.sync.mode.sign.ManagerTimer;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.gui.BasicDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: a payment charged to a phone number, its e-mail receipt, and its reversal when the server
 * refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalAccountTest {

    /**
     * The approved reply. Its amount 25050 is what 250 and 50 become with exponent 2, and its
     * AuthCode must later reach the result screen.
     */
    private static final String MOBILE_REPLY = "<MobilePayment MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
            + "<ResultCode>00</ResultCode><ResultStr>Approved</ResultStr><SessionTimeout>900</SessionTimeout>"
            + "<TransAmount>25050</TransAmount><RRN>000000000042</RRN><AuthCode>654321</AuthCode>"
            + "<TransServerTime>17-12-2026 10:00:00</TransServerTime><HostResultCode>00</HostResultCode>"
            + "<TerminalName>Test terminal</TerminalName><MerchantName>Test shop</MerchantName></MobilePayment>";
    /**
     * Answers the receipt's Payment request, which the test expects to carry Confirm.
     */
    private static final String CONFIRM_REPLY = "<Payment MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
            + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout></Payment>";

    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putInt("OperDay", 3).putInt("TransNum", 8).commit();
        AcquiringApplication.app.initNetworkBlock();
        AcquiringApplication.model = new Model();
        Config.isAlive = true;
        // Set to 1, the value a granted process right takes in LoginTest.
        Config.processes.personalAccount = 1;
        Config.managerTimer = new ManagerTimer();
        Config.currency.setCode("978");
        // Exponent 2 means two minor digits, so 250 and 50 entered are sent as 25050 and shown as
        // 250.50.
        Config.currency.setExponent(2);
        Config.currency.setName("EUR");
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        // The session stays valid for ten minutes past now.
        Login.sess_end = System.currentTimeMillis() + 600000L;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * rub and cop fill the whole and fractional amount fields separately. Tapping Next starts the
     * charge, and callers wait for its dialog.
     */
    private SumParamPersonalAccount payToPhone(String rub, String cop, String phone) throws Exception {
        Type type = Robolectric.buildActivity(Type.class).setup().get();
        ScriptedServer.tap(type.findViewById(R.id.layTypePersonalAccount));
        SumParamPersonalAccount screen = Robolectric.buildActivity(SumParamPersonalAccount.class,
                shadowOf(type).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.edtSummRub)).setText(rub);
        ((EditText) screen.findViewById(R.id.edtSummCop)).setText(cop);
        ((EditText) screen.findViewById(R.id.edtPhone)).setText(phone);
        ScriptedServer.tap(screen.findViewById(R.id.btnNext));
        return screen;
    }

    /** Taps OK on the approved payment's dialog, then sends its receipt to an e-mail address from the confirmation screen. */
    private static MobilePaymentConfirmActivity confirmByEmail(SumParamPersonalAccount screen) {
        // OK on the approval dialog is expected to start the confirmation screen.
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        Intent toConfirm = shadowOf(screen).getNextStartedActivity();
        assertEquals(MobilePaymentConfirmActivity.class.getName(), toConfirm.getComponent().getClassName());
        MobilePaymentConfirmActivity confirm = Robolectric.buildActivity(MobilePaymentConfirmActivity.class, toConfirm).setup().get();
        ((EditText) confirm.findViewById(R.id.edtEmail)).setText("buyer@example.com");
        // Next sends the receipt request, and the caller waits for its outcome.
        ScriptedServer.tap(confirm.findViewById(R.id.btnNext));
        return confirm;
    }

    private static Transaction stored(String transNum) {
        // The database is opened around the lookup and closed afterwards, and the transaction is
        // found by its number as text.
        DatabaseManager database = DatabaseManager.getInstance(AcquiringApplication.app);
        database.openDatabase();
        Transaction transaction = database.findByTransNum(transNum);
        database.closeDatabase();
        return transaction;
    }

    @Test
    public void phoneIsChargedAndTheReceiptSentByEmail() throws Exception {
        server.reply("MobilePayment", MOBILE_REPLY);
        server.reply("Payment", CONFIRM_REPLY);
        final SumParamPersonalAccount screen = payToPhone("250", "50", "375291234567");
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);

        String payment = server.request("MobilePayment");
        // The charge must carry TransNum 8 and operating day 3 from setUp, the amount in minor
        // units and the phone number.
        assertTrue(payment, payment.contains("<TransNum>8</TransNum>") && payment.contains("<OperDayNum>3</OperDayNum>")
                && payment.contains("<TransAmount>25050</TransAmount>") && payment.contains("375291234567"));
        final MobilePaymentConfirmActivity confirm = confirmByEmail(screen);
        // By the time the receipt is sent, the approved charge is already stored as successful
        // under number 8.
        assertTrue(stored("8").isSuccessful());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it below.
        ScriptedServer.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        String receipt = server.request("Payment");
        assertTrue(receipt, receipt.contains("Confirm") && receipt.contains("<TransNum>8</TransNum>")
                && receipt.contains("buyer@example.com"));
        Intent toResult = shadowOf(confirm).getNextStartedActivity();
        assertEquals(BaseAppUtils.getExtendedClass(Result.class).getName(), toResult.getComponent().getClassName());
        // PARAMETER_MAP carries a HashMap of display strings.
        HashMap<String, String> shown = (HashMap<String, String>) toResult.getSerializableExtra(Result.PARAMETER_MAP);
        // 25050 minor units with exponent 2 appear as 250.50; operation is 6, and AuthCode comes
        // from the reply.
        assertEquals("250.50", shown.get("summ"));
        assertEquals("6", shown.get("operation"));
        assertEquals("654321", shown.get("AuthCode"));
    }

    @Test
    public void refusedEmailReceiptClosesTheProgressAndShowsTheServersError() throws Exception {
        server.reply("MobilePayment", MOBILE_REPLY);
        // ResultCode 25 refuses the receipt, and its ResultStr must reach the screen.
        server.reply("Payment", "<Payment MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>25</ResultCode><ResultStr>Transaction not found</ResultStr><SessionTimeout>900</SessionTimeout></Payment>");
        SumParamPersonalAccount screen = payToPhone("250", "50", "375291234567");
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);
        final MobilePaymentConfirmActivity confirm = confirmByEmail(screen);
        // The test waits for both the request and the closing of the progress dialog pd before
        // reading the error dialog.
        ScriptedServer.idleUntil(() -> server.request("Payment") != null && !confirm.pd.isShowing());

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblMessage);
        // The error dialog's text must include the server's ResultStr.
        assertTrue(message.getText().toString(), message.getText().toString().contains("Transaction not found"));
    }

    @Test
    public void refusedPaymentIsReversed() throws Exception {
        // ResultCode 11 declines the charge.
        server.reply("MobilePayment", "<MobilePayment MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>11</ResultCode><ResultStr>Declined</ResultStr><SessionTimeout>900</SessionTimeout></MobilePayment>");
        server.reply("Reversal", "<Reversal MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout></Reversal>");
        payToPhone("250", "50", "375291234567");
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);
        // OK on the decline dialog comes before the reversal, which the test waits for as a server
        // request.
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        ScriptedServer.idleUntil(() -> server.request("Reversal") != null);

        String reversal = server.request("Reversal");
        // The reversal repeats the charge's transaction number, day and amount, and is marked
        // Auto.
        assertTrue(reversal, reversal.contains("<TransNum>8</TransNum>") && reversal.contains("<OperDayNum>3</OperDayNum>")
                && reversal.contains("<TransAmount>25050</TransAmount>") && reversal.contains("<Auto>true</Auto>"));
    }
}
