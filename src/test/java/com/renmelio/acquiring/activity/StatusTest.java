/*
 * Seeds the transaction store through DatabaseManager with three payments, then opens the Status
 * screen and inspects its transaction list adapter. The adapter should hold two entries with the
 * newest first. The failed card payment is left out and the failed cash payment stays.
 */
package com.renmelio.acquiring.activity;

import android.widget.ListView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.data.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    /**
     * Every field except the number, the cash value and the success flag is fixed, so the
     * assertions tell rows apart only by their number.
     */
    private static Transaction transaction(String transNum, String cash, boolean successful) {
        Transaction transaction = new Transaction();
        transaction.setType(Transaction.TYPE_PAYMENT);
        transaction.setTime(System.currentTimeMillis());
        transaction.setTransNum(transNum);
        transaction.setAmount("10.50");
        transaction.setCardnumber("4*1234");
        transaction.setCash(cash);
        transaction.setSuccessful(successful);
        return transaction;
    }

    @Test
    public void historyListsSavedOperationsNewestFirstWithoutFailedCardOnes() {
        // Shared static state is set before the screen is built: Config.isAlive, a Login session
        // end 600000 ms (ten minutes) ahead, and a new Model in place of any earlier one.
        Config.isAlive = true;
        Login.sess_end = System.currentTimeMillis() + 600000L;
        AcquiringApplication.model = new Model();
        DatabaseManager database = DatabaseManager.getInstance(AcquiringApplication.app);
        database.openDatabase();
        database.addTransaction(transaction("1", "", true));
        database.addTransaction(transaction("2", "", false));
        // Row 3 failed but has a non-empty cash value and still appears first. Row 2 failed with
        // empty cash and is the one missing from the two-entry list.
        database.addTransaction(transaction("3", "cash", false));
        database.closeDatabase();

        Status status = Robolectric.buildActivity(Status.class).setup().get();

        ListView list = (ListView) status.findViewById(R.id.lstTransactions);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("3", ((Transaction) list.getAdapter().getItem(0)).getTransNum());
        assertEquals("1", ((Transaction) list.getAdapter().getItem(1)).getTransNum());
    }
}
