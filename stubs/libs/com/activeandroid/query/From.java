// Stands in for the ActiveAndroid ORM library: the table and WHERE clause of a query; the
// arguments are bound as SQL parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private String where;
    private String[] arguments;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    /**
     * A second call replaces the earlier clause and its arguments here, where ActiveAndroid joins
     * the clauses with AND.
     */
    public From where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            arguments[i] = args[i] == null ? null : args[i].toString();
        }
        return this;
    }

    public <T extends Model> List<T> execute() {
        TableInfo table = TableInfo.of(type);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        table.createIfMissing(db);
        Cursor cursor = db.query(table.getName(), null, where, arguments, null, null, null);
        try {
            return table.load(cursor);
        } finally {
            cursor.close();
        }
    }
}
