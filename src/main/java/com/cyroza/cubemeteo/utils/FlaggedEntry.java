/*
 * A chart highlight carrying a flag that LineChartForCube.drawMarkers reads to choose between its
 * up and down markers.
 */
package com.cyroza.cubemeteo.utils;

import com.github.mikephil.charting.highlight.Highlight;

public class FlaggedEntry extends Highlight {
    boolean up = true;
    public FlaggedEntry(float x, float y, int dataSetIndex, boolean _up) {
        super(x, y, dataSetIndex);
        up = _up;
    }
    public boolean isUp() {
        return up;
    }

}
