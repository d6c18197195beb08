/*
 * Smooths a stream of values with an exponential moving average: each output is mCoeff times the
 * new value plus (1 − mCoeff) times the previous output. The coefficient comes from the
 * "smoothingCoeff" preference or is set directly.
 */
package org.zalnovio.mubarometer.datafilters;

import android.content.SharedPreferences;

import org.zalnovio.xbalib.XBAUtility;

public class WeightedFilter extends DataFilter {
    public float mPrevValue = 0f;
    public float mCoeff = 0.1f;

    @Override
    public void setupFilter(SharedPreferences prefs) {
        try {
            mCoeff = XBAUtility.parseFloat(prefs.getString("smoothingCoeff", "0.1"),0.1f);
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public void setupFilterParam(float param) {
        mCoeff = param;
    }

    @Override
    public float processValue(float val) {
        // A stored 0 stands for no history, so the first value after construction or reset passes
        // through unchanged. For example, with coefficient 0.1, a previous 1000 and a new 1010,
        // the output is 1001.
        if (mPrevValue == 0) {
            mPrevValue = val;
        } else {
            mPrevValue = mCoeff*val+(1-mCoeff)*mPrevValue;
        }
        return mPrevValue;
    }

    @Override
    public void reset() {
        mPrevValue = 0;
    }



}
