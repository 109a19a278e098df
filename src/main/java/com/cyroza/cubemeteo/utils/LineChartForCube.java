package com.cyroza.cubemeteo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import c.b.b.a.d.j;
import c.b.b.a.d.k;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Draws a separate marker for each highlighted entry. Entries flagged up use markerUp, and the
 * rest use markerDown.
 */
public class LineChartForCube extends LineChart {
    c.b.b.a.c.d_2 markerUp;
    c.b.b.a.c.d_2 markerDown;
    public void setMarkers(c.b.b.a.c.d_2 _markerUp, c.b.b.a.c.d_2 _markerDown) {
        this.markerUp = _markerUp;
        // b() returns early while E is null, so no markers are drawn until setMarkers receives a
        // non-null up marker.
        E = markerUp;
        this.markerDown = _markerDown;
    }
    public LineChartForCube(Context context) {
        super(context);
    }

    public LineChartForCube(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartForCube(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void b(Canvas canvas) {
        if (E == null || !i() || !m())
            return;

        for (int i = 0; i < B.length; i++) {

            // Every element of B must be a FlaggedEntry, otherwise this cast throws
            // ClassCastException.
            FlaggedEntry flgd = (FlaggedEntry)B[i];
            c.b.b.a.g.b.d_2 dataSet
                    = ((k)c_4)
                    .a(flgd.b());

            j e = c_4
                    .a(B[i]);
            int entryIndex = dataSet.a(e);

            if (e == null || entryIndex > dataSet.D() * v.a())
                continue;

            float[] pos = a(flgd);

            if (!u.a(pos[0], pos[1]))
                continue;
            // markerDown is only used here, so it must be non-null whenever some entry is not up.
            if (flgd.isUp()){
                markerUp.a(e, flgd);
                markerUp.a(canvas, pos[0], pos[1]);
            } else {
                markerDown.a(e, flgd);
                markerDown.a(canvas, pos[0], pos[1]);
            }
        }
    }
    @Override
    public c.b.b.a.c.d_2 getMarker() {
        return markerUp;
    }

    public c.b.b.a.c.d_2 getMarkerDown() {
        return markerDown;
    }

    public c.b.b.a.c.d_2 getMarkerUp() {
        return markerUp;
    }
}
