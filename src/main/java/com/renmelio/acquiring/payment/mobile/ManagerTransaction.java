/*
 * Records a personal-account operation as a transaction in the local database and keeps
 * transaction counters in shared preferences. createOperationPersonalAccount creates and stores
 * the transaction and raises TransNum; updateTransaction, which needs that earlier call, marks the
 * transaction successful and saves LastSuccess. The getters read from the held transaction and
 * return null before one exists, while requestWaiting and requestMobile are plain state for
 * callers.
 */
package com.renmelio.acquiring.payment.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.payment.mobile.interfaces.RequestMobile;

import java.util.Calendar;

public class ManagerTransaction {

    private Context context;
    private Transaction transaction  = null;
    private boolean requestWaiting;
    private SharedPreferences settings;
    private RequestMobile requestMobile;

    public ManagerTransaction(Context context, SharedPreferences settings) {
        this.context = context;
        this.settings = settings;
    }

    public void createOperationPersonalAccount(String operDayNum, String message, String cardNumber) {
        // The transaction starts unsuccessful and not returned, stamped with the current time and
        // Login.OpLogin, and takes its currency from Config.
        transaction = new Transaction(6, Calendar.getInstance().getTimeInMillis(), null, operDayNum, 0, message, cardNumber, Login.OpLogin);
        transaction.setSuccessful(false);
        transaction.setReturned(false);
        transaction.setCurrencyCode(Config.currency.getCode());
        transaction.setCurrencyName(Config.currency.getName());

        // Database writes are skipped when the application object is unset, and the database is
        // opened and closed around each write.
        if (AcquiringApplication.app != null) {
            DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
            DatabaseManager.getInstance(AcquiringApplication.app).addTransaction(transaction);
            DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
        }

        SharedPreferences prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = prefs.edit();
        // The counter starts at 0 when absent, so the first operation stores 1. This uses the
        // "PREFS" file, which may differ from the settings passed to the constructor.
        int trNum = prefs.getInt("TransNum", 0);
        ed.putInt("TransNum", ++trNum);
        ed.commit();
    }


    public void updateTransaction() {
        // Requires a prior createOperationPersonalAccount; with no transaction held this throws
        // NullPointerException.
        transaction.setSuccessful(true);

        if (AcquiringApplication.app != null) {
            DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
            DatabaseManager.getInstance(AcquiringApplication.app).updateTransaction(transaction);
            DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
        }

        int trNum = settings.getInt("TransNum", 0);

        // LastSuccess is one below TransNum except at 1 or below: TransNum 5 stores 4, 1 stores 1
        // and 0 stores 0.
        if (trNum > 1)
            trNum--;

        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("LastSuccess", trNum);
        ed.commit();
    }

    public void setRequestMobile(RequestMobile requestMobile) {
        this.requestMobile = requestMobile;
    }

    public RequestMobile getRequestMobile() {
        return requestMobile;
    }

    public String getTransactionAmount() {
        if (this.transaction != null) {
            // Drops the decimal point, so "12.50" becomes "1250".
            String result = this.transaction.getAmount().replace(".", "");
            return result;
        } else {
            return null;
        }
    }

    public String getTransactioOperDay() {
        if (this.transaction != null) {
            return this.transaction.getOperDayNum();
        } else {
            return null;
        }
    }

    public String getTransactionTransNum() {
        if (this.transaction != null) {
            return this.transaction.getTransNum();
        } else {
            return null;
        }
    }

    public boolean isRequestWaiting() {
        return requestWaiting;
    }

    public void setRequestWaiting(boolean requestWaiting) {
        this.requestWaiting = requestWaiting;
    }
}
