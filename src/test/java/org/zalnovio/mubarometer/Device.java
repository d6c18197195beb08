package org.zalnovio.mubarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.zalnovio.mubarometer.db.BarometerContentProvider;
import org.zalnovio.xbalib.XBAUtility;

/**
 * The test device: Robolectric's sensor shadow as the pressure sensor, and exact alarms allowed.
 */
final class Device {
    /**
     * Set by withPressureSensor(), which must run before sendReading().
     */
    static Sensor sSensor;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return XBAUtility.getDefaultSharedPreferences(context());
    }

    static SensorManager sensorManager() {
        return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
    }

    static void withPressureSensor() {
        sSensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager()).addSensor(sSensor);
        // Lets the app schedule exact alarms without asking the user.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** Sends one reading (hPa) to the sensor's listeners and runs what it posts. */
    static void sendReading(float hPa) {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sSensor).setValues(new float[]{hPa}).build());
        // The listener may post work, so the looper runs before returning.
        idle();
    }

    /** Stores a record through the content provider; returns its id. */
    static long addRecord(long timestamp, float pressure, String annotation) {
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        values.put("pressure", pressure);
        values.put("annotation", annotation);
        // The provider returns the new row's URI; its last segment is the id.
        return ContentUris.parseId(context().getContentResolver().insert(
                BarometerContentProvider.CONTENT_URI_PRESSURE, values));
    }

    /** FileProvider keeps the folders of the first app it serves; each test has its own. */
    static void forgetFileProviderPaths() throws ReflectiveOperationException {
        // sCache is a private static map in FileProvider. Clearing it makes the next lookup read
        // the paths of the current test's app.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, for work that other threads finish. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 150 tries of 20 ms, about 3 seconds of real time. Each try also advances the
        // looper by 2 seconds.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails the test if the condition still does not hold after the last try.
        assertTrue(condition.getAsBoolean());
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm of the given receiver, checked to carry the action it expects, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver, int actionId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms are matched by the receiver's class name and the first match is returned. A
            // different action fails the test.
            if (receiver.getName().equals(intent.getComponent().getClassName())) {
                assertEquals(context().getString(actionId), intent.getAction());
                return alarm;
            }
        }
        return null;
    }

    static void idle() {
        // Advances the main looper clock by 2 seconds, so work posted with delays up to that long
        // also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
