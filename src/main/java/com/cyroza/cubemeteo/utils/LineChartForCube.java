/*
 * A LineChart that draws one of two markers for each highlight, choosing the up or down marker
 * from each FlaggedEntry's flag. setMarkers stores both and also sets the base chart's mMarker to
 * the up marker, which the inherited checks use to decide whether markers are drawn at all.
 * drawMarkers skips highlights whose entry is missing, lies beyond the animated portion, or falls
 * outside the viewport.
 */
package com.cyroza.cubemeteo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class LineChartForCube extends LineChart {
    /**
     * Drawn for highlights whose FlaggedEntry.isUp() is true; markerDown is used for the rest.
     */
    IMarker markerUp;
    IMarker markerDown;
    public void setMarkers(IMarker _markerUp, IMarker _markerDown) {
        this.markerUp = _markerUp;
        // drawMarkers() returns early while mMarker is null, so no markers are drawn until setMarkers receives a
        // non-null up marker.
        mMarker = markerUp;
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
    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || !isDrawMarkersEnabled() || !valuesToHighlight())
            return;

        for (int i = 0; i < mIndicesToHighlight.length; i++) {

            // Every element of mIndicesToHighlight must be a FlaggedEntry, otherwise this cast throws
            // ClassCastException.
            FlaggedEntry flgd = (FlaggedEntry)mIndicesToHighlight[i];
            IDataSet dataSet
                    = mData
                    .getDataSetByIndex(flgd.getDataSetIndex());

            Entry e = mData
                    .getEntryForHighlight(mIndicesToHighlight[i]);
            int entryIndex = dataSet.getEntryIndex(e);

            // Hides markers for entries the X animation hasn't reached yet: with 100 entries and
            // phase 0.5, entries indexed above 50 are skipped.
            if (e == null || entryIndex > dataSet.getEntryCount() * mAnimator.getPhaseX())
                continue;

            float[] pos = getMarkerPosition(flgd);

            // Markers whose pixel position falls outside the chart's content area are not drawn.
            if (!mViewPortHandler.isInBounds(pos[0], pos[1]))
                continue;
            // refreshContent runs before draw so the marker shows this entry's values before it is
            // painted.
            if (flgd.isUp()){
                markerUp.refreshContent(e, flgd);
                markerUp.draw(canvas, pos[0], pos[1]);
            } else {
                markerDown.refreshContent(e, flgd);
                markerDown.draw(canvas, pos[0], pos[1]);
            }
        }
    }
    @Override
    public IMarker getMarker() {
        // Base-class code asking for the chart's marker gets the up marker.
        return markerUp;
    }

    public IMarker getMarkerDown() {
        return markerDown;
    }

    public IMarker getMarkerUp() {
        return markerUp;
    }
}
