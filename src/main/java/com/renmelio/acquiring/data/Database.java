/*
 * Keeps transactions in one SQLite table through SQLiteOpenHelper. onCreate builds the table on
 * first open, insertTransaction writes one Transaction per call, and getTransactions reads rows
 * back and logs the first. All three share the column-name constants, so a rename must stay
 * consistent across create, insert and query.
 */
package com.renmelio.acquiring.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmelio.log.terminal.CustomLog;

import java.util.Vector;

// здесь мы только имплементим все что связано с базой sqlite...
public class Database extends SQLiteOpenHelper{
	
	static final String dbName = "dataDB"; 
	/**
	 * The table name is quoted because TRANSACTION is an SQL keyword.
	 */
	static final String tableName = "\"transaction\"";
	static final String firstName = "type";
	static final String secondName = "time";
	static final String thirdName = "cardnumber";
	static final String fourthName = "amount";
	static final String fifthName = "status";
	static final String sixthName = "sign";
	
	/**
	 * Lets callers choose the file name, cursor factory and schema version instead of the defaults
	 * below.
	 */
	public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public Database (Context context) {
		super(context, dbName, null, 33); // TODO магическая константа
	}
	
	@Override
	public void onCreate(SQLiteDatabase mydb) {
		
		CustomLog.d("ekv", "db created");
		// Apart from the auto-filled id, each column here is written by insertTransaction. The
		// DATETIME column receives the long from getTime.
		String command1="CREATE" + " TABLE " + tableName
				+ " (" +
				"id" + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , " +
				firstName + " INTEGER, " +
				secondName + " DATETIME, " +
				thirdName + " TEXT, " +
				fourthName + " TEXT, " +
				fifthName + " INTEGER, " +
				sixthName + " TEXT" +
				")";
		// creating table. Just one table.
		mydb.execSQL(command1);
		}
	
	public void insertTransaction (Transaction tr) {
		CustomLog.d("ekv", "inserttr");
		
		SQLiteDatabase mydb = getWritableDatabase();
		ContentValues newValues = new ContentValues();
		
		// assinging values
		newValues.put(firstName,tr.getType());
		newValues.put(secondName,tr.getTime());
		newValues.put(thirdName,tr.getCardnumber());
		newValues.put(fourthName,tr.getAmount());
		newValues.put(fifthName,tr.getStatus());
		newValues.put(sixthName,tr.getSignPath());
	    // insertOrThrow returns the new row id, and throws SQLException if the insert fails, so
	    // callers learn that the transaction was not saved.
	    long res = mydb.insertOrThrow(tableName, null, newValues);
		
		CustomLog.d("ekv", "insert " + res);
		// The handle is closed after each insert, so the next call opens the database again.
		mydb.close();	
	}
	
	public Vector<Transaction> getTransactions() {
		SQLiteDatabase mydb = getReadableDatabase();

		Cursor c = mydb.query(tableName, new String []{firstName, secondName, thirdName, fourthName, fifthName, sixthName}, null, null, null, null, null);

		Vector<Transaction> result = new Vector<Transaction>();
		// Only the first row, if any, is read. The cursor is closed in finally even if reading
		// that row throws.
		try {
			if (c.moveToFirst()) {
				CustomLog.d("ekv", "result type:" + c.getInt(0) + " time: " + c.getLong(1) + " cardnumber " + c.getString(2));
			}
		} finally {
			c.close();
		}
		
		return null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
