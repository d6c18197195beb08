// Stand-in for MPAndroidChart's Highlight, written for this app: only the type passed to MarkerView.refreshContent().
package com.github.mikephil.charting.highlight;

public class Highlight {
}
