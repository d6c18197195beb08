// Stand-in for MPAndroidChart's Transformer, written for this app: only passed on to the x axis renderer.
package com.github.mikephil.charting.utils;

public class Transformer {
}
