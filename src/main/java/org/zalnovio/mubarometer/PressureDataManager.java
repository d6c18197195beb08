/*
 * Stores and reads barometric pressure records through the app's content provider: saving readings
 * and a single alert value, querying a period, the trend value, and the historical minimum and
 * maximum, CSV export and import, deleting old or chosen records, and annotating one record. Rows
 * carry a timestamp in milliseconds, a pressure and an annotation. saveValue snaps the timestamp,
 * inserts the row, stores that timestamp in preferences and then calls truncateOldData.
 * truncateOldData deletes records older than the configured history length, at most once a day.
 * The chart and export paths convert each stored pressure with UnitsManager.convertPressure
 * divided by pressureFixCoeff, while import stores the raw pressure column that export writes.
 */
package org.zalnovio.mubarometer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.zalnovio.mubarometer.datafilters.DataFilter;
import org.zalnovio.mubarometer.datafilters.WeightedFilter;
import org.zalnovio.mubarometer.db.BarometerContentProvider;
import org.zalnovio.mubarometer.db.PressureDBHelper;
import org.zalnovio.xbalib.XBAUtility;

@SuppressWarnings("WeakerAccess")
public abstract class PressureDataManager {
    public static void saveValue(Context context, float pressure) {
        // Readings of 10 or below are dropped without storing anything.
        if (pressure <= 10) {
            return;
        }
        try {
            long ts = System.currentTimeMillis();
            long interval = ServicesUtils.getTrackingInterval(context, "trackingInterval");
            // Snaps down only when the time is within about four minutes after an interval
            // boundary; with a 15 minute interval, a remainder of 60000 ms is removed, but one of
            // 300000 ms keeps the raw time.
            if (ts % interval < 240002L) { //snap the timestamp to the tracking interval boundary
                ts = ts / interval * interval;
            }

            ContentValues values = new ContentValues();
            values.put("pressure", pressure);
            values.put("timestamp", ts);

            // Any failure from here on is logged and not rethrown, so callers never see it.
            context.getContentResolver().insert(BarometerContentProvider.CONTENT_URI_PRESSURE, values);
            XBAUtility.getDefaultSharedPreferences(context).edit().putLong("lastRecordTimestamp", ts).apply();
            truncateOldData(context);
        } catch (Exception e) {
            XBAUtility.logException(context, e, null);
        }
    }

    /**
     * Reads the legacy "data" file of the files folder: whitespace-separated timestamp and
     * pressure pairs, one pair per line. Returns the values as strings, alternating timestamp and
     * pressure, starting with the record at index firstRecord; empty when there is no file.
     */
    public static ArrayList<String> loadData(Context context, int firstRecord) {
        ArrayList<String> values = new ArrayList<>();
        File dataFile = new File(context.getFilesDir(), "data");
        // A missing file throws FileNotFoundException, which is an IOException, so it is logged
        // and an empty list results.
        try (BufferedReader br = new BufferedReader(new FileReader(dataFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                for (String value : line.trim().split("\\s+")) {
                    if (!value.isEmpty()) {
                        values.add(value);
                    }
                }
            }
        } catch (IOException e) {
            XBAUtility.logException(context, e, null);
        }
        // Each record is two strings; Math.min keeps subList in range, so 5 records and
        // firstRecord 7 give an empty list. firstRecord must not be negative.
        int from = Math.min(firstRecord * 2, values.size());
        return new ArrayList<>(values.subList(from, values.size()));
    }

    public static void truncateOldData(Context context) {
        SharedPreferences sp = XBAUtility.getDefaultSharedPreferences(context);
        long daysToSave;
        try {
            // The history length is stored as a string; 366 is both the default and the fallback
            // when it does not parse.
            daysToSave = XBAUtility.parseLong(sp.getString("historyLength", "366"), 366);
        } catch (NumberFormatException fe) {
            daysToSave = 366;
        }

        // Lengths of 366 days or more keep all data, so nothing is deleted.
        if (daysToSave < 366) {
            long ts = System.currentTimeMillis();
            // Runs at most once a day since the stored truncateTimestamp; with none stored it is
            // 0, so the first call always runs.
            if (ts - sp.getLong("truncateTimestamp", 0) > DateUtils.DAY_IN_MILLIS) {
                truncateData(context, daysToSave);
                sp.edit().putLong("truncateTimestamp", ts).apply();
            }
        }
    }

    public static void saveAlertValue(Context context, float pressure) {
        try {
            ContentValues values = new ContentValues();
            // Every alert row is written with the fixed _id 1, and previousAlertValue reads the
            // first row back.
            values.put("_id", 1);
            values.put("pressure", pressure);
            values.put("timestamp", System.currentTimeMillis());

            context.getContentResolver().insert(BarometerContentProvider.CONTENT_URI_ALERTS, values);
        } catch (Exception e) {
            XBAUtility.logException(context, e, null);
        }
    }

    /**
     * Returns 0 when the query fails or the alert table has no row.
     */
    public static float previousAlertValue(Context context) {
        float value = 0;
        Cursor cursor = context.getContentResolver().query(BarometerContentProvider.CONTENT_URI_ALERTS,
                PressureDBHelper.ALERT_PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getFloat(cursor.getColumnIndexOrThrow("pressure"));
            }
            cursor.close();
        }

        return value;
    }

    public static Pair<Float, Float> historicalMinMax(Context context) {
        // These defaults are returned when a query yields no cursor or no row; the results are
        // stored pressures, not converted units.
        float minValue = 0, maxValue = Float.MAX_VALUE;

        Cursor cursor = context.getContentResolver().query(BarometerContentProvider.CONTENT_URI_PRESSURE,
                new String[]{"MIN(pressure) as minValue"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                minValue = cursor.getFloat(cursor.getColumnIndexOrThrow("minValue"));
            }
            cursor.close();
        }

        cursor = context.getContentResolver().query(BarometerContentProvider.CONTENT_URI_PRESSURE,
                new String[]{"MAX(pressure) as maxValue"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                maxValue = cursor.getFloat(cursor.getColumnIndexOrThrow("maxValue"));
            }
            cursor.close();
        }

        return new Pair<>(minValue, maxValue);
    }

    public static Pair<long[], float[]> loadDataForPeriod(Context context, long interval, UnitsManager um) {
        // Reads records newer than now minus interval, in the provider's default order, and
        // returns null when there are none.
        long dateFrom = System.currentTimeMillis() - interval;
        Cursor cursor = context.getContentResolver().query(BarometerContentProvider.CONTENT_URI_PRESSURE, PressureDBHelper.PRESSURE_PROJECTION,
                "timestamp > ?", new String[]{Long.toString(dateFrom)}, null);
        SharedPreferences sp = XBAUtility.getDefaultSharedPreferences(context);
        boolean isSmoothingOn = sp.getBoolean("smoothingFilter", false);
        DataFilter filter = null;
        if (isSmoothingOn) {
            // A new filter per call, fed values in cursor order, so each smoothed value depends on
            // the records before it in this period only.
            filter = new WeightedFilter();
            filter.setupFilter(sp);
        }

        Pair<long[], float[]> chartData = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                chartData = new Pair<>(new long[count], new float[count]);
                int timeIndex = cursor.getColumnIndexOrThrow("timestamp");
                int pressureIndex = cursor.getColumnIndexOrThrow("pressure");
                int i = 0;
                do {
                    float value = cursor.getFloat(pressureIndex);
                    if (filter != null) {
                        value = filter.processValue(value);
                    }
                    chartData.first[i] = cursor.getLong(timeIndex);
                    // Smoothing runs on the stored pressure before the unit conversion; timestamps
                    // are copied as they are.
                    chartData.second[i++] = um.convertPressure(value) / um.pressureFixCoeff;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return chartData;
    }

    public static float pressureTrendValue(Context context) {
        // Picks the most recent record at least three hours old; 0 means there is none.
        long dateFrom = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS * 3;
        Cursor cursor = context.getContentResolver().query(BarometerContentProvider.CONTENT_URI_PRESSURE,
                PressureDBHelper.PRESSURE_PROJECTION, "timestamp <= ?",
                new String[]{Long.toString(dateFrom)}, "timestamp DESC");
        float pressure = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                pressure = cursor.getFloat(cursor.getColumnIndexOrThrow("pressure"));
            }
            cursor.close();
        }
        return pressure;
    }

    public static File exportPressureData(Context context, UnitsManager um, String header) throws IOException {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        String date_stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(cal.getTime());
        File cache = context.getCacheDir();
        File tmpdir = new File(cache, "ExportedData");
        //noinspection ResultOfMethodCallIgnored
        tmpdir.mkdirs();

        // The name carries the local date and time to the minute, so two exports in the same
        // minute overwrite one file.
        File cacheFile = new File(tmpdir, "mBData" + date_stamp + ".csv");
        FileOutputStream fos = new FileOutputStream(cacheFile);
        fos.write((header + "\n").getBytes());

        Calendar cd = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat();
        Cursor cursor = context.getContentResolver().query(BarometerContentProvider.CONTENT_URI_PRESSURE,
                PressureDBHelper.PRESSURE_PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int msecFullIndex = cursor.getColumnIndexOrThrow("timestamp");
                int ppIndex = cursor.getColumnIndexOrThrow("pressure");
                int descrIndex = cursor.getColumnIndexOrThrow("annotation");
                do {
                    float pressure = cursor.getFloat(ppIndex);
                    long msecFull = cursor.getLong(msecFullIndex);
                    float value = um.convertPressure(pressure) / um.pressureFixCoeff;
                    String descr = cursor.getString(descrIndex);
                    String timeStr = "???";
                    try {
                        cd.setTimeInMillis(msecFull);
                        timeStr = dateFormat.format(cd.getTime());
                    } catch (NumberFormatException fe) {
                        //ignore
                    }
                    // Writes the raw timestamp, raw pressure, localized date, converted value with
                    // two decimals and the annotation, each quoted. Locale.ROOT keeps a point as
                    // the decimal separator, which Float.parseFloat in importPressureData expects,
                    // and a null annotation is written as the text null.
                    fos.write(String.format(Locale.ROOT, "\"%d\", \"%f\", \"%s\", \"%.2f\", \"%s\"\n", msecFull, pressure, timeStr,
                            value, descr).getBytes());
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        fos.flush();
        fos.close();
        return cacheFile;
    }

    /**
     * Expects the export layout: field 0 is the timestamp and field 1 the raw pressure. Field 4,
     * when present, is the annotation; the converted value in field 3 is not read.
     */
    public static void importPressureData(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            InputStream is = resolver.openInputStream(uri);
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String header = br.readLine();
                // "timestamp", "value", "localized_date", "smoothed_value", "annotation"
                String[] fields = header == null ? new String[0] : header.split(",");
                // An empty file, or a header with fewer than 4 comma-separated fields, stops the
                // import.
                if (fields.length < 4) { //minimum 4 values required
                    br.close();
                    return;
                }
                try {
                    String line;
                    ArrayList<ContentValues> cvs = new ArrayList<>();
                    // Good rows are collected and inserted together only after the whole file is
                    // read.
                    while ((line = br.readLine()) != null) {
                        try {
                            // Only commas outside quotes separate fields, with the spaces around
                            // them, so a quoted date or annotation may hold commas. A bad line is
                            // logged and skipped.
                            fields = line.split("\\s*,\\s*(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                            // Quotes are stripped before parsing; a line that fails to parse or
                            // has fewer than two fields is logged in the inner catch and skipped.
                            Long timestamp = Long.parseLong(fields[0].replace("\"", ""));
                            float value = Float.parseFloat(fields[1].replace("\"", ""));
                            String annotation = fields.length < 5 ? "" : fields[4].replace("\"", "");

                            ContentValues values = new ContentValues();
                            values.put("pressure", value);
                            values.put("timestamp", timestamp);
                            values.put("annotation", annotation);

                            cvs.add(values);
                        } catch (Exception e) {
                            XBAUtility.logException(context, e, null);
                        }
                    }
                    //add all of the records to the content provider
                    context.getContentResolver().bulkInsert(BarometerContentProvider.CONTENT_URI_PRESSURE,
                            cvs.toArray(new ContentValues[cvs.size()]));
                } catch (Exception e) {
                    XBAUtility.logException(context, e, null);
                } finally {
                    br.close();
                }
            }
        } catch (RuntimeException re) {
            throw re; //rethrow runtime exceptions
        } catch (Exception e) {
            //ignore
        }
    }

    public static void truncateData(Context context, long daysToSave) {
        // With 30 days the cutoff is now minus 30 * 86400000 ms; older rows are deleted.
        long dateFrom = System.currentTimeMillis() - daysToSave * DateUtils.DAY_IN_MILLIS;
        context.getContentResolver().delete(BarometerContentProvider.CONTENT_URI_PRESSURE, "timestamp < ?",
                new String[]{Long.toString(dateFrom)});
    }

    public static void removeRecords(Context context, ArrayList<?> selectedIds) {
        // Each id is written with its toString into an unquoted IN list.
        String selectClause = "_id IN (" + TextUtils.join(",", selectedIds) + ")";
        context.getContentResolver().delete(BarometerContentProvider.CONTENT_URI_PRESSURE, selectClause, null);
    }

    /**
     * Sets the annotation of the one row with that _id; failures are logged, not thrown.
     */
    public static void annotateRecord(Context context, long selectedRecordId, String annotation) {
        try {
            ContentValues values = new ContentValues();
            values.put("annotation", annotation);

            context.getContentResolver().update(BarometerContentProvider.CONTENT_URI_PRESSURE, values, "_id = ?",
                    new String[]{Long.toString(selectedRecordId)});
        } catch (Exception e) {
            XBAUtility.logException(context, e, null);
        }
    }
}
