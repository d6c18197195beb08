/*
 * At startup, sets up the network layer and, if a "data" file exists in the app's files directory,
 * moves its pressure records into the SQLite "pressure" table on a background AsyncTask. The
 * migration reads the logger flag and interval from default preferences, cancels the repeating
 * logger alarm while copying, replaces the table contents with the loaded records, deletes the
 * file, and then schedules the alarm again. Any exception escaping the migration is reported to
 * Crashlytics instead of crashing the app.
 */
package org.zalnovio.mubarometer;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;

import org.zalnovio.mubarometer.db.PressureDBHelper;
import org.zalnovio.mubarometer.network.NetworkService;
import org.zalnovio.xbalib.XBAUtility;

public class BarometerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		Context ctx = this.getApplicationContext();
		NetworkService.init(ctx);
		File dataFile = new File(ctx.getFilesDir().getAbsolutePath(), "data");
		if (dataFile.exists()) {
			new MigrationTask().execute(dataFile);
		}
	}
	

	private class MigrationTask extends AsyncTask<File, Void, Void> {
		protected Void doInBackground(File... params) {
			try {
				// params[0] is the single file passed in from onCreate.
				migrateData(params[0]);
			} catch(Exception ex) {
				Crashlytics.logException(ex);
			}
			return null;
		}
		
		private void migrateData(File dataFile) {
			Context ctx = BarometerApplication.this.getApplicationContext();
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(ctx);

			boolean isLoggerRun = settings.getBoolean("isLoggerRunning", false);
			// Defaults to one hour (60 × 60 × 1000 = 3,600,000 ms), and keeps that value when the
			// stored string cannot be parsed.
			Long trackingInterval = 60 * 60 * 1000L;
			try {
				trackingInterval = Long.parseLong(settings.getString("trackingInterval", String.valueOf(trackingInterval)));
			} catch(Exception ex) {
				
			}
			if(isLoggerRun)
				stopLogger(ctx);
			try {
				transferData(ctx);
				// Runs only if transferData returns without throwing, including when no records
				// were loaded, so a successful delete keeps the migration from running again on
				// the next start.
				dataFile.delete();
			} finally {
				// The logger is re-armed even when the transfer throws.
				if(isLoggerRun)
					runLogger(ctx, trackingInterval);
			}
		}
		
		private void stopLogger(Context ctx) {
			AlarmManager alarmManager = (AlarmManager) BarometerApplication.this.getSystemService(Context.ALARM_SERVICE);
			Intent serviceIntent = new Intent(ctx, BarometerLoggerService.class);			
			// cancel only matches an alarm whose PendingIntent has the same service intent and
			// request code 0, so this must be built exactly as in runLogger.
			PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | Utils.intentFlags());
			alarmManager.cancel(pendingIntent);
		}
		
		private void runLogger(Context ctx, Long trackingInterval) {
			AlarmManager alarmManager = (AlarmManager) BarometerApplication.this.getSystemService(Context.ALARM_SERVICE);
			Intent serviceIntent = new Intent(ctx, BarometerLoggerService.class);			
			PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | Utils.intentFlags());
			// First trigger is now, then roughly every trackingInterval milliseconds, and the
			// system may batch the wakeups.
			alarmManager.setInexactRepeating(
				    AlarmManager.RTC_WAKEUP, 
				    System.currentTimeMillis(),  
				    trackingInterval, 
				    pendingIntent);
		}
		
		private void transferData(Context ctx) {
			ArrayList<String> records = PressureDataManager.loadData(ctx, 0);
			int size = records.size();
			if(size == 0) {
				return;
			}
			
			
			PressureDBHelper db = new PressureDBHelper(ctx);
			SQLiteDatabase database = db.getWritableDatabase();
			// Existing rows are cleared first, so the table holds only the migrated records; this
			// delete happens outside the transaction.
			database.delete("pressure", null, null);
				
			int i = 0;
			final String sql = "INSERT INTO pressure (timestamp, pressure) VALUES(?, ?)";
			final SQLiteStatement statement = database.compileStatement(sql);
			database.beginTransaction();
			try {
				// records alternate: timestamp, pressure, timestamp, pressure, ...
				for(i = 0; i < size; i += 2) {
					// A bad pair is logged and skipped. With an odd record count, the last get(i +
					// 1) throws, so 5 records give 2 rows.
					try {
						statement.clearBindings();
						long timestamp = Long.parseLong(records.get(i));
						float pressure = Float.parseFloat(records.get(i + 1));
						statement.bindLong(1, timestamp);
						statement.bindDouble(2, pressure);
						statement.execute();
					} catch(Exception ex) {
						XBAUtility.L(ex.getMessage());
						Crashlytics.logException(ex);
					}
				}
				// Reached even when some rows failed, so the rows that were inserted are still
				// committed.
				database.setTransactionSuccessful();
			} catch(Exception ex) {
				XBAUtility.L(ex.getMessage());
			} finally {
				database.endTransaction();
				statement.close();
				db.close();
			}
		
		}
	}

}
