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
        Sensor mPressure;

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mPressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (mPressure == null) {
            return;
        }

        ((TextView) findViewById(R.id.textSensorName)).setText(mPressure.getName());
        ((TextView) findViewById(R.id.textSensorVendor)).setText(mPressure.getVendor());
        ((TextView) findViewById(R.id.textSensorVersion)).setText(String.valueOf(mPressure.getVersion()));
        ((TextView) findViewById(R.id.textSensorType)).setText(String.valueOf(mPressure.getType()));
        Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        ((TextView) findViewById(R.id.textSensorCurrent))
                .setText(String.format(locale, "",
                        mPressure.getPower()));
        ((TextView) findViewById(R.id.textSensorMaxRange))
                .setText(String.format(locale, "",
                        mPressure.getMaximumRange()));
        ((TextView) findViewById(R.id.textSensorResolution))
                .setText(String.format(locale, "",
                        mPressure.getResolution()));
        ((TextView) findViewById(R.id.textSensorMinDelay))
                .setText(String.format(locale, "",
                        mPressure.getMinDelay()/1000));
    }
}
