// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// the kinds of touch gesture a chart reports.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture { DRAG, PINCH_ZOOM }
}
