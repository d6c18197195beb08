// Stand-in for MPAndroidChart's Description, written for this app: keeps whether the chart description is enabled.
package com.github.mikephil.charting.components;

public class Description {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
