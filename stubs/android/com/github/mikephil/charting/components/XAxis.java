// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// the x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    private XAxisPosition mPosition;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }
}
