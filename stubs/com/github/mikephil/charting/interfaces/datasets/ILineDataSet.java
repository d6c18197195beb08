// Stand-in for MPAndroidChart's ILineDataSet, written for this app: what LineChart reads from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();

    int getColor();

    /** Line width in dp. */
    float getLineWidth();
}
