// Stand-in for MPAndroidChart's ChartTouchListener, written for this app: only holds the ChartGesture type.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    /** The stand-in chart detects no gestures, so no gesture values are needed. */
    public enum ChartGesture {
    }
}
