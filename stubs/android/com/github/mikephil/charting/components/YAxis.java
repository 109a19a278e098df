// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// a y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT }

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private YAxisLabelPosition mPosition;

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }
}
