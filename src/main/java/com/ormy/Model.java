/*
 * Maps a model object to its table row by reflection: save inserts or updates from values, delete
 * removes the row by id, and Query reads rows back through create. The same ContentValues are the
 * Parcel format, so writeToParcel and Creator round-trip a model through values and create.
 * Equality and hash go by class and id, so a model with no id equals no object, not even itself,
 * and hashes to 0. Observers are told after each write.
 */
package com.ormy;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ormy.annotations.Column;
import com.ormy.annotations.SortBy;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the table named after the class. Its @Column fields are Strings, ints, longs or other
 * models, which are kept as their ids. A subclass that is Parcelable parcels those same values.
 */
public abstract class Model<T extends Model<T>> {

    /**
     * Null until the first save, which sets it from the inserted row id; delete sets it back to
     * null.
     */
    public Long id;

    /**
     * Subclasses must keep a public constructor taking a Context, because create calls it by
     * reflection.
     */
    public Model(Context context) {
    }

    public static <T extends Model<T>> Query<T> get(Class<T> clazz) {
        // No filter: lists every row, sorted by sortColumn.
        return new Query<T>(clazz, null, null);
    }

    /**
     * The saved model of that class and id, or null when there is none.
     */
    public static <T extends Model<T>> T find(Class<T> clazz, long id) {
        // id is the primary key, so at most one row matches; an empty result gives null.
        List<T> found = new Query<T>(clazz, "id", id).list();
        return found.isEmpty() ? null : found.get(0);
    }

    public <R extends Model<R>> Query<R> refs(Class<R> clazz, String field) {
        // Rows of clazz whose given column holds this model's id, that is, the models that refer
        // to this one.
        return new Query<R>(clazz, field, id);
    }

    public void save() {
        Database database = Application.getDatabase();
        String table = getClass().getSimpleName();
        // A null id means the model was never saved, so it is inserted; insertOrThrow throws on
        // failure, leaving id unset and observers untold.
        if (id == null) {
            id = database.table(getClass()).insertOrThrow(table, null, values());
        } else {
            // Updates the row with this id; when no row has it, nothing changes.
            database.table(getClass()).update(table, values(), "id = ?", new String[]{String.valueOf(id)});
        }
        database.notifyObservers(this);
    }

    public void delete() {
        Database database = Application.getDatabase();
        database.table(getClass()).delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
        // Clearing the id makes a later save insert a new row with a new id.
        id = null;
        database.notifyObservers(this);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        values().writeToParcel(dest, flags);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && id != null && id.equals(((Model<?>) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        // On insert the id is null, and SQLite gives a null INTEGER PRIMARY KEY the next row id.
        values.put("id", id);
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value instanceof Model) {
                    // A referenced model is stored as its id, e.g. a hostGroup with id 3 is stored
                    // as "3"; an unsaved one gives null.
                    value = ((Model<?>) value).id;
                }
                // Every value is put as text; in an INTEGER column SQLite's affinity turns numeric
                // text back into a number, e.g. port "22" is stored as 22.
                values.put(field.getName(), value == null ? null : String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T extends Model<T>> T create(Class<T> clazz, ContentValues values) {
        try {
            // getConstructor only finds a public constructor, so a subclass without a public
            // (Context) one makes this throw IllegalStateException.
            T model = clazz.getConstructor(Context.class).newInstance(Application.dummyContext);
            model.id = values.getAsLong("id");
            for (Field field : columns(clazz)) {
                String value = values.getAsString(field.getName());
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, value);
                } else if (type == int.class) {
                    // A null or missing column reads as 0 for int and long fields.
                    field.setInt(model, value == null ? 0 : Integer.parseInt(value));
                } else if (type == long.class) {
                    field.setLong(model, value == null ? 0 : Long.parseLong(value));
                } else {
                    // Any other field type is taken as a model reference and loaded with find, one
                    // more query per such field; a missing row gives null.
                    field.set(model, value == null ? null : find((Class) type, Long.parseLong(value)));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Field> columns(Class<?> clazz) {
        List<Field> columns = new ArrayList<Field>();
        // getFields returns only public fields, inherited ones included, so an @Column field must
        // be public to be stored.
        for (Field field : clazz.getFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                columns.add(field);
            }
        }
        return columns;
    }

    static String sortColumn(Class<?> clazz) {
        for (Field field : columns(clazz)) {
            if (field.isAnnotationPresent(SortBy.class)) {
                return field.getName();
            }
        }
        return "id";
    }

    /**
     * Reads back a model that writeToParcel wrote.
     */
    public static class Creator<T extends Model<T>> implements Parcelable.Creator<T> {

        private final Class<T> clazz;

        public Creator(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public T createFromParcel(Parcel in) {
            // ContentValues.CREATOR reads back exactly what writeToParcel wrote.
            return create(clazz, ContentValues.CREATOR.createFromParcel(in));
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            // Array.newInstance makes an array of the real model type, which a cast of an Object[]
            // could not.
            return (T[]) Array.newInstance(clazz, size);
        }
    }
}
