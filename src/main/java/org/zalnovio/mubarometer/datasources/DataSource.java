/*
 * Base for pressure sources: each subclass keeps the context and listener given at construction
 * and starts and stops its own delivery. It reports readings, or errors with a code and text,
 * through DataListener.
 */
package org.zalnovio.mubarometer.datasources;

import android.content.Context;

public abstract class DataSource
{
    public Context mContext;
    public final DataListener mValueListener;

    public DataSource(Context ctx, DataListener value_listener)
    {
        mContext = ctx;
        mValueListener = value_listener;
    }

    public abstract void start();
    public abstract void stop(Context ctx);

    public interface DataListener
    {
        void onValueChanged(double pressure, double temperature);
        void onError(int error_code, String description);
    }
}
