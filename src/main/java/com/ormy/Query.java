/*
 * Holds an optional "column = value" filter for one model class and reads the matching rows back
 * as models through Model.create, or counts them.
 */
package com.ormy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

/**
 * The rows of one model class, all of them or those whose column holds a value.
 */
public class Query<T extends Model<T>> {

    private final Class<T> clazz;
    private final String where;
    private final String[] args;

    Query(Class<T> clazz, String column, Long value) {
        this.clazz = clazz;
        // The value is bound as a string argument to the placeholder; the column name goes into
        // the SQL as given.
        this.where = column == null ? null : column + " = ?";
        this.args = column == null ? null : new String[]{String.valueOf(value)};
    }

    public ArrayList<T> list() {
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = Application.getDatabase().table(clazz)
                .query(clazz.getSimpleName(), null, where, args, null, null, Model.sortColumn(clazz));
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Each row is copied into ContentValues and built into a model; reference columns
                // cause more queries inside create.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                list.add(Model.create(clazz, values));
            }
        } finally {
            // The cursor is closed even when building a model throws.
            cursor.close();
        }
        return list;
    }

    public int count() {
        // Counts with the same filter and arguments as list.
        return (int) DatabaseUtils.queryNumEntries(Application.getDatabase().table(clazz),
                clazz.getSimpleName(), where, args);
    }
}
