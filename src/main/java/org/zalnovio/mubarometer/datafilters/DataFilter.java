package org.zalnovio.mubarometer.datafilters;

import android.content.SharedPreferences;

/**
 * Turns a stream of raw readings into processed values; configured from preferences or from a
 * single numeric parameter.
 */
public abstract class DataFilter {

    public abstract void setupFilter(SharedPreferences prefs);
    public abstract void setupFilterParam(float param);
    public abstract float processValue(float val);
    /** Forgets the previous values, so the next value starts a new stream. */
    public abstract void reset();
}
