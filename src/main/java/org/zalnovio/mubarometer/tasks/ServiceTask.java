/*
 * Takes one pressure reading for a scheduled job. doInBackground runs on the AsyncTask worker
 * thread, looks up the default pressure sensor and registers this object as its listener.
 * onPostExecute leaves the job open. The first onSensorChanged call unregisters the listener,
 * passes the value to the subclass's processValue and reports the job finished through the
 * JobService. The job parameters stored in doInBackground are shared with that callback, so the
 * task must be executed before a reading can complete the job.
 */
package org.zalnovio.mubarometer.tasks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class ServiceTask extends AsyncTask<JobParameters, Void, JobParameters> implements SensorEventListener {

    /**
     * Held weakly so the task does not keep the context or service alive; when either has been
     * collected, the step that needs it is skipped.
     */
    public final WeakReference<Context>    mContextRef;
    public final WeakReference<JobService> mJobServiceRef;
    public       SensorManager             sensorManager = null;
    public       Sensor                    sensor        = null;
    public       JobParameters             mJobParameters = null;

    public ServiceTask(Context context, JobService jobService) {
        super();
        mContextRef    = new WeakReference<>(context);
        mJobServiceRef = new WeakReference<>(jobService);
    }

    @Override
    public JobParameters doInBackground(JobParameters[] jobParams) {
        // Kept so that onSensorChanged reports this job finished once the reading is processed.
        mJobParameters = jobParams[0];
        Context context = mContextRef.get();
        if (context != null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensor        = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            // The listener stays registered until the first reading arrives in onSensorChanged.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Returned unchanged, so onPostExecute receives the same parameters.
        return jobParams[0];
    }

    @Override
    public void onPostExecute(JobParameters jobParameters) {
        // The job is not finished here: the listener has only been registered, and the reading
        // is still to come.
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Context context = mContextRef.get();
        // The manager is fetched here only when doInBackground did not set it.
        if ((context != null) && (sensorManager == null))
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Unregistering before processing stops further readings, so one value is handled per job.
        sensorManager.unregisterListener(this);
        float currentValue = sensorEvent.values[0];
        processValue(currentValue);
        JobService service = mJobServiceRef.get();
        if (service != null) {
            // False tells the scheduler not to reschedule this run.
            service.jobFinished(mJobParameters, false);
        }
    }

    public abstract void processValue(float sensorValue);

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
