package com.ormy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's SQLite database: one table a model class, made on first use, and the observers that
 * are told of each save and delete.
 */
public class Database extends SQLiteOpenHelper {

    private final List<DatabaseObserver> observers = new ArrayList<DatabaseObserver>();
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    Database(Context context) {
        super(context, "ormy.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void registerObserver(DatabaseObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(DatabaseObserver observer) {
        observers.remove(observer);
    }

    void notifyObservers(Model<?> object) {
        // A copy, since an observer may register or unregister others while it is told.
        for (DatabaseObserver observer : new ArrayList<DatabaseObserver>(observers)) {
            observer.databaseObjectUpdated(object);
        }
    }

    SQLiteDatabase table(Class<?> clazz) {
        SQLiteDatabase db = getWritableDatabase();
        if (tables.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + clazz.getSimpleName()
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(clazz)) {
                sql.append(", ").append(field.getName())
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }
}
