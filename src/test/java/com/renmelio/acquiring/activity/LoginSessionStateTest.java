/*
 * Checks the message and transaction numbers that Login hands out through static methods, seeding
 * and reading the login preferences directly.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmelio.acquiring.AcquiringApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginSessionStateTest {

    @Test
    public void messageNumberCarriesInstallIdAndAdvancesOnlyWhenIncremented() {
        GetReader.settings = null;
        SharedPreferences prefs = AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("FirstRun", "install-id").putInt("Sequence", 5).commit();

        // With Sequence 5 the number is fourteen digits, a dash, the install id, a dash and 5.
        // Calling again without incMsgNum keeps the -5 ending, and the install id is also left in
        // Login.UUIDN.
        String first = Login.getMsgNum();
        assertTrue(first, first.matches("\\d{14}-install-id-5"));
        assertTrue(Login.getMsgNum().endsWith("-5"));
        assertEquals("install-id", Login.UUIDN);

        // incMsgNum moves 5 to 6 and writes 6 back to Sequence.
        Login.incMsgNum();
        assertTrue(Login.getMsgNum().endsWith("-install-id-6"));
        assertEquals(6, prefs.getInt("Sequence", 0));
    }

    @Test
    public void transactionNumberStartsAtOneAndIncrements() {
        // Expects a starting value of 1, so two increments give 3.
        assertEquals("1", Login.getTransNum());
        Login.incTransNum();
        Login.incTransNum();
        assertEquals("3", Login.getTransNum());
    }
}
