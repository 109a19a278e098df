/*
 * Checks TemperatureMarkerView on its own. refreshContent shows a candle's high or a plain entry's
 * value to one decimal. getOffset centres the view horizontally and puts it above or below its
 * point, depending on the flag given at construction. The static isNightHour is checked at the
 * edges of its range.
 */
package com.cyroza.cubemeteo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyroza.cubemeteo.R;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemperatureMarkerViewTest {

    private static TemperatureMarkerView marker(boolean above) {
        // The flag picks both the layout and whether the marker sits above or below its point.
        return new TemperatureMarkerView(RuntimeEnvironment.getApplication(),
                above ? R.layout.marker_view_layout_up : R.layout.marker_view_layout_down, above);
    }

    @Test
    public void showsTheHighOfACandleAndTheValueOfAnEntry() {
        TemperatureMarkerView view = marker(true);
        TextView text = view.findViewById(R.id.tvContent);

        // CandleEntry(x, high 25, low 15, open 18, close 22) shows 25, the high.
        view.refreshContent(new CandleEntry(0f, 25f, 15f, 18f, 22f), new FlaggedEntry(0f, Float.NaN, 0, true));
        assertEquals("25,0°C", text.getText().toString());

        view.refreshContent(new Entry(0f, 21.46f), new FlaggedEntry(0f, Float.NaN, 0, true));
        // 21.46 rounds to 21,5.
        assertEquals("21,5°C", text.getText().toString());
    }

    @Test
    public void sitsCentredAboveOrBelowItsPoint() {
        TemperatureMarkerView above = marker(true);
        TemperatureMarkerView below = marker(false);
        above.refreshContent(new Entry(0f, 21f), new FlaggedEntry(0f, Float.NaN, 0, true));
        below.refreshContent(new Entry(0f, 21f), new FlaggedEntry(0f, Float.NaN, 0, false));
        // A positive height confirms that refreshContent laid the view out; otherwise zero offsets
        // would pass without proving anything.
        assertTrue(above.getHeight() > 0);

        MPPointF up = above.getOffset();
        MPPointF down = below.getOffset();
        // The x offset is minus half the width, using integer division; the upper marker also
        // moves up by its full height.
        assertEquals(-(above.getWidth() / 2), up.x, 0f);
        assertEquals(-above.getHeight(), up.y, 0f);
        assertEquals(-(below.getWidth() / 2), down.x, 0f);
        // A y offset of 0 puts the lower marker's top edge at the point.
        assertEquals(0f, down.y, 0f);
    }

    @Test
    public void nightRunsFrom22To8() {
        // 8 and 22 count as night while 9 and 21 do not, so the range wraps past midnight and
        // includes both ends.
        assertTrue(TemperatureMarkerView.isNightHour(8));
        assertFalse(TemperatureMarkerView.isNightHour(9));
        assertFalse(TemperatureMarkerView.isNightHour(21));
        assertTrue(TemperatureMarkerView.isNightHour(22));
    }
}
