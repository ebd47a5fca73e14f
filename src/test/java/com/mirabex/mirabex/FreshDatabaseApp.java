package com.mirabex.mirabex;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import app.database.DatabaseManager;

/**
 * The app as a test starts it (@Config(application = FreshDatabaseApp.class)), on a database of
 * its own. The app keeps one database connection per process (DatabaseManager); the tests of one
 * run share a JVM, so the holder an earlier test left is let go before the app makes its own.
 */
public class FreshDatabaseApp extends ALApp {
    @Override
    public void onCreate() {
        try {
            Field instance = DatabaseManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object held = instance.get(null);
            if (held != null) {
                Field db = DatabaseManager.class.getDeclaredField("database");
                db.setAccessible(true);
                SQLiteDatabase open = (SQLiteDatabase) db.get(held);
                if (open != null && open.isOpen()) open.close();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
