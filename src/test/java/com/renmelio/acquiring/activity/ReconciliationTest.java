/*
 * Tests closing the operating day from the Type screen against a ScriptedServer whose
 * Reconciliation replies decide the outcome. setUp starts from operating day 3 and transaction
 * counter 13, clears the local database and stores four records through ReversalTest.store: a
 * payment, a payment reversal, a return and a second payment. A close is started either by tapping
 * the close-day item and confirming or by opening Type with the ForceClose extra, and the test
 * then waits until the totals dialog or an error message appears. After an accepted close the day
 * number goes up by one, the counter restarts at 1 and the records are gone; after a refused close
 * both stay as they were.
 */
package com.renmelio.acquiring.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.gui.ReconcilationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Close the day (job 13): the day's local records go to the server, the totals of the closed day
 * are shown and a new day starts with no records.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconciliationTest {

    /**
     * Accepting reply used for a plain close and for the final step of a forced close.
     */
    private static final String CLOSED = "<Reconciliation MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
            + "<ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout></Reconciliation>";

    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putInt("OperDay", 3).putInt("TransNum", 13).commit();
        AcquiringApplication.app.initNetworkBlock();
        AcquiringApplication.model = new Model();
        // The database is opened, emptied and closed so only the four records stored below exist.
        DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
        DatabaseManager.getInstance(AcquiringApplication.app).deleteAll();
        DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
        Config.isAlive = true;
        // closeDay = 1 is set before the screen opens, and the close-day item is tapped in two
        // tests.
        Config.processes.closeDay = 1;
        Config.currency.setCode("978");
        Config.currency.setExponent(2);
        Config.currency.setName("EUR");
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        Login.sess_end = System.currentTimeMillis() + 600000L;
        // Records 10 to 13 with amounts 10.50, 20.00, 5.25 and 7.00; the last two arguments differ
        // between records.
        ReversalTest.store(Transaction.TYPE_PAYMENT, "10", "400012******1234", "10.50", true, true);
        ReversalTest.store(Transaction.TYPE_REVERSAL_OF_PAYMENT, "11", "400012******1234", "20.00", true, true);
        ReversalTest.store(Transaction.TYPE_RETURN, "12", "400012******1234", "5.25", true, false);
        ReversalTest.store(Transaction.TYPE_PAYMENT, "13", "400012******1234", "7.00", false, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text of a TextView inside a dialog by its id.
     */
    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertNewDayWithoutRecords() {
        SharedPreferences prefs = AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE);
        // A closed day moves OperDay from 3 to 4 and TransNum from 13 back to 1.
        assertEquals(4, prefs.getInt("OperDay", 0));
        assertEquals(1, prefs.getInt("TransNum", 0));
        // The database is opened around the count and closed again afterwards.
        DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
        assertEquals(0, DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions().size());
        DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
    }

    @Test
    public void closingTheDaySendsItsRecordsAndShowsTheTotals() throws Exception {
        server.reply("Reconciliation", CLOSED);

        Type type = Robolectric.buildActivity(Type.class).setup().get();
        // Taps the close-day item, confirms the dialog that follows, then waits for the totals
        // dialog.
        ScriptedServer.tap(type.findViewById(R.id.layType3));
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ReconcilationDialog);

        String request = server.request("Reconciliation");
        // The request must be a PrimNotification for day 3 and list every stored record; an amount
        // of 10.50 with exponent 2 is sent as 1050 minor units, 5.25 as 525.
        assertTrue(request, request.contains("PrimNotification") && request.contains("<OperDayNum>3</OperDayNum>"));
        assertTrue(request, request.contains("<Trn>10||1||1050||||||||0</Trn>"));
        assertTrue(request, request.contains("<Trn>11||3||2000||||||||0</Trn>"));
        assertTrue(request, request.contains("<Trn>12||2||525||||||||0</Trn>"));
        assertTrue(request, request.contains("<Trn>13||3||700||||||||0</Trn>"));
        Dialog totals = ShadowDialog.getLatestDialog();
        // Only one payment is counted although records 10 and 13 are both payments, and the totals
        // are 10.50 paid, 20 cancelled, shown without decimals, and 5.25 refunded.
        assertTrue(shown(totals, R.id.lblPayCont).endsWith("1"));
        assertTrue(shown(totals, R.id.lblPaySumm).endsWith("10.50 EUR"));
        assertTrue(shown(totals, R.id.lblCancelSumm).endsWith("20 EUR"));
        assertTrue(shown(totals, R.id.lblRefundSumm).endsWith("5.25 EUR"));
        assertNewDayWithoutRecords();
    }

    @Test
    public void forcedCloseSendsTheDetailsTheServerAsksForBeforeFinishing() throws Exception {
        // Replies are registered for each notification kind: the first answer, code 19, asks for
        // details of records 12 and 99, the detail step answers OK, and the final step closes the
        // day.
        server.reply("Reconciliation/PrimNotification", "<Reconciliation MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>19</ResultCode><ResultStr>Totals differ</ResultStr><SessionTimeout>900</SessionTimeout>"
                + "<Trans><Trn>12</Trn><Trn>99</Trn></Trans></Reconciliation>");
        server.reply("Reconciliation/DetailNotification", "<Reconciliation MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><Stat>1</Stat></Reconciliation>");
        server.reply("Reconciliation/FinalNotification", CLOSED);

        // The ForceClose extra makes the Type screen start the close on its own, without any tap.
        Robolectric.buildActivity(Type.class, new Intent().putExtra("ForceClose", 1)).setup();
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ReconcilationDialog);

        int details = 0;
        // Exactly one detail request is expected, for record 12 with amount 525; record 99 has no
        // local record.
        for (String request : server.requests) {
            if (request.contains("DetailNotification")) {
                details++;
                assertTrue(request, request.contains("<OrigTransNum>12</OrigTransNum>") && request.contains("<TransAmount>525</TransAmount>"));
            }
        }
        assertEquals(1, details);
        // The final notification must be the last request the server got.
        assertTrue(server.requests.get(server.requests.size() - 1).contains("FinalNotification"));
        assertTrue(shown(ShadowDialog.getLatestDialog(), R.id.lblRefundSumm).endsWith("5.25 EUR"));
        assertNewDayWithoutRecords();
    }

    @Test
    public void aRefusedCloseKeepsTheDayAndItsRecords() throws Exception {
        // A reply with code 05 refuses the close.
        server.reply("Reconciliation", "<Reconciliation MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>05</ResultCode>"
                + "<ResultStr>Day not closed</ResultStr><SessionTimeout>900</SessionTimeout></Reconciliation>");

        final Type type = Robolectric.buildActivity(Type.class).setup().get();
        ScriptedServer.tap(type.findViewById(R.id.layType3));
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        // Waits until the error message with the server's text is shown; it must also contain the
        // code 05.
        ScriptedServer.idleUntil(() -> shown(ShadowDialog.getLatestDialog(), R.id.lblMessage).contains("Day not closed"));

        assertTrue(shown(ShadowDialog.getLatestDialog(), R.id.lblMessage).contains("05"));
        // The day stays at 3 and all four records remain in the database.
        assertEquals(3, AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).getInt("OperDay", 0));
        DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
        assertEquals(4, DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions().size());
        DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
    }
}
