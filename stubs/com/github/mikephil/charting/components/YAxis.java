// Stand-in for MPAndroidChart's YAxis, written for this app: a y axis and the side it belongs to.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        /**
         * Library also has RIGHT.
         */
        LEFT
    }
}
