// Stands in for the ActiveAndroid ORM library: opens the app's SQLite database for the models.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {

    private static final String DATABASE_NAME = "Application.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper openHelper;

    private ActiveAndroid() {
    }

    /**
     * Tables are created when a model class is first saved or queried.
     */
    public static synchronized void initialize(Context context) {
        dispose();
        openHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
            TableInfo.clearCreated();
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }
}
