// Stands in for the ActiveAndroid ORM library: a row of the table its subclass's @Table names.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    Long id;

    public Model() {
    }

    /**
     * Inserts the row, or replaces the one with the same id or with the same values in a unique
     * column or group that resolves conflicts by REPLACE. Returns the row id.
     */
    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        table.createIfMissing(db);
        long rowId = db.insertWithOnConflict(table.getName(), null, table.toValues(this),
                SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId != -1) {
            id = rowId;
        }
        return id;
    }

    /**
     * The same object, or a row of the same table with the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Model) || id == null) return false;
        Model other = (Model) obj;
        return id.equals(other.id)
                && TableInfo.of(getClass()).getName().equals(TableInfo.of(other.getClass()).getName());
    }

    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : 31 * TableInfo.of(getClass()).getName().hashCode() + id.hashCode();
    }
}
