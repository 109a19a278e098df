package com.cyroza.cubemeteo.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import c.b.b.a.c.g;
import c.b.b.a.c.j;
import c.b.b.a.j.m;
import c.b.b.a.k.f;
import c.b.b.a.k.h;
import c.b.b.a.k.i;

import java.util.List;

public class LimitLineRenderer extends m {

    int labelColor = Color.WHITE;

    public LimitLineRenderer(i viewPortHandler, j trans, f _animator, int _labelColor) {
        super(viewPortHandler, trans, _animator);
        this.labelColor = _labelColor;
        // labelPaint is only created when a_5 is non-null. Otherwise it stays null and drawing any
        // label fails.
        if (a_5 != null){
            this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setStyle(Paint.Style.FILL);
       }
        g_2.setTextAlign(Paint.Align.LEFT);
    }
    protected Paint labelPaint;

    @Override
    public void e(Canvas c) {

        List<g> limitLines = h_3.o();
        // A null or empty list draws nothing.
        if (limitLines == null || limitLines.size() <= 0)
            return;

        // pts and the path are reused across calls and reset here, so nothing from an earlier
        // frame is carried over.
        float[] pts = this.p;
        pts[0] = 0;
        pts[1] = 0;

        Path limitLinePath = this.o;
        limitLinePath.reset();

        for (int i = 0; i < limitLines.size(); i++) {

            g l = limitLines.get(i);
            // Lines for which f() is false are skipped without touching the canvas.
            if (!l.f())
                continue;

            int clipRestoreCount = c.save();
            q.set(a_5.n());
            // A negative inset grows the clip by the stroke width above and below, so thick lines
            // at the edges are not cut off.
            q.inset(0.f, -l.l());
            c.clipRect(q);
            g_2.setStyle(Paint.Style.STROKE);
            g_2.setColor(l.k());
            g_2.setStrokeWidth(l.l());
            g_2.setPathEffect(l.g());

            pts[1] = l.j();
            c_4.b(pts);
            limitLinePath.moveTo(a_5.g(), pts[1]);
            limitLinePath.lineTo(a_5.h(), pts[1]);
            c.drawPath(limitLinePath, g_2);
            // The path is reset after each line so the next line does not redraw this one.
            limitLinePath.reset();
            String label = l.h();
            if (label != null && !label.equals("")) {
                g_2.setStyle(l.m());
                g_2.setPathEffect(null);
                g_2.setColor(l.a());
                g_2.setTypeface(l.c());
                g_2.setStrokeWidth(0.5f);
                g_2.setTextSize(l.b());
                final float labelLineHeight = h.a(g_2, label);
                final float labelLineY;

                final float xOffset = h.a(4f) + l.d();
                final float yOffset = l.l() + labelLineHeight + l.e();

                g.a_2 position = l.i();
                labelPaint.setColor(labelColor);
                Paint.FontMetrics metrics = new Paint.FontMetrics();
                labelPaint.getFontMetrics(metrics);
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setAntiAlias(true);

                Rect mTextRect = new Rect();
                g_2.getTextBounds(label, 0, label.length(), mTextRect);

                // padding is half the text-bounds height. For example, bounds 20 high give padding
                // 10 on each side of the background.
                int padding = (mTextRect.bottom - mTextRect.top) / 2;

                if (position == g.a_2.RIGHT_TOP) {
                    g_2.setTextAlign(Paint.Align.RIGHT);
                    g_2.setColor(l.a());
                    // This reduces to pts[1] - l.l() - l.e(). With pts[1] 100, l.l() 2 and l.e() 3
                    // the baseline sits at 95.
                    labelLineY = pts[1] - yOffset + labelLineHeight;
                    float x = a_5.h() - xOffset;
                    float y = labelLineY;
                    float x0 = x - (mTextRect.right - mTextRect.left) ;
                    float y0 = y - (mTextRect.bottom - mTextRect.top) ;
                    float x1 = x + padding;
                    float y1 = y + padding;
                    // The background is drawn before the text so the label stays readable on top
                    // of it. With right alignment the box extends leftwards by the text width.
                    c.drawRect(x0 - padding, y0 - padding, x1, y1, labelPaint);
                    c.drawText(label, a_5.h() - xOffset, labelLineY, g_2);
                } else if (position == g.a_2.RIGHT_BOTTOM) {
                    g_2.setTextAlign(Paint.Align.RIGHT);
                    float x = a_5.h() -xOffset;
                    float y = pts[1] + yOffset;
                    float x0 = x - (mTextRect.right - mTextRect.left);
                    float y0 = y - (mTextRect.bottom - mTextRect.top);
                    float x1 = x + padding;
                    float y1 = y + padding;
                    c.drawRect(x0 - padding, y0 - padding, x1, y1, labelPaint);
                    c.drawText(label, a_5.h() - xOffset, pts[1] + yOffset, g_2);
                } else if (position == g.a_2.LEFT_TOP) {
                    g_2.setTextAlign(Paint.Align.LEFT);
                    float x = a_5.g() + xOffset;
                    float y = pts[1] - yOffset + labelLineHeight;
                    float x1 = x + (mTextRect.right - mTextRect.left);
                    float y0 = y - (mTextRect.bottom - mTextRect.top);
                    c.drawRect(x - padding, y0 - padding, x1 + padding, y + padding, labelPaint);
                    c.drawText(label, a_5.g() + xOffset, pts[1] - yOffset + labelLineHeight, g_2);
                } else {
                    g_2.setTextAlign(Paint.Align.LEFT);
                    float x = a_5.w()+xOffset;
                    float y = pts[1] + yOffset;
                    labelPaint.setColor(labelColor);
                    c.drawRect(x - padding, y + padding, x + (mTextRect.right - mTextRect.left) + padding, y - (mTextRect.bottom - mTextRect.top) - padding, labelPaint);
                    c.drawText(label, a_5.w() + xOffset, pts[1] + yOffset, g_2);
                }
            }
            // This must follow all drawing for this line, so the clip set for it is removed before
            // the next line.
            c.restoreToCount(clipRestoreCount);
        }
    }
}
