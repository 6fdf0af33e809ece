/*
 * Stores payment transactions in a single SQLite table and carries them across schema changes.
 * When the database is first created, the table is filled from the in-memory transaction list on
 * AcquiringApplication.model. On a version bump, the existing rows are read back into Transaction
 * objects, the table is dropped and recreated from DATABASE_CREATE, and the rows are inserted
 * again. insertTransaction and getAllTransactions are the two mapping directions between
 * Transaction and the columns. Both work on the database handed in by SQLiteOpenHelper rather than
 * opening one, since they run inside onCreate and onUpgrade.
 */
package com.renmelio.acquiring.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.log.terminal.CustomLog;

import java.util.ArrayList;

public class MySqlHelper extends SQLiteOpenHelper {

    /**
     * Column names serve both as ContentValues keys and as cursor lookups. Renaming one changes
     * the stored schema, so it needs a DATABASE_VERSION bump for existing files to be rebuilt.
     */
    public static final String TABLE_TRANSACTIONS = "transactions";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_TRANSNUM = "transnum";
    public static final String COLUMN_CARDNUMBER = "cardnumber";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_SIGNEMAIL = "signemail";
    public static final String COLUMN_SINGPHONE = "signphone";
    public static final String COLUMN_SINGPATH = "signpath";
    public static final String COLUMN_TRACKDATA = "trackdata";
    public static final String COLUMN_OPLOGIN = "oplogin";
    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_OPERDAYNUM = "operdaynum";
    public static final String COLUMN_PATENTTRNUM= "parenttrnum";
    public static final String COLUMN_ISRETURNED = "isreturned";
    public static final String COLUMN_SUCCESSUL = "successful";
    public static final String COLUMN_TYPECARD = "typecard";
    public static final String COLUMN_EXPDATE = "expdate";
    public static final String COLUMN_CHECKNUMBERPRINT = "checknumberprint";//чек
    public static final String COLUMN_GOODSNAMEPRINT = "goodsnameprint";//наименование товара для печати
    public static final String COLUMN_DOCNUMBERPRINT = "docnumberprint";//документ
    public static final String COLUMN_INNPRINT = "innprint";//ИНН получателя
    public static final String COLUMN_PDPRINT = "pdprint";//платеж
    public static final String COLUMN_PAYMENTTYPEPRINT = "paymenttypeprint";//Тип платежа
    public static final String COLUMN_NAMEFIRMPRINT = "namefirmprint";//просто название
    /**
     * The print, cash and return-print fields are all stored as text columns.
     */
    public static final String COLUMN_PRINT = "print";
    public static final String COLUMN_CASH = "cash_col";
    public static final String COLUMN_YES_PRINT_RETURN = "yesprintreturn";

    /**
     * insertTransaction always writes fixed values into the currency columns instead of taking
     * them from the Transaction.
     */
    public static final String COLUMN_CURRENCYCODE= "currencycode";
    public static final String COLUMN_CURRENCYNAME= "currencyname";

    private static final String DATABASE_NAME = "transactions.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
     * which rebuilds the table from DATABASE_CREATE.
     */
    private static final int DATABASE_VERSION = 8;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_TRANSACTIONS + " (" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_TYPE
            + " integer, " + COLUMN_TIME
            + " INTEGER, " + COLUMN_CARDNUMBER
            + " text, " + COLUMN_AMOUNT
            + " text, " + COLUMN_STATUS
            + " integer, " + COLUMN_SINGPATH
            + " text, " + COLUMN_OPERDAYNUM
            + " text, " + COLUMN_TRANSNUM
            + " text, " + COLUMN_OPLOGIN
            + " text, " + COLUMN_SINGPHONE
            + " text, " + COLUMN_SIGNEMAIL
            + " text, " + COLUMN_TRACKDATA
            + " text, " + COLUMN_PATENTTRNUM
            + " text, " + COLUMN_ISRETURNED
            + " integer, "
            + COLUMN_SUCCESSUL + " integer, "
            + COLUMN_CURRENCYCODE + " text, "
            + COLUMN_PRINT + " text, "
            + COLUMN_CURRENCYNAME + " text, "
            + COLUMN_TYPECARD + " text, "
            + COLUMN_EXPDATE + " text, "
            + COLUMN_OWNER + " text, "
            + COLUMN_NAMEFIRMPRINT + " text, "
            + COLUMN_GOODSNAMEPRINT + " text, "
            + COLUMN_PAYMENTTYPEPRINT + " text, "
            + COLUMN_DOCNUMBERPRINT + " text, "
            + COLUMN_CHECKNUMBERPRINT + " text, "
            + COLUMN_INNPRINT + " text, "
            + COLUMN_PDPRINT + " text, "
            + COLUMN_CASH + " text, "
            + COLUMN_YES_PRINT_RETURN + " text);";

    /**
     * Projection for getAllTransactions; only these columns are read back. Values are found by
     * name through getColumnIndex, so their order does not matter, but any column read there must
     * be listed here or its index is -1.
     */
    private String[] allColumns = { COLUMN_ID,
            COLUMN_TYPE, COLUMN_TIME, COLUMN_CARDNUMBER, COLUMN_AMOUNT,
            COLUMN_STATUS, COLUMN_SINGPATH, COLUMN_OPERDAYNUM, COLUMN_TRANSNUM,
            COLUMN_OPLOGIN, COLUMN_SINGPHONE, COLUMN_SIGNEMAIL, COLUMN_TRACKDATA,
            COLUMN_PATENTTRNUM, COLUMN_ISRETURNED, COLUMN_SUCCESSUL };

    /**
     * Only names the file and version. onCreate or onUpgrade runs later, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public MySqlHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when transactions.db does not exist yet, before any other table access.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

        // Seeds the new table from the transactions already held in memory so they carry over into
        // SQLite; a null or empty list leaves the table empty.
        ArrayList<Transaction> transactions = AcquiringApplication.model.transactions;
        if(transactions != null) {
            CustomLog.d("Import", "import size : "+transactions.size());
        }

        if(transactions != null && transactions.size() > 0) {

            for(Transaction transaction : transactions) {
                insertTransaction(database, transaction);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CustomLog.d(
                MySqlHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // Rows must be read before the DROP, because afterwards they exist only in this list. For
        // example, upgrading with 20 stored rows reinserts 20 rows, each with a new _id assigned
        // by SQLite, since _id is not copied.
        ArrayList<Transaction> transactions = getAllTransactions(db);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSACTIONS);
        db.execSQL(DATABASE_CREATE);

        if(transactions != null && transactions.size() > 0) {

            for(Transaction transaction : transactions) {
                insertTransaction(db, transaction);
            }
        }
    }

    /**
     * Maps one Transaction to a row. _id is left out so SQLite assigns it through autoincrement.
     */
    private void insertTransaction(SQLiteDatabase database, Transaction transaction) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, transaction.getType());
        values.put(COLUMN_TIME, transaction.getTime());
        values.put(COLUMN_CARDNUMBER,transaction.getCardnumber());
        values.put(COLUMN_AMOUNT,transaction.getAmount());
        values.put(COLUMN_STATUS, transaction.getStatus());
        values.put(COLUMN_SINGPATH, transaction.getSignPath());
        values.put(COLUMN_OPERDAYNUM, transaction.getOperDayNum());
        values.put(COLUMN_TRANSNUM,transaction.getTransNum());
        values.put(COLUMN_OPLOGIN, transaction.getOpLogin());
        values.put(COLUMN_SINGPHONE, transaction.getSignPhone());
        values.put(COLUMN_SIGNEMAIL, transaction.getSignEmail());
        values.put(COLUMN_TRACKDATA, transaction.getTrackData());
        values.put(COLUMN_PATENTTRNUM, transaction.getParentTrNum());

        values.put(COLUMN_PRINT, transaction.getPrint());

        values.put(COLUMN_TYPECARD, transaction.getTypeCard());
        values.put(COLUMN_EXPDATE, transaction.getExpDate());
        values.put(COLUMN_OWNER, transaction.getOwner());

        values.put(COLUMN_NAMEFIRMPRINT, transaction.getNameFirmPrint());
        values.put(COLUMN_GOODSNAMEPRINT, transaction.getGoodsNamePrint());
        values.put(COLUMN_PAYMENTTYPEPRINT, transaction.getPaymentTypePrint());
        values.put(COLUMN_DOCNUMBERPRINT, transaction.getDocNumberPrint());
        values.put(COLUMN_CHECKNUMBERPRINT, transaction.getCheckNumberPrint());
        values.put(COLUMN_INNPRINT, transaction.getINNPrint());
        values.put(COLUMN_PDPRINT, transaction.getPDPrint());
        values.put(COLUMN_CASH, transaction.getCash());
        values.put(COLUMN_YES_PRINT_RETURN, transaction.getYesPrintReturn());

        // Booleans are stored as 1 or 0 in integer columns, and getAllTransactions treats only 1
        // as true.
        if(transaction.isReturned()) {
            values.put(COLUMN_ISRETURNED, 1);
        } else {
            values.put(COLUMN_ISRETURNED, 0);
        }

        if(transaction.isSuccessful()) {
            values.put(COLUMN_SUCCESSUL, 1);
        } else {
            values.put(COLUMN_SUCCESSUL, 0);
        }

        // The same fixed currency code and name are written for every row, whatever the
        // Transaction holds.
        values.put(MySqlHelper.COLUMN_CURRENCYCODE, "0643");
        values.put(MySqlHelper.COLUMN_CURRENCYNAME, "руб.");

        // insert returns the new row id, or -1 on failure. That result is only logged, and the
        // caller moves on to the next row.
        long insertId = database.insert(MySqlHelper.TABLE_TRANSACTIONS, null, values);
        CustomLog.d("import", "import id :" + insertId);
    }

    /**
     * Reads every row of the table into new Transaction objects in cursor order; an empty table
     * yields an empty list.
     */
    public ArrayList<Transaction> getAllTransactions(SQLiteDatabase database) {

        ArrayList<Transaction> mTransactions = new ArrayList<Transaction>();

        Transaction transaction;

        Cursor transactionCursor = database.query(MySqlHelper.TABLE_TRANSACTIONS,
                allColumns, null, null, null, null, null);

        // Puts the cursor on the first row; with no rows, the count check below skips the loop.
        transactionCursor.moveToFirst();

        if(transactionCursor != null && transactionCursor.getCount() > 0) {

            while (!transactionCursor.isAfterLast()) {
                transaction = new Transaction();

                // Each value is looked up by column name. time is read as a long to match the
                // INTEGER column filled from getTime.
                transaction.setType(transactionCursor.getInt(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_TYPE)));
                transaction.setTime(transactionCursor.getLong(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_TIME)));
                transaction.setCardnumber(transactionCursor.getString(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_CARDNUMBER)));
                transaction.setAmount(transactionCursor.getString(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_AMOUNT)));
                transaction.setStatus(transactionCursor.getInt(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_STATUS)));
                transaction.setSignPath(transactionCursor.getString(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_SINGPATH)));
                transaction.setoperDayNum(transactionCursor.getString(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_OPERDAYNUM)));
                transaction.setTransNum(transactionCursor.getString(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_TRANSNUM)));
                transaction.setOpLogin(transactionCursor.getString(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_OPLOGIN)));
                transaction.setSignPhone(transactionCursor.getString(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_SINGPHONE)));
                transaction.setSignEmail(transactionCursor.getString(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_SIGNEMAIL)));
                transaction.setTrackData(transactionCursor.getString(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_TRACKDATA)));
                transaction.setParentTrNum(transactionCursor.getString(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_PATENTTRNUM)));

                // Any stored value other than 1, including 0 or null, becomes false.
                if(transactionCursor.getInt(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_ISRETURNED)) == 1) {
                    transaction.setReturned(true);
                } else {
                    transaction.setReturned(false);
                }

                if(transactionCursor.getInt(transactionCursor.getColumnIndex(MySqlHelper.COLUMN_SUCCESSUL)) == 1) {
                    transaction.setSuccessful(true);
                } else {
                    transaction.setSuccessful(false);
                }

                // Currency is set to the same fixed pair that insertTransaction writes, not read
                // from the row.
                transaction.setCurrencyCode("0643");
                transaction.setCurrencyName("руб.");

                mTransactions.add(transaction);
                transactionCursor.moveToNext();
            }

            // Make sure to close the cursor
            transactionCursor.close();
        }
        return mTransactions;
    }
}
