package org.zalnovio.mubarometer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the pressure records and the single alert reference row.
 */
public class PressureDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "pressure.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. onCreate runs only
     * for a new file.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_PRESSURE = "pressure";
    public static final String TABLE_ALERTS = "alerts";

    /**
     * These column names must match the CREATE TABLE statements below.
     */
    public static final String[] PRESSURE_PROJECTION = {"_id", "timestamp", "pressure", "annotation"};
    public static final String[] ALERT_PROJECTION = {"_id", "pressure", "timestamp"};

    public PressureDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // timestamp is in milliseconds, pressure is the raw reading in millibars. The annotation
        // is never null, because the screens read it without a check.
        db.execSQL("CREATE TABLE " + TABLE_PRESSURE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "timestamp INTEGER NOT NULL, pressure REAL NOT NULL, annotation TEXT NOT NULL DEFAULT '')");
        // These columns may be null. With the provider's CONFLICT_REPLACE, inserting the same _id
        // again keeps a single row.
        db.execSQL("CREATE TABLE " + TABLE_ALERTS + " (_id INTEGER PRIMARY KEY, pressure REAL, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far: there is nothing to upgrade from.
    }
}
