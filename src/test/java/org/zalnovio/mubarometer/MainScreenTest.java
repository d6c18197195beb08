package org.zalnovio.mubarometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private SensorManager mSensorManager;
    private Sensor mSensor;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(mSensorManager).addSensor(mSensor);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private void sendReading(float hPa) {
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mSensor).setValues(new float[]{hPa}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsTheSensorReadingInTheDefaultUnit() {
        BarometerActivity activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        sendReading(1013.2f);
        // 1013.2 hPa in mmHg, with the unit's one decimal
        assertEquals("760.0", ((TextView) activity.findViewById(R.id.textPressure)).getText().toString());
        assertEquals("mmHg", ((TextView) activity.findViewById(R.id.textPressureUnits)).getText().toString());
    }
}
