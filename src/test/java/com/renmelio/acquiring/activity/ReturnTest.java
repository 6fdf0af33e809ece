/*
 * Drives the refund screens end to end against a ScriptedServer on the loopback address. Each test
 * scripts replies by root element and either walks the screens from Type or opens Return directly
 * with Cash and Date extras. It then checks the recorded request bodies, the next started screen
 * and the rows left in the local database. setUp resets the shared static state in Config, Login
 * and the database before every test, so the tests do not depend on their order. Whether tapping
 * the refund tile leads to the reader or to the cash/card choice depends on
 * Config.processes.payCash, which each test sets for itself.
 */
package com.renmelio.acquiring.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.sync.mode.sign.ManagerTimer;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.network.response.enums.ReaderType;
import com.renmelio.gui.BasicDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Refund to a card (job 11) and in cash (job 12): the server lists the refundable operations, the
 * one picked is refunded with its original day and number.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnTest {

    /** One reply for both messages of the Return root: the retrieval list and the approval. */
    private static final String RETURN_REPLY = "<%1$s MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
            + "<ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout><AuthCode>654321</AuthCode>"
            + "<Trans><Trn>17.12.26 10:15:00||15050||3||5||%2$s||||978||3-5</Trn></Trans></%1$s>";

    /**
     * A new server is created for each test and stopped in tearDown, so every test gets its own
     * port and an empty request list.
     */
    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        // Points the network layer at this test's server and sets the operating day to 4 and the
        // next transaction number to 8; the card refund test expects <TransNum>8</TransNum> in its
        // refund request.
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putInt("OperDay", 4).putInt("TransNum", 8).commit();
        // Runs after the commit, so any preferences it reads already hold this server's address.
        AcquiringApplication.app.initNetworkBlock();
        AcquiringApplication.model = new Model();
        // Opening, emptying and closing the table leaves it empty, so stored().get(0) in a test
        // can only be a row that test produced.
        DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
        DatabaseManager.getInstance(AcquiringApplication.app).deleteAll();
        DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
        Config.isAlive = true;
        Config.managerTimer = new ManagerTimer();
        // Both refund switches are on for every test, while payCash is set per test because it
        // decides the screen that follows the refund tile.
        Config.processes.refund = 1;
        Config.processes.partRefund = 1;
        // With exponent 2, amounts travel in minor units: 150.50 is sent as 15050 and 100.00 as
        // 10000.
        Config.currency.setCode("978");
        Config.currency.setExponent(2);
        Config.currency.setName("EUR");
        Config.readers = new ArrayList<com.renmelio.acquiring.network.response.objects.Reader>();
        Config.readers.add(new com.renmelio.acquiring.network.response.objects.Reader()
                .readerName("R-1").readerType(ReaderType.CCT_RED));
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        // The session ends 600000 ms, or ten minutes, after setup, which is well beyond the 20 s
        // that idleUntil waits at most.
        Login.sess_end = System.currentTimeMillis() + 600000L;
        // Grants the permission, enables the adapter and bonds one device named "Reader", so the
        // reader screen has a paired device without real hardware.
        shadowOf(AcquiringApplication.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Reader");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @After
    public void tearDown() {
        // Releases the port and server threads before the next test creates its own server.
        server.stop();
    }

    /**
     * Delegates to ReversalTest.next, which checks which screen was started and builds it from
     * that same intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        return ReversalTest.next(from, expected);
    }

    /**
     * Types whole units and cents into separate fields and taps Next; "100","00" asks for 100.00.
     * The caller then checks the screen's result, or whether it stayed open.
     */
    private static SumParam enterAmount(SumParam sum, String units, String cents) {
        ((EditText) sum.findViewById(R.id.edtSummRub)).setText(units);
        ((EditText) sum.findViewById(R.id.edtSummCop)).setText(cents);
        ScriptedServer.tap(sum.findViewById(R.id.btnNext));
        return sum;
    }

    /**
     * Opens the database only for this read and closes it again, returning every stored
     * transaction.
     */
    private static ArrayList<Transaction> stored() {
        DatabaseManager database = DatabaseManager.getInstance(AcquiringApplication.app);
        database.openDatabase();
        ArrayList<Transaction> all = database.getAllTransactions();
        database.closeDatabase();
        return all;
    }

    @Test
    public void partOfACardPaymentIsRefundedAfterTheCardIsReadAgain() throws Exception {
        // With payCash 0, the refund tile goes straight to the card reader screen, skipping the
        // ReturnChoice screen that the cash test passes through.
        Config.processes.payCash = 0;
        // The listed operation carries the masked card "4*1234", which matches the digits typed
        // later.
        server.reply("Return", String.format(RETURN_REPLY, "Return", "4*1234"));

        Type type = Robolectric.buildActivity(Type.class).setup().get();
        ScriptedServer.tap(type.findViewById(R.id.layType2));
        Reader reader = next(type, Reader.class);
        // Types the last four digits into the card-number dialog that the Reader screen shows.
        ReversalTest.typeLastDigits("1234");
        final Return refund = next(reader, Return.class);
        // Waits until the retrieval reply has filled the list, then idles once more so any UI work
        // posted by the reply runs.
        ScriptedServer.idleUntil(() -> refund.tr_items.size() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The first recorded Return request is the retrieval, and it carries the typed digits as
        // the PAN "*1234".
        String retrieval = server.request("Return");
        assertTrue(retrieval, retrieval.contains("Retrieval") && retrieval.contains("<PAN>*1234</PAN>"));
        ListView list = (ListView) refund.findViewById(R.id.lstTransactions);
        // Picking the only row and tapping Next starts the amount screen; nothing is sent to the
        // server yet.
        ReversalTest.pick(list, 0);
        ScriptedServer.tap(refund.btnNext);
        // The amount screen is built on its own, so its result has to be passed back to the refund
        // screen by hand with receiveResult; otherwise the refund screen never learns the 100.00.
        Intent amountIntent = shadowOf(refund).getNextStartedActivity();
        SumParam sum = enterAmount(Robolectric.buildActivity(SumParam.class, amountIntent).setup().get(), "100", "00");
        shadowOf(refund).receiveResult(amountIntent, shadowOf(sum).getResultCode(), shadowOf(sum).getResultIntent());

        // the card read again, as the reader hands it to the refund screen once the server has checked it
        HashMap<String, String> card = new HashMap<String, String>();
        card.put("CardNumber", "4000123412341234");
        card.put("ExpDate", "12/28");
        card.put("KSN", "FFFF9876543210E00001");
        shadowOf(Looper.getMainLooper()).idle();
        // Hands over the card data directly. The confirmation dialog's OK button then sends the
        // refund, and the wait ends once the next screen has been started.
        refund.sendReturnRequest(card);
        shadowOf(Looper.getMainLooper()).idle();
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        ScriptedServer.idleUntil(() -> shadowOf(refund).peekNextStartedActivity() != null);

        // Both the retrieval and the refund use the root Return, so server.request("Return") would
        // return the retrieval; the last recorded request is the refund.
        String request = server.requests.get(server.requests.size() - 1);
        // Day 3 and number 5 come from the picked row in RETURN_REPLY, while the current day in
        // the preferences is 4, so the original day is taken from the list.
        assertTrue(request, request.contains("<OrigOperDayNum>3</OrigOperDayNum>") && request.contains("<OrigTransNum>5</OrigTransNum>"));
        // 100.00 entered with exponent 2 gives 10000, and TransNum 8 is the counter value set in
        // setUp.
        assertTrue(request, request.contains("<TransAmount>10000</TransAmount>") && request.contains("<TransNum>8</TransNum>"));
        assertTrue(request, request.contains("<Rgid>3-5</Rgid>"));
        Intent sign = shadowOf(refund).getNextStartedActivity();
        assertEquals(BaseAppUtils.getExtendedClass(Sign.class).getName(), sign.getComponent().getClassName());
        // The local row is written as a return with the entered 100.00, not the original 150.50.
        assertEquals(Transaction.TYPE_RETURN, stored().get(0).getType());
        assertEquals("100.00", stored().get(0).getAmount());
    }

    @Test
    public void cashSaleOfTheChosenDateIsRefundedInCash() throws Exception {
        // With payCash 1, the refund tile opens ReturnChoice, and layType1 there leads to the date
        // screen.
        Config.processes.payCash = 1;
        server.reply("Return", String.format(RETURN_REPLY, "Return", ""));
        server.reply("ReturnCash", String.format(RETURN_REPLY, "ReturnCash", ""));

        Type type = Robolectric.buildActivity(Type.class).setup().get();
        ScriptedServer.tap(type.findViewById(R.id.layType2));
        ReturnChoice choice = next(type, ReturnChoice.class);
        choice.findViewById(R.id.layType1).performClick();
        DateReturnCash date = next(choice, DateReturnCash.class);
        // Reads the date the screen filled in, to check that the retrieval sends it unchanged.
        String day = ((EditText) date.findViewById(R.id.edtDateCash)).getText().toString();
        date.findViewById(R.id.btnNext).performClick();
        final Return refund = next(date, Return.class);
        ScriptedServer.idleUntil(() -> refund.tr_items.size() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        String retrieval = server.request("Return");
        assertTrue(retrieval, retrieval.contains("<Date>" + day + "</Date>") && retrieval.contains("<Cash>true</Cash>"));
        ReversalTest.pick((ListView) refund.findViewById(R.id.lstTransactions), 0);
        // For a cash refund, Next sends ReturnCash straight away with the listed amount and opens
        // no amount screen; the test waits first for the request and then for the result dialog.
        ScriptedServer.tap(refund.btnNext);
        ScriptedServer.idleUntil(() -> server.request("ReturnCash") != null);
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);

        String request = server.request("ReturnCash");
        // 15050 is the full 150.50 from the listed row.
        assertTrue(request, request.contains("<OrigTransNum>5</OrigTransNum>") && request.contains("<TransAmount>15050</TransAmount>"));
        // The stored row is already marked successful before the operator acknowledges the dialog.
        assertTrue(stored().get(0).isSuccessful());
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        // Acknowledging the dialog opens Result, and the test expects the reader type extra to be
        // 5.
        Intent result = shadowOf(refund).getNextStartedActivity();
        assertEquals(BaseAppUtils.getExtendedClass(Result.class).getName(), result.getComponent().getClassName());
        assertEquals(5, result.getIntExtra("com.renmelio.acquiring.activity.Reader.type", 0));
    }

    @Test
    public void cashRefundListIsLoadedAgainAfterTheSessionExpiredAndTheOperatorLoggedIn() throws Exception {
        // The first retrieval gets result code 31 with "Session expired".
        server.reply("Return", "<Return MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>31</ResultCode>"
                + "<ResultStr>Session expired</ResultStr><SessionTimeout>900</SessionTimeout></Return>");
        // Opens Return directly with the Cash and Date extras, skipping the choice and date
        // screens.
        ActivityController<Return> screen = Robolectric.buildActivity(Return.class,
                new Intent().putExtra("Cash", true).putExtra("Date", "17.12.2026")).setup();
        final Return refund = screen.get();
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);
        // OK on the message must start Login.
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertEquals(BaseAppUtils.getExtendedClass(Login.class).getName(),
                shadowOf(refund).getNextStartedActivity().getComponent().getClassName());

        // Clearing the list makes request("Return") find the reload instead of the failed first
        // retrieval.
        server.requests.clear();
        server.reply("Return", String.format(RETURN_REPLY, "Return", ""));
        // Pausing and resuming, as happens when Login closes, must load the list again with the
        // date and cash flag from the original intent.
        screen.pause().resume();
        ScriptedServer.idleUntil(() -> refund.tr_items.size() > 0);

        String retrieval = server.request("Return");
        assertTrue(String.valueOf(retrieval), retrieval != null && retrieval.contains("<Date>17.12.2026</Date>")
                && retrieval.contains("<Cash>true</Cash>"));
        // The single Trn in the reply gives exactly one list row.
        assertEquals(1, refund.tr_items.size());
    }

    @Test
    public void anExpiredSessionDuringACashRefundDropsTheRefundAndKeepsTheSale() throws Exception {
        Config.processes.payCash = 1;
        server.reply("Return", String.format(RETURN_REPLY, "Return", ""));
        // The list loads, but ReturnCash is answered with result code 31 and "Unknown session".
        server.reply("ReturnCash", "<ReturnCash MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>31</ResultCode>"
                + "<ResultStr>Unknown session</ResultStr></ReturnCash>");
        DatabaseManager database = DatabaseManager.getInstance(AcquiringApplication.app);
        database.openDatabase();
        // A sale stored beforehand with day "3" and number 5, matching the listed row.
        database.addTransaction(new Transaction(5, System.currentTimeMillis(), "", "150.50", 0, "3", "5", "cashier"));
        database.closeDatabase();

        final Return refund = Robolectric.buildActivity(Return.class,
                new Intent().putExtra("Cash", true).putExtra("Date", "17.12.2026")).setup().get();
        ScriptedServer.idleUntil(() -> refund.tr_items.size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        ReversalTest.pick((ListView) refund.findViewById(R.id.lstTransactions), 0);
        ScriptedServer.tap(refund.btnNext);
        // Waits until the ReturnCash request has been recorded and a dialog with an OK button is
        // showing.
        ScriptedServer.idleUntil(() -> server.request("ReturnCash") != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));

        // After acknowledging, the table holds only the original sale: no refund row remains, and
        // the sale keeps its number 5 and its cash payment type.
        assertEquals(1, stored().size());
        assertEquals("5", stored().get(0).getTransNum());
        assertEquals(Transaction.TYPE_CASH_PAYMENT, stored().get(0).getType());
    }

    @Test
    public void aRefundAboveWhatWasPaidIsRefused() throws Exception {
        Intent intent = new Intent(AcquiringApplication.app, SumParam.class);
        // Opens the amount screen with type 2 and 150.50 as its sum extra, which the test expects
        // to act as the upper limit.
        intent.putExtra("com.renmelio.acquiring.activity.SumParam.type", 2);
        intent.putExtra("com.renmelio.acquiring.activity.SumParam.sum", "150.50");

        // 150.51 is one cent above the limit, so the screen must stay open.
        SumParam above = enterAmount(Robolectric.buildActivity(SumParam.class, intent).setup().get(), "150", "51");
        assertTrue(!above.isFinishing());
        // An amount equal to the limit is accepted and returned as the "sum" extra.
        SumParam equal = enterAmount(Robolectric.buildActivity(SumParam.class, intent).setup().get(), "150", "50");
        assertEquals(Activity.RESULT_OK, shadowOf(equal).getResultCode());
        assertEquals("150.50", shadowOf(equal).getResultIntent().getStringExtra("sum"));
        // No retrieval is sent, because the amount check happens only on the screen.
        assertNull(server.request("Return"));
    }

    @Test
    public void withNothingToRefundTheOperatorIsToldAndTheScreenCloses() throws Exception {
        // A successful reply with an empty Trans element.
        server.reply("Return", "<Return MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout><Trans></Trans></Return>");

        final Return refund = Robolectric.buildActivity(Return.class,
                new Intent().putExtra("Cash", true).putExtra("Date", "17.12.2026")).setup().get();
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);

        Dialog message = ShadowDialog.getLatestDialog();
        // The message must be the no_reversal_operations text, and OK must close the refund
        // screen.
        assertEquals(refund.getString(R.string.no_reversal_operations),
                ((TextView) message.findViewById(R.id.lblMessage)).getText().toString());
        ScriptedServer.tap(message.findViewById(R.id.btnOk));
        assertTrue(refund.isFinishing());
    }
}
