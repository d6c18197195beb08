/*
 * Exposes the two tables of PressureDBHelper through one content uri each. Every operation first
 * turns its uri into a table name with table(), so any other uri fails with
 * IllegalArgumentException. Queries register their cursor on the uri, and each write then calls
 * notifyChange on the same uri, which is how an open cursor learns that its data changed. mHelper
 * is created in onCreate, and every other method relies on it being set.
 */
package org.zalnovio.mubarometer.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Gives the app's screens, services and widgets access to the pressure records and the alert
 * reference. Every change notifies the observers of the uri, so open lists reload.
 */
public class BarometerContentProvider extends ContentProvider {
    public static final String AUTHORITY = "org.zalnovio.mubarometer.provider";
    public static final Uri CONTENT_URI_PRESSURE = Uri.parse("content://" + AUTHORITY + "/" + PressureDBHelper.TABLE_PRESSURE);
    public static final Uri CONTENT_URI_ALERTS = Uri.parse("content://" + AUTHORITY + "/" + PressureDBHelper.TABLE_ALERTS);

    /**
     * Codes 1 and 2 are the only matches. Any other uri gives NO_MATCH, which table() rejects.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, PressureDBHelper.TABLE_PRESSURE, 1);
        sUriMatcher.addURI(AUTHORITY, PressureDBHelper.TABLE_ALERTS, 2);
    }

    private PressureDBHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new PressureDBHelper(getContext());
        return true;
    }

    /**
     * Every query, insert, bulk insert, delete, update and type lookup calls this, so they all
     * accept the same two uris.
     */
    private static String table(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case 1:
                return PressureDBHelper.TABLE_PRESSURE;
            case 2:
                return PressureDBHelper.TABLE_ALERTS;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * With no sort order given, rows come back by timestamp, oldest first, as the graphs and the
     * export expect.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder == null ? "timestamp" : sortOrder);
        // Ties the cursor to the uri, so the notifyChange sent by a later write on that uri
        // reaches the cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Both tables report a directory type, e.g.
        // "vnd.android.cursor.dir/vnd.org.zalnovio.mubarometer.provider.pressure" for the pressure
        // uri.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    /**
     * A row with the _id of an existing one replaces it, which keeps the single alert row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // Observers are notified before the id uri is built, e.g. row 42 yields the table uri
        // followed by "/42".
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // One transaction gives a single commit for the whole batch and one notification after it,
        // instead of one per row.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            // If the loop throws before setTransactionSuccessful, ending the transaction rolls the
            // batch back, and the exception skips the notification.
            db.endTransaction();
        }
        notifyChange(uri);
        // Returns the number of rows passed in, not a count of the rows that were stored.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table. Observers are notified even when
        // nothing was removed.
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Observers are notified here even when no row matched.
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
