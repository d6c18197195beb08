// Stand-in for MPAndroidChart's ViewPortHandler, written for this app: only passed on to the x axis renderer.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
