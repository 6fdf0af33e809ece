/*
 * Keeps one process-wide SQLite connection for the transactions table and maps Transaction objects
 * to and from its rows. getInstance creates the single manager and its helper. openDatabase and
 * closeDatabase share a counter, so the writable database is fetched on the first open and the
 * helper is closed only when the last user closes. Every data method works on the shared database
 * field, so callers must open before use and balance each open with a close. Writes copy every
 * Transaction field into ContentValues and store the two boolean flags as 1 or 0, while reads copy
 * each column back by name and treat only 1 as true.
 */
package com.renmelio.acquiring.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renmelio.acquiring.data.Transaction;
import com.renmelio.log.terminal.CustomLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase. The connection is fetched
	 * when this goes from 0 to 1, and the helper is closed when it returns to 0.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	/**
	 * Lazily created single manager, guarded by the class lock in getInstance.
	 */
	private static DatabaseManager instance;
	/**
	 * Static and set by the private constructor, so every use of the manager goes through this one
	 * helper.
	 */
	private static MySqlHelper dbHelper;
	/**
	 * Connection returned by the first openDatabase and used by every data method. It is only
	 * usable between an open and its matching close.
	 */
	private SQLiteDatabase database;
	public static final String TAG = "sql";

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DatabaseManager(Context context) {
		dbHelper = new MySqlHelper(context);
	}

	/**
	 * The context is used only on the first call. Later calls return the existing manager and
	 * ignore c. The method is synchronized so two threads cannot both see null and create two
	 * helpers.
	 */
	public static synchronized DatabaseManager getInstance(Context c) {
		if (instance == null) {
			instance = new DatabaseManager(c);
		}
		return instance;
	}

	/**
	 * Example: three callers open in turn. Only the first (counter 1) calls getWritableDatabase;
	 * the second and third (counters 2 and 3) get the same cached connection.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * The helper is closed only when the count drops back to 0, for example after the third of
	 * three closes. Earlier closes leave the connection open for the remaining users.
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			dbHelper.close();
		}
	}

	/**
	 * Inserts one row built from all Transaction fields and requires an open database. The new row
	 * id is not kept, so the row can later be found only by its transaction number.
	 */
	public void addTransaction(Transaction t) {
		ContentValues cv = new ContentValues();
		cv.put(MySqlHelper.COLUMN_TYPE, t.getType());
		cv.put(MySqlHelper.COLUMN_TIME, t.getTime());
		cv.put(MySqlHelper.COLUMN_CARDNUMBER, t.getCardnumber());
		cv.put(MySqlHelper.COLUMN_AMOUNT, t.getAmount());
		cv.put(MySqlHelper.COLUMN_STATUS, t.getStatus());
		cv.put(MySqlHelper.COLUMN_SINGPATH, t.getSignPath());
		cv.put(MySqlHelper.COLUMN_OPERDAYNUM, t.getOperDayNum());
		cv.put(MySqlHelper.COLUMN_TRANSNUM, t.getTransNum());
		cv.put(MySqlHelper.COLUMN_OPLOGIN, t.getOpLogin());
		cv.put(MySqlHelper.COLUMN_SINGPHONE, t.getSignPhone());
		cv.put(MySqlHelper.COLUMN_SIGNEMAIL, t.getSignEmail());
		cv.put(MySqlHelper.COLUMN_TRACKDATA, t.getTrackData());
		cv.put(MySqlHelper.COLUMN_PATENTTRNUM, t.getParentTrNum());
		cv.put(MySqlHelper.COLUMN_PRINT, t.getPrint());
		cv.put(MySqlHelper.COLUMN_TYPECARD, t.getTypeCard());
		cv.put(MySqlHelper.COLUMN_EXPDATE, t.getExpDate());
		cv.put(MySqlHelper.COLUMN_OWNER, t.getOwner());
		cv.put(MySqlHelper.COLUMN_NAMEFIRMPRINT, t.getNameFirmPrint());
		cv.put(MySqlHelper.COLUMN_GOODSNAMEPRINT, t.getGoodsNamePrint());
		cv.put(MySqlHelper.COLUMN_PAYMENTTYPEPRINT, t.getPaymentTypePrint());
		cv.put(MySqlHelper.COLUMN_DOCNUMBERPRINT, t.getDocNumberPrint());
		cv.put(MySqlHelper.COLUMN_CHECKNUMBERPRINT, t.getCheckNumberPrint());
		cv.put(MySqlHelper.COLUMN_INNPRINT, t.getINNPrint());
		cv.put(MySqlHelper.COLUMN_PDPRINT, t.getPDPrint());
		cv.put(MySqlHelper.COLUMN_CASH, t.getCash());
		cv.put(MySqlHelper.COLUMN_YES_PRINT_RETURN,t.getYesPrintReturn());
		// Booleans are stored as integers because SQLite has no boolean type. Readers treat only 1
		// as true.
		if (t.isReturned())
			cv.put(MySqlHelper.COLUMN_ISRETURNED, 1);
		else
			cv.put(MySqlHelper.COLUMN_ISRETURNED, 0);
		if (t.isSuccessful())
			cv.put(MySqlHelper.COLUMN_SUCCESSUL, 1);
		else
			cv.put(MySqlHelper.COLUMN_SUCCESSUL, 0);
		cv.put(MySqlHelper.COLUMN_CURRENCYCODE, t.getCurrencyCode());
		cv.put(MySqlHelper.COLUMN_CURRENCYNAME, t.getCurrencyName());

		database.insert(MySqlHelper.TABLE_TRANSACTIONS, null, cv);

	}

	/**
	 * Returns every row of the table as a new Transaction per row, in the order SQLite yields
	 * them, since there is no ORDER BY. An empty table gives an empty list.
	 */
	public ArrayList<Transaction> getAllTransactions() {
		ArrayList<Transaction> arrT = new ArrayList<Transaction>();
		// Columns are read back by name through getColumnIndex, so the order of allColumns does
		// not matter. The id column is fetched but never copied into the Transaction.
		Cursor c = database.query(MySqlHelper.TABLE_TRANSACTIONS, allColumns,
				null, null, null, null, null);
		c.moveToFirst();
		if (c!=null){
		if (c.getCount() > 0) {
			// Walks the cursor from the first row until it passes the last, advancing at the end
			// of each pass.
			while (!c.isAfterLast()) {
				Transaction t = new Transaction();
				t.setType(c.getInt(c.getColumnIndex(MySqlHelper.COLUMN_TYPE)));
				t.setTime(c.getLong(c.getColumnIndex(MySqlHelper.COLUMN_TIME)));
				t.setCardnumber(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_CARDNUMBER)));
				t.setAmount(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_AMOUNT)));
				t.setStatus(c.getInt(c.getColumnIndex(MySqlHelper.COLUMN_STATUS)));
				t.setSignPath(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_SINGPATH)));
				t.setoperDayNum(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_OPERDAYNUM)));
				t.setTransNum(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_TRANSNUM)));
				t.setOpLogin(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_OPLOGIN)));
				t.setSignPhone(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_SINGPHONE)));
				t.setSignEmail(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_SIGNEMAIL)));
				t.setTrackData(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_TRACKDATA)));
				t.setParentTrNum(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_PATENTTRNUM)));
				t.setPrint(c.getInt(c
						.getColumnIndex(MySqlHelper.COLUMN_PRINT)));
				t.setTypeCard(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_TYPECARD)));
				t.setExpDate(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_EXPDATE)));
				t.setOwner(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_OWNER)));
				t.setNameFirmPrint(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_NAMEFIRMPRINT)));
				t.setGoodsNamePrint(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_GOODSNAMEPRINT)));
				t.setPaymentTypePrint(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_PAYMENTTYPEPRINT)));
				t.setDocNumberPrint(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_DOCNUMBERPRINT)));
				t.setCheckNumberPrint(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_CHECKNUMBERPRINT)));
				t.setINNPrint(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_INNPRINT)));
				t.setPDPrint(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_PDPRINT)));
				t.setCash(c.getString(c.getColumnIndex(MySqlHelper.COLUMN_CASH)));
				t.setYesPrintReturn(c.getString(c
						.getColumnIndex(MySqlHelper.COLUMN_YES_PRINT_RETURN)));
				// Any stored value other than 1, such as 0 or 2, maps to false.
				if (c.getInt(c.getColumnIndex(MySqlHelper.COLUMN_ISRETURNED)) == 1)
					t.setReturned(true);
				else
					t.setReturned(false);
				// The same rule as the returned flag: only 1 counts as successful.
				if (c.getInt(c.getColumnIndex(MySqlHelper.COLUMN_SUCCESSUL)) == 1)
					t.setSuccessful(true);
				else
					t.setSuccessful(false);
				t.setCurrencyCode(c.getString(c.getColumnIndex(MySqlHelper.COLUMN_CURRENCYCODE)));
				t.setCurrencyName(c.getString(c.getColumnIndex(MySqlHelper.COLUMN_CURRENCYNAME)));
				arrT.add(t);
				c.moveToNext();
			}
		}
		// The cursor is closed after the walk to release its resources.
		c.close();
		}
		if (arrT == null)
			arrT = new ArrayList<Transaction>();
		return arrT;
	}

	public void deleteAll() {
		int deleted = database.delete(MySqlHelper.TABLE_TRANSACTIONS, null, null);
		CustomLog.d(TAG, "Delete operation res = " + deleted);
	}

	/**
	 * Counts rows by running a full query over all columns and reading the cursor's row count. The
	 * starting value of -1 is returned only if the cursor is null.
	 */
	public int getTransactionsCount() {
		int count = -1;
		Cursor c = database.query(MySqlHelper.TABLE_TRANSACTIONS, allColumns,
				null, null, null, null, null);
		c.moveToFirst();
		if (c != null) {
			count = c.getCount();
			c.close();
		}

		return count;
	}

	/**
	 * Returns the first row whose transaction number matches trnum under LIKE, or null when none
	 * match. Because LIKE is used, % and _ in trnum act as wildcards, and SQLite compares ASCII
	 * letters case-insensitively by default.
	 */
	public Transaction findByTransNum(String trnum) {
		Transaction t = null;
		database.execSQL("PRAGMA cache_size=6000");
		database.execSQL("PRAGMA synchronous=OFF");
		database.execSQL("PRAGMA count_changes=OFF");
		String whereClause = "transnum LIKE ? ";
		String[] whereArgs = {trnum};
		// LIMIT 1 is appended after the placeholder, so at most one row comes back and the
		// do-while below runs at most once.
		whereClause += " LIMIT 1";
		String sql = "SELECT * FROM " + MySqlHelper.TABLE_TRANSACTIONS
				+ " WHERE " + whereClause;
		CustomLog.d(TAG, "Sql =>" + sql);
		// trnum is bound to the ? placeholder rather than concatenated into the SQL text.
		Cursor c = database.rawQuery(sql, whereArgs);
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					if (!c.isAfterLast()) {
						do {
							t = new Transaction();
							t.setType(c.getInt(c
									.getColumnIndex(MySqlHelper.COLUMN_TYPE)));
							t.setTime(c
									.getLong(c
											.getColumnIndex(MySqlHelper.COLUMN_TIME)));
							t.setCardnumber(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_CARDNUMBER)));
							t.setAmount(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_AMOUNT)));
							t.setStatus(c.getInt(c
									.getColumnIndex(MySqlHelper.COLUMN_STATUS)));
							t.setSignPath(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_SINGPATH)));
							t.setoperDayNum(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_OPERDAYNUM)));
							t.setTransNum(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_TRANSNUM)));
							t.setOpLogin(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_OPLOGIN)));
							t.setSignPhone(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_SINGPHONE)));
							t.setSignEmail(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_SIGNEMAIL)));
							t.setTrackData(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_TRACKDATA)));
							t.setParentTrNum(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_PATENTTRNUM)));
							t.setPrint(c.getInt(c
									.getColumnIndex(MySqlHelper.COLUMN_PRINT)));
							t.setTypeCard(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_TYPECARD)));
							t.setExpDate(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_EXPDATE)));
							t.setOwner(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_OWNER)));
							t.setNameFirmPrint(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_NAMEFIRMPRINT)));
							t.setGoodsNamePrint(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_GOODSNAMEPRINT)));
							t.setPaymentTypePrint(c
									.getString(c
											.getColumnIndex(MySqlHelper.COLUMN_PAYMENTTYPEPRINT)));
							t.setDocNumberPrint(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_DOCNUMBERPRINT)));
							t.setCheckNumberPrint(c
									.getString(c
											.getColumnIndex(MySqlHelper.COLUMN_CHECKNUMBERPRINT)));
							t.setINNPrint(c
									.getString(c.getColumnIndex(MySqlHelper.COLUMN_INNPRINT)));
							t.setPDPrint(c
									.getString(c.getColumnIndex(MySqlHelper.COLUMN_PDPRINT)));
							t.setCash(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_CASH)));
							t.setYesPrintReturn(c.getString(c
									.getColumnIndex(MySqlHelper.COLUMN_YES_PRINT_RETURN)));
							if (c.getInt(c
									.getColumnIndex(MySqlHelper.COLUMN_ISRETURNED)) == 1)
								t.setReturned(true);
							else
								t.setReturned(false);
							if (c.getInt(c
									.getColumnIndex(MySqlHelper.COLUMN_SUCCESSUL)) == 1)
								t.setSuccessful(true);
							else
								t.setSuccessful(false);
							t.setCurrencyCode(c.getString(c.getColumnIndex(MySqlHelper.COLUMN_CURRENCYCODE)));
							t.setCurrencyName(c.getString(c.getColumnIndex(MySqlHelper.COLUMN_CURRENCYNAME)));
						} while (c.moveToNext());
					}
				}
			}
			c.close();
		}
		return t;
	}

	/**
	 * Deletes rows whose transaction number equals t's exactly. A null t does nothing, and a null
	 * number skips the delete and logs failure. delete returns the count of removed rows (0 or
	 * more), so success is logged even when nothing matched.
	 */
	public void deleteTransaction(Transaction t) {
		int res = -1;
		if (t != null) {
			String transNum = t.getTransNum();
			if (transNum != null) {
				res = database.delete(MySqlHelper.TABLE_TRANSACTIONS,
						MySqlHelper.COLUMN_TRANSNUM + "=?",
						new String[] { transNum });
			}

			if (res > -1)
				CustomLog.d(TAG, "Delete succefull");
			else
				CustomLog.d(TAG, "Delete failed");
		}
	}

	/**
	 * Rewrites every column of the rows matching t's transaction number from t, except the
	 * returned flag, which comes from isReturned. Example: t.isReturned() is false and isReturned
	 * is true, so the column is stored as 1. The transnum column is set to its own match value, so
	 * the key is unchanged.
	 */
	public void updateTransaction(Transaction t, boolean isReturned) {
		int res = -1;
		if (t != null) {
			ContentValues cv = new ContentValues();
			cv.put(MySqlHelper.COLUMN_TYPE, t.getType());
			cv.put(MySqlHelper.COLUMN_TIME, t.getTime());
			cv.put(MySqlHelper.COLUMN_CARDNUMBER, t.getCardnumber());
			cv.put(MySqlHelper.COLUMN_AMOUNT, t.getAmount());
			cv.put(MySqlHelper.COLUMN_STATUS, t.getStatus());
			cv.put(MySqlHelper.COLUMN_SINGPATH, t.getSignPath());
			cv.put(MySqlHelper.COLUMN_OPERDAYNUM, t.getOperDayNum());
			cv.put(MySqlHelper.COLUMN_TRANSNUM, t.getTransNum());
			cv.put(MySqlHelper.COLUMN_OPLOGIN, t.getOpLogin());
			cv.put(MySqlHelper.COLUMN_SINGPHONE, t.getSignPhone());
			cv.put(MySqlHelper.COLUMN_SIGNEMAIL, t.getSignEmail());
			cv.put(MySqlHelper.COLUMN_TRACKDATA, t.getTrackData());
			cv.put(MySqlHelper.COLUMN_PATENTTRNUM, t.getParentTrNum());
			cv.put(MySqlHelper.COLUMN_PRINT, t.getPrint());
			cv.put(MySqlHelper.COLUMN_TYPECARD, t.getTypeCard());
			cv.put(MySqlHelper.COLUMN_EXPDATE, t.getExpDate());
			cv.put(MySqlHelper.COLUMN_OWNER, t.getOwner());
			cv.put(MySqlHelper.COLUMN_NAMEFIRMPRINT, t.getNameFirmPrint());
			cv.put(MySqlHelper.COLUMN_GOODSNAMEPRINT, t.getGoodsNamePrint());
			cv.put(MySqlHelper.COLUMN_PAYMENTTYPEPRINT, t.getPaymentTypePrint());
			cv.put(MySqlHelper.COLUMN_DOCNUMBERPRINT, t.getDocNumberPrint());
			cv.put(MySqlHelper.COLUMN_CHECKNUMBERPRINT, t.getCheckNumberPrint());
			cv.put(MySqlHelper.COLUMN_INNPRINT, t.getINNPrint());
			cv.put(MySqlHelper.COLUMN_PDPRINT, t.getPDPrint());
			cv.put(MySqlHelper.COLUMN_CASH, t.getCash());
			cv.put(MySqlHelper.COLUMN_YES_PRINT_RETURN,t.getYesPrintReturn());
			if (isReturned)
				cv.put(MySqlHelper.COLUMN_ISRETURNED, 1);
			else
				cv.put(MySqlHelper.COLUMN_ISRETURNED, 0);
			if (t.isSuccessful())
				cv.put(MySqlHelper.COLUMN_SUCCESSUL, 1);
			else
				cv.put(MySqlHelper.COLUMN_SUCCESSUL, 0);
			cv.put(MySqlHelper.COLUMN_CURRENCYCODE, t.getCurrencyCode());
			cv.put(MySqlHelper.COLUMN_CURRENCYNAME, t.getCurrencyName());
			String transNum = t.getTransNum();
			if (transNum != null) {
				// update returns the number of rows changed, so res becomes 0 or more once the
				// update runs. It stays -1 only when transNum is null.
				res = database.update(MySqlHelper.TABLE_TRANSACTIONS, cv,
						MySqlHelper.COLUMN_TRANSNUM + "=?",
						new String[] { transNum });
			}
			if (res > -1)
				CustomLog.d(TAG, "Update succefull");
			else
				CustomLog.d(TAG, "Update failed");
		}
	}

	/**
	 * Same full-row rewrite as updateTransaction(t), except that the type column takes the type
	 * argument instead of t.getType(). The object t itself is not modified.
	 */
	public void updateTransactionByType(Transaction t, int type) {
		int res = -1;
		if (t != null) {
			ContentValues cv = new ContentValues();
			cv.put(MySqlHelper.COLUMN_TYPE, type);
			cv.put(MySqlHelper.COLUMN_TIME, t.getTime());
			cv.put(MySqlHelper.COLUMN_CARDNUMBER, t.getCardnumber());
			cv.put(MySqlHelper.COLUMN_AMOUNT, t.getAmount());
			cv.put(MySqlHelper.COLUMN_STATUS, t.getStatus());
			cv.put(MySqlHelper.COLUMN_SINGPATH, t.getSignPath());
			cv.put(MySqlHelper.COLUMN_OPERDAYNUM, t.getOperDayNum());
			cv.put(MySqlHelper.COLUMN_TRANSNUM, t.getTransNum());
			cv.put(MySqlHelper.COLUMN_OPLOGIN, t.getOpLogin());
			cv.put(MySqlHelper.COLUMN_SINGPHONE, t.getSignPhone());
			cv.put(MySqlHelper.COLUMN_SIGNEMAIL, t.getSignEmail());
			cv.put(MySqlHelper.COLUMN_TRACKDATA, t.getTrackData());
			cv.put(MySqlHelper.COLUMN_PATENTTRNUM, t.getParentTrNum());
			cv.put(MySqlHelper.COLUMN_PRINT, t.getPrint());
			cv.put(MySqlHelper.COLUMN_TYPECARD, t.getTypeCard());
			cv.put(MySqlHelper.COLUMN_EXPDATE, t.getExpDate());
			cv.put(MySqlHelper.COLUMN_OWNER, t.getOwner());
			cv.put(MySqlHelper.COLUMN_NAMEFIRMPRINT, t.getNameFirmPrint());
			cv.put(MySqlHelper.COLUMN_GOODSNAMEPRINT, t.getGoodsNamePrint());
			cv.put(MySqlHelper.COLUMN_PAYMENTTYPEPRINT, t.getPaymentTypePrint());
			cv.put(MySqlHelper.COLUMN_DOCNUMBERPRINT, t.getDocNumberPrint());
			cv.put(MySqlHelper.COLUMN_CHECKNUMBERPRINT, t.getCheckNumberPrint());
			cv.put(MySqlHelper.COLUMN_INNPRINT, t.getINNPrint());
			cv.put(MySqlHelper.COLUMN_PDPRINT, t.getPDPrint());
			cv.put(MySqlHelper.COLUMN_CASH, t.getCash());
			cv.put(MySqlHelper.COLUMN_YES_PRINT_RETURN,t.getYesPrintReturn());
			if (t.isReturned())
				cv.put(MySqlHelper.COLUMN_ISRETURNED, 1);
			else
				cv.put(MySqlHelper.COLUMN_ISRETURNED, 0);
			if (t.isSuccessful())
				cv.put(MySqlHelper.COLUMN_SUCCESSUL, 1);
			else
				cv.put(MySqlHelper.COLUMN_SUCCESSUL, 0);
			cv.put(MySqlHelper.COLUMN_CURRENCYCODE, t.getCurrencyCode());
			cv.put(MySqlHelper.COLUMN_CURRENCYNAME, t.getCurrencyName());
			String transNum = t.getTransNum();
			if (transNum != null) {
				res = database.update(MySqlHelper.TABLE_TRANSACTIONS, cv,
						MySqlHelper.COLUMN_TRANSNUM + "=?",
						new String[] { transNum });
			}
			if (res > -1)
				CustomLog.d(TAG, "Update succefull");
			else
				CustomLog.d(TAG, "Update failed");
		}
	}

	/**
	 * Writes all of t's current field values over the rows with t's transaction number, using t's
	 * own returned and successful flags.
	 */
	public void updateTransaction(Transaction t) {
		int res = -1;
		if (t != null) {
			ContentValues cv = new ContentValues();
			cv.put(MySqlHelper.COLUMN_TYPE, t.getType());
			cv.put(MySqlHelper.COLUMN_TIME, t.getTime());
			cv.put(MySqlHelper.COLUMN_CARDNUMBER, t.getCardnumber());
			cv.put(MySqlHelper.COLUMN_AMOUNT, t.getAmount());
			cv.put(MySqlHelper.COLUMN_STATUS, t.getStatus());
			cv.put(MySqlHelper.COLUMN_SINGPATH, t.getSignPath());
			cv.put(MySqlHelper.COLUMN_OPERDAYNUM, t.getOperDayNum());
			cv.put(MySqlHelper.COLUMN_TRANSNUM, t.getTransNum());
			cv.put(MySqlHelper.COLUMN_OPLOGIN, t.getOpLogin());
			cv.put(MySqlHelper.COLUMN_SINGPHONE, t.getSignPhone());
			cv.put(MySqlHelper.COLUMN_SIGNEMAIL, t.getSignEmail());
			cv.put(MySqlHelper.COLUMN_TRACKDATA, t.getTrackData());
			cv.put(MySqlHelper.COLUMN_PATENTTRNUM, t.getParentTrNum());
			cv.put(MySqlHelper.COLUMN_PRINT, t.getPrint());
			cv.put(MySqlHelper.COLUMN_TYPECARD, t.getTypeCard());
			cv.put(MySqlHelper.COLUMN_EXPDATE, t.getExpDate());
			cv.put(MySqlHelper.COLUMN_OWNER, t.getOwner());
			cv.put(MySqlHelper.COLUMN_NAMEFIRMPRINT, t.getNameFirmPrint());
			cv.put(MySqlHelper.COLUMN_GOODSNAMEPRINT, t.getGoodsNamePrint());
			cv.put(MySqlHelper.COLUMN_PAYMENTTYPEPRINT, t.getPaymentTypePrint());
			cv.put(MySqlHelper.COLUMN_DOCNUMBERPRINT, t.getDocNumberPrint());
			cv.put(MySqlHelper.COLUMN_CHECKNUMBERPRINT, t.getCheckNumberPrint());
			cv.put(MySqlHelper.COLUMN_INNPRINT, t.getINNPrint());
			cv.put(MySqlHelper.COLUMN_PDPRINT, t.getPDPrint());
			cv.put(MySqlHelper.COLUMN_CASH, t.getCash());
			cv.put(MySqlHelper.COLUMN_YES_PRINT_RETURN,t.getYesPrintReturn());
			if (t.isReturned())
				cv.put(MySqlHelper.COLUMN_ISRETURNED, 1);
			else
				cv.put(MySqlHelper.COLUMN_ISRETURNED, 0);
			if (t.isSuccessful())
				cv.put(MySqlHelper.COLUMN_SUCCESSUL, 1);
			else
				cv.put(MySqlHelper.COLUMN_SUCCESSUL, 0);
			cv.put(MySqlHelper.COLUMN_CURRENCYCODE, t.getCurrencyCode());
			cv.put(MySqlHelper.COLUMN_CURRENCYNAME, t.getCurrencyName());
			String transNum = t.getTransNum();
			if (transNum != null) {
				res = database.update(MySqlHelper.TABLE_TRANSACTIONS, cv,
						MySqlHelper.COLUMN_TRANSNUM + "=?",
						new String[] { transNum });
			}
			if (res > -1)
				CustomLog.d(TAG, "Update succefull");
			else
				CustomLog.d(TAG, "Update failed");
		}
	}

	/**
	 * Same full-row rewrite, but the print column takes the print argument. For example, if
	 * t.getPrint() is 0 and print is 1, the row stores 1 while t still holds 0.
	 */
	public void updateTransactionByPrint(Transaction t, int print) {
		int res = -1;
		if (t != null) {
			ContentValues cv = new ContentValues();
			cv.put(MySqlHelper.COLUMN_TYPE, t.getType());
			cv.put(MySqlHelper.COLUMN_TIME, t.getTime());
			cv.put(MySqlHelper.COLUMN_CARDNUMBER, t.getCardnumber());
			cv.put(MySqlHelper.COLUMN_AMOUNT, t.getAmount());
			cv.put(MySqlHelper.COLUMN_STATUS, t.getStatus());
			cv.put(MySqlHelper.COLUMN_SINGPATH, t.getSignPath());
			cv.put(MySqlHelper.COLUMN_OPERDAYNUM, t.getOperDayNum());
			cv.put(MySqlHelper.COLUMN_TRANSNUM, t.getTransNum());
			cv.put(MySqlHelper.COLUMN_OPLOGIN, t.getOpLogin());
			cv.put(MySqlHelper.COLUMN_SINGPHONE, t.getSignPhone());
			cv.put(MySqlHelper.COLUMN_SIGNEMAIL, t.getSignEmail());
			cv.put(MySqlHelper.COLUMN_TRACKDATA, t.getTrackData());
			cv.put(MySqlHelper.COLUMN_PATENTTRNUM, t.getParentTrNum());
			cv.put(MySqlHelper.COLUMN_PRINT, print);
			cv.put(MySqlHelper.COLUMN_TYPECARD, t.getTypeCard());
			cv.put(MySqlHelper.COLUMN_EXPDATE, t.getExpDate());
			cv.put(MySqlHelper.COLUMN_OWNER, t.getOwner());
			cv.put(MySqlHelper.COLUMN_NAMEFIRMPRINT, t.getNameFirmPrint());
			cv.put(MySqlHelper.COLUMN_GOODSNAMEPRINT, t.getGoodsNamePrint());
			cv.put(MySqlHelper.COLUMN_PAYMENTTYPEPRINT, t.getPaymentTypePrint());
			cv.put(MySqlHelper.COLUMN_DOCNUMBERPRINT, t.getDocNumberPrint());
			cv.put(MySqlHelper.COLUMN_CHECKNUMBERPRINT, t.getCheckNumberPrint());
			cv.put(MySqlHelper.COLUMN_INNPRINT, t.getINNPrint());
			cv.put(MySqlHelper.COLUMN_PDPRINT, t.getPDPrint());
			cv.put(MySqlHelper.COLUMN_CASH, t.getCash());
			cv.put(MySqlHelper.COLUMN_YES_PRINT_RETURN,t.getYesPrintReturn());
			if (t.isReturned())
				cv.put(MySqlHelper.COLUMN_ISRETURNED, 1);
			else
				cv.put(MySqlHelper.COLUMN_ISRETURNED, 0);
			if (t.isSuccessful())
				cv.put(MySqlHelper.COLUMN_SUCCESSUL, 1);
			else
				cv.put(MySqlHelper.COLUMN_SUCCESSUL, 0);
			cv.put(MySqlHelper.COLUMN_CURRENCYCODE, t.getCurrencyCode());
			cv.put(MySqlHelper.COLUMN_CURRENCYNAME, t.getCurrencyName());
			String transNum = t.getTransNum();
			if (transNum != null) {
				res = database.update(MySqlHelper.TABLE_TRANSACTIONS, cv,
						MySqlHelper.COLUMN_TRANSNUM + "=?",
						new String[] { transNum });
			}
			if (res > -1)
				CustomLog.d(TAG, "Update succefull");
			else
				CustomLog.d(TAG, "Update failed");
		}
	}

	/**
	 * Projection used by getAllTransactions and getTransactionsCount. Although it is declared
	 * last, instance field initializers run before the constructor body, so it is set before any
	 * method can use it.
	 */
	private String[] allColumns = { MySqlHelper.COLUMN_ID, MySqlHelper.COLUMN_TYPE,
			MySqlHelper.COLUMN_TIME, MySqlHelper.COLUMN_CARDNUMBER,
			MySqlHelper.COLUMN_AMOUNT, MySqlHelper.COLUMN_STATUS,
			MySqlHelper.COLUMN_SINGPATH, MySqlHelper.COLUMN_OPERDAYNUM,
			MySqlHelper.COLUMN_TRANSNUM, MySqlHelper.COLUMN_OPLOGIN,
			MySqlHelper.COLUMN_SINGPHONE, MySqlHelper.COLUMN_SIGNEMAIL,
			MySqlHelper.COLUMN_TRACKDATA, MySqlHelper.COLUMN_PATENTTRNUM,
			MySqlHelper.COLUMN_ISRETURNED, MySqlHelper.COLUMN_SUCCESSUL,
			MySqlHelper.COLUMN_CURRENCYCODE, MySqlHelper.COLUMN_CURRENCYNAME,
			MySqlHelper.COLUMN_PRINT, MySqlHelper.COLUMN_TYPECARD,
			MySqlHelper.COLUMN_EXPDATE, MySqlHelper.COLUMN_OWNER,
			MySqlHelper.COLUMN_NAMEFIRMPRINT, MySqlHelper.COLUMN_GOODSNAMEPRINT,
			MySqlHelper.COLUMN_PAYMENTTYPEPRINT,
			MySqlHelper.COLUMN_DOCNUMBERPRINT,
			MySqlHelper.COLUMN_CHECKNUMBERPRINT, MySqlHelper.COLUMN_INNPRINT,
			MySqlHelper.COLUMN_PDPRINT, MySqlHelper.COLUMN_CASH,MySqlHelper.COLUMN_YES_PRINT_RETURN };

}
