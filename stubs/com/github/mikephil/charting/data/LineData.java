// Stand-in for MPAndroidChart's LineData, written for this app: holds the data sets shown by a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> mDataSets;

    public LineData(ILineDataSet... dataSets) {
        // Fixed size, unlike the library's growable list.
        mDataSets = Arrays.asList(dataSets);
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public void notifyDataChanged() {
        // Nothing is cached here; LineChart.notifyDataSetChanged() recomputes the bounds.
    }
}
