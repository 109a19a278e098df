/*
 * Builds a LineChartForCube with an up and a down TemperatureMarkerView and feeds it one data set.
 * Two highlights made with FlaggedEntry pick the points at x 2 and x 3. Measuring, laying out and
 * drawing onto a 400 by 300 bitmap makes the chart refresh both markers, so the up marker must
 * show the maximum of 20 and the down marker the minimum of 5.
 */
package com.cyroza.cubemeteo.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.cyroza.cubemeteo.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineChartForCubeTest {

    @Test
    public void drawsTheUpMarkerAtTheMaximumAndTheDownMarkerAtTheMinimum() {
        LineChartForCube chart = new LineChartForCube(RuntimeEnvironment.getApplication());
        TemperatureMarkerView up = new TemperatureMarkerView(chart.getContext(), R.layout.marker_view_layout_up, true);
        TemperatureMarkerView down = new TemperatureMarkerView(chart.getContext(), R.layout.marker_view_layout_down, false);
        // The markers are passed up first, then down.
        chart.setMarkers(up, down);

        List<ILineDataSet> sets = new ArrayList<>();
        sets.add(new LineDataSet(new ArrayList<>(Arrays.asList(
                new Entry(1f, 10f), new Entry(2f, 20f), new Entry(3f, 5f))), "cube"));
        chart.setData(new LineData(sets));
        // Each highlight's y is NaN, and the boolean flag picks the marker; x 2 holds the value 20
        // and x 3 holds 5.
        chart.highlightValues(new Highlight[]{
                new FlaggedEntry(2f, Float.NaN, 0, true), new FlaggedEntry(3f, Float.NaN, 0, false)});

        // A fixed measure and layout give the chart a size before draw, and draw is where the
        // markers receive their text.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));

        // The expected text uses a decimal comma and one decimal place, matching the marker's
        // formatting.
        assertEquals("20,0°C", ((TextView) up.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("5,0°C", ((TextView) down.findViewById(R.id.tvContent)).getText().toString());
    }
}
