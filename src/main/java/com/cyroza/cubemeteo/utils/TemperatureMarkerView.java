package com.cyroza.cubemeteo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import com.cyroza.cubemeteo.R;

public class TemperatureMarkerView extends MarkerView {

    boolean above = true;
    private TextView tvContent;

    public TemperatureMarkerView(Context context, int layoutResource, boolean _above) {
        super(context, layoutResource);
        above = _above;
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    public static int withAlpha(int color, float ratio) {
        // Only alpha is scaled, and RGB is kept. For example, alpha 255 with ratio 0.5 rounds
        // 127.5 up to 128.
        return Color.argb(Math.round(Color.alpha(color) * ratio), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * (fx, fy) only sets the direction. Both strokes are always 40 units long and end at (sx, sy).
     */
    public static void drawArrow(Paint paint, Canvas canvas, float fx, float fy, float sx, float sy) {
        // unit vector pointing from the arrow tip (sx, sy) back towards (fx, fy)
        float xDis = fx - sx;
        float yDis = fy - sy;
        float lineSqrt = (float) Math.sqrt(xDis * xDis + yDis * yDis);

        float pxDis = xDis / lineSqrt;
        float pyDis = yDis / lineSqrt;

        // rotate it by +/-30 degrees to get the two strokes of the arrow head
        float cos30 = (float) (Math.sqrt(3.0) / 2.0);
        float cosX = pxDis * cos30;
        float halfY = pyDis * 1.0f / 2.0f;
        float cosY = pyDis * cos30;

        canvas.drawLine(sx + (cosX - halfY) * 40.0f, sy + (pxDis * 1.0f / 2.0f + cosY) * 40.0f, sx, sy, paint);
        canvas.drawLine(sx + (cosX + halfY) * 40.0f, sy + (-pxDis * 1.0f / 2.0f + cosY) * 40.0f, sx, sy, paint);
    }

    public static boolean isNightHour(int hours) {
        // Hours 0 to 8 and 22 to 23 count as night. For example, 8 is night, 9 is day, 21 is day
        // and 22 is night.
        return (hours <= 8 || hours >= 22);
    }
    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // CandleEntry entries show the value from getHigh(), and all others show getY().
        if (e instanceof CandleEntry){
            tvContent.setText(Utils.formatNumber(((CandleEntry) e).getHigh(),1,true) + "°C");
        } else {
            tvContent.setText(Utils.formatNumber(e.getY(),1,true) + "°C");
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The offset is (-width/2, -height) when above and (-width/2, 0) otherwise. A 100 by 40
        // view gives (-50, -40) or (-50, 0). Integer division makes a width of 101 give -50.
        return above ?  new MPPointF(-(getWidth() / 2), -getHeight()) : new MPPointF(-(getWidth() / 2), 0);
    }
}
