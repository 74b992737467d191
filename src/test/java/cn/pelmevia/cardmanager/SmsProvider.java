/*
 * An in-memory SQLite table behind the sms authority: register installs a fresh provider per test,
 * receive inserts through the application's ContentResolver, and query passes projection,
 * selection and sort straight to the table.
 */
package cn.pelmevia.cardmanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's SMS inbox (Android's provider for content://sms): under Robolectric a test registers
 * this one, holding the messages it receives, each unread and new as a phone's inbox keeps them.
 */
public class SmsProvider extends ContentProvider {

    /**
     * The provider from the latest register, kept so the next register can close its database.
     */
    private static SmsProvider last;
    private SQLiteDatabase db;

    /** A new, empty inbox for this test (the last test's is closed). */
    public static void register() {
        if (last != null) {
            last.db.close();
        }
        last = Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }

    /** A message arrives in the inbox now. */
    public static void receive(String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        // Arrival time in epoch milliseconds from the JVM clock, not the looper's clock.
        values.put("date", System.currentTimeMillis());
        // type, read and status are left to the column defaults declared in onCreate.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so nothing survives close.
        db = SQLiteDatabase.create(null);
        // Column names follow Android's sms table, so app queries that project or filter on them
        // run unchanged.
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, date INTEGER, body TEXT,"
                + " type INTEGER DEFAULT 1, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI the caller inserted through.
        return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
