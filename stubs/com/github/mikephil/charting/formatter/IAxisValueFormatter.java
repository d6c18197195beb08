// Stand-in for MPAndroidChart's IAxisValueFormatter, written for this app: turns an axis value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

@FunctionalInterface
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
