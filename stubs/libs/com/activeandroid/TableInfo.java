// Stands in for the ActiveAndroid ORM library: the table of a Model class, read from its annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TableInfo {

    private static final String ID_COLUMN = "Id";
    private static final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();
    private static final Set<String> created = new HashSet<String>();

    private final Class<? extends Model> type;
    private final String name;
    private final Map<String, Field> columns = new LinkedHashMap<String, Field>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        this.name = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo table = tables.get(type);
        if (table == null) {
            table = new TableInfo(type);
            tables.put(type, table);
        }
        return table;
    }

    static synchronized void clearCreated() {
        created.clear();
    }

    public String getName() {
        return name;
    }

    public synchronized void createIfMissing(SQLiteDatabase db) {
        if (created.contains(name)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        Map<String, Column.ConflictAction> groupActions = new HashMap<String, Column.ConflictAction>();
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            Column column = entry.getValue().getAnnotation(Column.class);
            // Every column is declared TEXT here, while ActiveAndroid derives each column's SQLite
            // type from the field's Java type.
            sql.append(", ").append(entry.getKey()).append(" TEXT");
            if (column.unique()) {
                sql.append(" UNIQUE").append(onConflict(column));
            }
            for (String group : column.uniqueGroups()) {
                if (!groups.containsKey(group)) {
                    groups.put(group, new ArrayList<String>());
                }
                groups.get(group).add(entry.getKey());
                if (column.onUniqueConflicts().length > 0) {
                    groupActions.put(group, column.onUniqueConflicts()[0]);
                }
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            sql.append(", UNIQUE (").append(android.text.TextUtils.join(", ", group.getValue())).append(")");
            if (groupActions.containsKey(group.getKey())) {
                sql.append(" ON CONFLICT ").append(groupActions.get(group.getKey()).name());
            }
        }
        sql.append(")");
        db.execSQL(sql.toString());
        created.add(name);
    }

    private static String onConflict(Column column) {
        return column.onUniqueConflicts().length > 0 ? " ON CONFLICT " + column.onUniqueConflicts()[0].name() : "";
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        if (model.id != null) {
            values.put(ID_COLUMN, model.id);
        }
        try {
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                Object value = entry.getValue().get(model);
                // Values are written as their toString() text; ActiveAndroid stores numeric fields
                // as numbers.
                values.put(entry.getKey(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * One model per row, made with the public no-argument constructor and filled from the columns.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> load(Cursor cursor) {
        List<T> models = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                Model model = type.newInstance();
                model.id = cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN));
                for (Map.Entry<String, Field> entry : columns.entrySet()) {
                    // Fields are set straight from the column's string value; ActiveAndroid reads
                    // and converts each value according to the field's type.
                    entry.getValue().set(model, cursor.getString(cursor.getColumnIndexOrThrow(entry.getKey())));
                }
                models.add((T) model);
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }
}
