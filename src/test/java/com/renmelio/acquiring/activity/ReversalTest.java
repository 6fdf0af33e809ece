/*
 * Tests cancelling a card payment of the day. Payments are written straight into the local
 * database with store, the Reversal screen lists only those that match the typed digits, and the
 * picked one is sent to the ScriptedServer. The static helpers next, typeLastDigits and pick are
 * also called from ReturnTest, so changing what they assert or how they find views affects both
 * classes. setUp clears the database and resets Config and Login before every test.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.network.response.enums.ReaderType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cancel a payment (job 10): the last four digits are typed in the card-number dialog, the
 * payment of the day is picked from the local list and reversed on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReversalTest {

    /**
     * A new server is created for each test and stopped in tearDown.
     */
    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        // OperDay 3 equals the day "3" that store writes on each row, and the reversal request is
        // expected to carry <OperDayNum>3</OperDayNum>.
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putInt("OperDay", 3).putInt("TransNum", 8).commit();
        AcquiringApplication.app.initNetworkBlock();
        AcquiringApplication.model = new Model();
        DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
        DatabaseManager.getInstance(AcquiringApplication.app).deleteAll();
        DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
        Config.isAlive = true;
        Config.processes.reversal = 1;
        Config.currency.setCode("978");
        Config.currency.setExponent(2);
        Config.currency.setName("EUR");
        Config.readers = new ArrayList<com.renmelio.acquiring.network.response.objects.Reader>();
        Config.readers.add(new com.renmelio.acquiring.network.response.objects.Reader()
                .readerName("R-1").readerType(ReaderType.CCT_RED));
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        Login.sess_end = System.currentTimeMillis() + 600000L;
        // Only enables the adapter; unlike ReturnTest, no device is bonded here.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes one row with the current time, day "3" and operator "cashier", sets the approved and
     * returned flags, and opens and closes the database around the insert.
     */
    static void store(int type, String transNum, String card, String amount, boolean successful, boolean returned) {
        Transaction transaction = new Transaction(type, System.currentTimeMillis(), card, amount, 0, "3", transNum, "cashier");
        transaction.setSuccessful(successful);
        transaction.setReturned(returned);
        DatabaseManager database = DatabaseManager.getInstance(AcquiringApplication.app);
        database.openDatabase();
        database.addTransaction(transaction);
        database.closeDatabase();
    }

    /**
     * Takes the intent the previous screen started, checks that it targets the class
     * getExtendedClass gives for expected, and builds that class from the same intent so its
     * extras arrive. If nothing was started, the intent is null and the call fails with a
     * NullPointerException.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BaseAppUtils.getExtendedClass(expected).getName(), intent.getComponent().getClassName());
        Class<? extends Activity> screen = BaseAppUtils.getExtendedClass(expected).asSubclass(Activity.class);
        // The cast to T is not checked at run time because of erasure.
        return (T) Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Has to be called while the card-number dialog is the newest dialog, because the field and OK
     * button are looked up there.
     */
    static void typeLastDigits(String digits) {
        Dialog pan = ShadowDialog.getLatestDialog();
        ((EditText) pan.findViewById(R.id.edtPan)).setText(digits);
        ScriptedServer.tap(pan.findViewById(R.id.btnOk));
    }

    /**
     * Gets the row view from the adapter and clicks it with an id equal to its position, so no
     * layout pass is needed.
     */
    static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void typedLastDigitsFindTheDaysPaymentWhichIsCancelledOnTheServer() throws Exception {
        server.reply("Reversal", "<Reversal MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout><AuthCode>123456</AuthCode>"
                + "<PAN>4*1234</PAN></Reversal>");
        // Two approved payments on cards ending 1234 and 9999; only the first should be listed.
        store(Transaction.TYPE_PAYMENT, "5", "400012******1234", "150.50", true, true);
        store(Transaction.TYPE_PAYMENT, "6", "400012******9999", "150.50", true, true);

        Type type = Robolectric.buildActivity(Type.class).setup().get();
        // layType1 on Type leads to the Reader screen for a cancellation.
        ScriptedServer.tap(type.findViewById(R.id.layType1));
        Reader reader = next(type, Reader.class);
        typeLastDigits("1234");

        final Reversal reversal = next(reader, Reversal.class);
        ListView list = (ListView) reversal.findViewById(R.id.lstTransactions);
        assertEquals(1, list.getAdapter().getCount());
        pick(list, 0);
        // Next opens a confirmation dialog, and its OK button sends the reversal; the wait ends
        // once Sign has been started.
        ScriptedServer.tap(reversal.btnNext);
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        ScriptedServer.idleUntil(() -> shadowOf(reversal).peekNextStartedActivity() != null);

        String request = server.request("Reversal");
        assertTrue(request, request.contains("<TransNum>5</TransNum>"));
        // 150.50 with exponent 2 gives 15050.
        assertTrue(request, request.contains("<TransAmount>15050</TransAmount>"));
        assertTrue(request, request.contains("<OperDayNum>3</OperDayNum>"));
        Intent sign = shadowOf(reversal).getNextStartedActivity();
        assertEquals(BaseAppUtils.getExtendedClass(Sign.class).getName(), sign.getComponent().getClassName());
        // Sign receives the workflow "reverse" and a receipt map whose summ is "150.50".
        assertEquals("reverse", sign.getStringExtra("com.renmelio.acquiring.activity.Sign.workFlow"));
        HashMap<String, String> receipt = (HashMap<String, String>) sign.getSerializableExtra("com.renmelio.acquiring.activity.Sign.map");
        assertEquals("150.50", receipt.get("summ"));
        DatabaseManager database = DatabaseManager.getInstance(AcquiringApplication.app);
        database.openDatabase();
        // The stored payment has been turned into a reversal of payment.
        assertEquals(Transaction.TYPE_REVERSAL_OF_PAYMENT, database.getAllTransactions().get(0).getType());
        database.closeDatabase();
    }

    @Test
    public void onlyApprovedPaymentsOfTheTypedCardCanBeCancelled() throws Exception {
        // Of these five rows, only number 5 is an approved payment on card 1234; the others are a
        // reversal, an unapproved payment, a return and a payment on another card.
        store(Transaction.TYPE_PAYMENT, "5", "400012******1234", "150.50", true, true);
        store(Transaction.TYPE_REVERSAL_OF_PAYMENT, "6", "400012******1234", "150.50", true, true);
        store(Transaction.TYPE_PAYMENT, "7", "400012******1234", "150.50", false, false);
        store(Transaction.TYPE_RETURN, "8", "400012******1234", "150.50", true, false);
        store(Transaction.TYPE_PAYMENT, "9", "400012******4321", "150.50", true, true);
        HashMap<String, String> card = new HashMap<String, String>();
        // Only the last four digits are given, as typeLastDigits would type them.
        card.put("CardNumber", "1234");

        Reversal reversal = Robolectric.buildActivity(Reversal.class,
                new Intent().putExtra(Reversal.PARAMETER_MAP, card)).setup().get();
        assertEquals(1, reversal.items.size());
        assertEquals("5", reversal.items.get(0).getTransNum());

        // With no matching payment, a dialog appears after idling, its OK button closes the
        // screen, and no Reversal request is sent.
        card.put("CardNumber", "0000");
        Reversal none = Robolectric.buildActivity(Reversal.class,
                new Intent().putExtra(Reversal.PARAMETER_MAP, card)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertTrue(none.isFinishing());
        assertNull(server.request("Reversal"));
    }

    @Test
    public void aPaymentBecomesCancellableOnceTheCardholderHasSigned() throws Exception {
        // Sign sends a Payment message, which gets this OK reply.
        server.reply("Payment", "<Payment MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout></Payment>");
        // An unapproved payment, number 7, that has no signature yet.
        store(Transaction.TYPE_PAYMENT, "7", "400012******1234", "150.50", false, false);
        HashMap<String, String> receipt = new HashMap<String, String>();
        receipt.put("operation", "1");
        Config.showSign = true;
        Config.managerTimer = null;
        Config.confirmWorkFlow = "";
        // SignExtended is built and used through its Sign type.
        Sign sign = (Sign) Robolectric.buildActivity(SignExtended.class,
                new Intent().putExtra("com.renmelio.acquiring.activity.Sign.map", receipt)).setup().get();

        // Draws one stroke from (10,10) to (90,20) on the pad's first child before tapping Sign,
        // so a signature exists.
        View pad = ((ViewGroup) sign.findViewById(R.id.laySignPad)).getChildAt(0);
        ScriptedServer.touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        ScriptedServer.touch(pad, MotionEvent.ACTION_UP, 90, 20);
        ScriptedServer.tap(sign.findViewById(R.id.btnSign));

        HashMap<String, String> card = new HashMap<String, String>();
        card.put("CardNumber", "1234");
        Reversal reversal = Robolectric.buildActivity(Reversal.class,
                new Intent().putExtra(Reversal.PARAMETER_MAP, card)).setup().get();
        // After signing, payment 7 is listed as approved and has a non-empty signature path.
        assertEquals("7", reversal.items.get(0).getTransNum());
        assertTrue(reversal.items.get(0).isSuccessful() && reversal.items.get(0).getSignPath().length() > 0);
    }
}
