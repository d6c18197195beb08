/*
 * Dialog listing the device's default pressure sensor's name, vendor, version, type, power,
 * maximum range, resolution and minimum delay in the sensor_info layout. On a device without a
 * pressure sensor it returns after setContentView, leaving the layout's text views unchanged.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

public class SensorInfoActivity extends ThemeableDialog {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_info);

        SensorManager sensorManager;
        Sensor pressureSensor;

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressureSensor == null) {
            return;
        }

        ((TextView) findViewById(R.id.textSensorName)).setText(pressureSensor.getName());
        ((TextView) findViewById(R.id.textSensorVendor)).setText(pressureSensor.getVendor());
        ((TextView) findViewById(R.id.textSensorVersion)).setText(String.valueOf(pressureSensor.getVersion()));
        ((TextView) findViewById(R.id.textSensorType)).setText(String.valueOf(pressureSensor.getType()));
        // Uses the first locale of the current configuration, so numbers follow the user's locale
        // conventions.
        Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        ((TextView) findViewById(R.id.textSensorCurrent))
                .setText(String.format(locale, "",
                        pressureSensor.getPower()));
        ((TextView) findViewById(R.id.textSensorMaxRange))
                .setText(String.format(locale, "",
                        pressureSensor.getMaximumRange()));
        ((TextView) findViewById(R.id.textSensorResolution))
                .setText(String.format(locale, "",
                        pressureSensor.getResolution()));
        ((TextView) findViewById(R.id.textSensorMinDelay))
                .setText(String.format(locale, "",
                        pressureSensor.getMinDelay()/1000));
    }
}
