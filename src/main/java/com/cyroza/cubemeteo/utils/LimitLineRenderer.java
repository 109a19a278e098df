/*
 * Replaces MPAndroidChart's y-axis limit-line drawing. Each enabled limit line is drawn as a
 * horizontal stroke across the content area. Its label, if it has one, is drawn on top of a filled
 * rectangle in labelColor. The rectangle is sized from the label's measured text bounds plus a
 * padding of half the text height, and placed according to the line's label position. Line and
 * label share mLimitLinePaint, so its style, color and effect are set again for each line before
 * use.
 */
package com.cyroza.cubemeteo.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LimitLineRenderer extends YAxisRenderer {

    /**
     * Fill color of the box behind each label; the constructor replaces this white default.
     */
    int labelColor = Color.WHITE;

    public LimitLineRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans, int _labelColor) {
        super(viewPortHandler, yAxis, trans);
        this.labelColor = _labelColor;
        // labelPaint is only created when mViewPortHandler is non-null. Otherwise it stays null and drawing any
        // label fails.
        if (mViewPortHandler != null){
            this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setStyle(Paint.Style.FILL);
       }
        // Only an initial value; every label branch below sets the alignment it needs.
        mLimitLinePaint.setTextAlign(Paint.Align.LEFT);
    }
    protected Paint labelPaint;

    @Override
    public void renderLimitLines(Canvas c) {

        List<LimitLine> limitLines = mYAxis.getLimitLines();
        // With no limit lines, nothing is drawn and the canvas is left untouched.
        if (limitLines == null || limitLines.size() <= 0)
            return;

        // Reuses the base class buffer. x stays 0 and only pts[1] is converted, because the line
        // spans the full width anyway.
        float[] pts = this.mRenderLimitLinesBuffer;
        pts[0] = 0;
        pts[1] = 0;

        Path limitLinePath = this.mRenderLimitLines;
        limitLinePath.reset();

        for (int i = 0; i < limitLines.size(); i++) {

            LimitLine l = limitLines.get(i);
            // Lines for which isEnabled() is false are skipped without touching the canvas.
            if (!l.isEnabled())
                continue;

            // The canvas is saved before clipping so that restoreToCount at the end of the loop
            // removes this line's clip before the next line.
            int clipRestoreCount = c.save();
            mLimitLineClippingRect.set(mViewPortHandler.getContentRect());
            // A negative vertical inset grows the clip by the line width above and below, so a
            // line lying on the top or bottom content edge isn't cut in half.
            mLimitLineClippingRect.inset(0.f, -l.getLineWidth());
            c.clipRect(mLimitLineClippingRect);
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());

            pts[1] = l.getLimit();
            // Converts the limit value into a pixel y in place; from here on pts[1] is a screen
            // coordinate.
            mTrans.pointValuesToPixel(pts);
            limitLinePath.moveTo(mViewPortHandler.contentLeft(), pts[1]);
            limitLinePath.lineTo(mViewPortHandler.contentRight(), pts[1]);
            c.drawPath(limitLinePath, mLimitLinePaint);
            // Cleared after each draw so the next line's path doesn't include this one.
            limitLinePath.reset();
            String label = l.getLabel();
            // A null or empty label draws neither text nor background box.
            if (label != null && !label.equals("")) {
                mLimitLinePaint.setStyle(l.getTextStyle());
                // The dash effect used for the line is removed so the text isn't drawn dashed.
                mLimitLinePaint.setPathEffect(null);
                mLimitLinePaint.setColor(l.getTextColor());
                mLimitLinePaint.setTypeface(l.getTypeface());
                mLimitLinePaint.setStrokeWidth(0.5f);
                mLimitLinePaint.setTextSize(l.getTextSize());
                final float labelLineHeight = Utils.calcTextHeight(mLimitLinePaint, label);
                final float labelLineY;

                final float xOffset = Utils.convertDpToPixel(4f) + l.getXOffset();
                // Includes the text height so that, after the offsets, the label clears the line.
                final float yOffset = l.getLineWidth() + labelLineHeight + l.getYOffset();

                LimitLine.LimitLabelPosition position = l.getLabelPosition();
                labelPaint.setColor(labelColor);
                Paint.FontMetrics metrics = new Paint.FontMetrics();
                labelPaint.getFontMetrics(metrics);
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setAntiAlias(true);

                Rect mTextRect = new Rect();
                // Measured with mLimitLinePaint after its text size is set, so the box matches the
                // text actually drawn.
                mLimitLinePaint.getTextBounds(label, 0, label.length(), mTextRect);

                // Integer half of the text height: a bounds height of 21 gives a padding of 10.
                int padding = (mTextRect.bottom - mTextRect.top) / 2;

                // Right-aligned text ending xOffset from the right edge, above the line. With x
                // 300, text width 40, height 20 and padding 10, the box spans 250 to 310
                // horizontally. With y 95 it spans 65 to 105 vertically.
                if (position == LimitLine.LimitLabelPosition.RIGHT_TOP) {
                    mLimitLinePaint.setTextAlign(Paint.Align.RIGHT);
                    mLimitLinePaint.setColor(l.getTextColor());
                    // This reduces to pts[1] - l.getLineWidth() - l.getYOffset(). With pts[1] 100, getLineWidth() 2 and getYOffset() 3
                    // the baseline sits at 95.
                    labelLineY = pts[1] - yOffset + labelLineHeight;
                    float x = mViewPortHandler.contentRight() - xOffset;
                    float y = labelLineY;
                    float x0 = x - (mTextRect.right - mTextRect.left) ;
                    float y0 = y - (mTextRect.bottom - mTextRect.top) ;
                    float x1 = x + padding;
                    float y1 = y + padding;
                    c.drawRect(x0 - padding, y0 - padding, x1, y1, labelPaint);
                    c.drawText(label, mViewPortHandler.contentRight() - xOffset, labelLineY, mLimitLinePaint);
                } else if (position == LimitLine.LimitLabelPosition.RIGHT_BOTTOM) {
                    mLimitLinePaint.setTextAlign(Paint.Align.RIGHT);
                    float x = mViewPortHandler.contentRight() -xOffset;
                    float y = pts[1] + yOffset;
                    float x0 = x - (mTextRect.right - mTextRect.left);
                    float y0 = y - (mTextRect.bottom - mTextRect.top);
                    float x1 = x + padding;
                    float y1 = y + padding;
                    c.drawRect(x0 - padding, y0 - padding, x1, y1, labelPaint);
                    c.drawText(label, mViewPortHandler.contentRight() - xOffset, pts[1] + yOffset, mLimitLinePaint);
                } else if (position == LimitLine.LimitLabelPosition.LEFT_TOP) {
                    mLimitLinePaint.setTextAlign(Paint.Align.LEFT);
                    float x = mViewPortHandler.contentLeft() + xOffset;
                    float y = pts[1] - yOffset + labelLineHeight;
                    float x1 = x + (mTextRect.right - mTextRect.left);
                    float y0 = y - (mTextRect.bottom - mTextRect.top);
                    c.drawRect(x - padding, y0 - padding, x1 + padding, y + padding, labelPaint);
                    c.drawText(label, mViewPortHandler.contentLeft() + xOffset, pts[1] - yOffset + labelLineHeight, mLimitLinePaint);
                } else {
                    mLimitLinePaint.setTextAlign(Paint.Align.LEFT);
                    float x = mViewPortHandler.offsetLeft()+xOffset;
                    float y = pts[1] + yOffset;
                    labelPaint.setColor(labelColor);
                    c.drawRect(x - padding, y + padding, x + (mTextRect.right - mTextRect.left) + padding, y - (mTextRect.bottom - mTextRect.top) - padding, labelPaint);
                    c.drawText(label, mViewPortHandler.offsetLeft() + xOffset, pts[1] + yOffset, mLimitLinePaint);
                }
            }
            // Undoes this line's clip, and any paint-independent canvas state, before the next
            // limit line.
            c.restoreToCount(clipRestoreCount);
        }
    }
}
