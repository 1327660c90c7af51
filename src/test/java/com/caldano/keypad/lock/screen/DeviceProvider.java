package com.caldano.keypad.lock.screen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/** Plays a device's provider (call log, SMS, media store) for a test: one in-memory table. */
public class DeviceProvider extends ContentProvider {

    /**
     * An in-memory database holding the one table "t".
     */
    private SQLiteDatabase db;

    /**
     * create(info) runs onCreate, so db exists before the table is made. Columns are the caller's
     * SQL column list.
     */
    static DeviceProvider register(String authority, String columns) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        DeviceProvider provider = Robolectric.buildContentProvider(DeviceProvider.class).create(info).get();
        // _id is always present, so rows can be addressed the way media ids are.
        provider.db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, " + columns + ")");
        return provider;
    }

    DeviceProvider add(Object... pairs) {
        ContentValues row = new ContentValues();
        // Arguments alternate name and value, and every value is stored as text. SQLite's column
        // affinity turns "1" back into an integer in INTEGER columns.
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        db.insert("t", null, row);
        return this;
    }

    int intAt(String column) {
        // Reads only the first row.
        try (Cursor c = db.query("t", new String[] {column}, null, null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Override public boolean onCreate() { db = SQLiteDatabase.create(null); return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("t", projection, selection, args, null, null, order);
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("t", values, selection, args);
    }

    /**
     * Inserts and deletes are ignored; rows come only from add.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override public String getType(Uri uri) { return null; }
}
