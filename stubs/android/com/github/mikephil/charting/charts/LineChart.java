// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// a line chart: its y axes, transformer and left-axis renderer; draws each data set as a polyline,
// then the left axis' limit lines and the markers; zooms and pans along x under touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

public class LineChart extends Chart<LineData> {

    protected YAxis mAxisLeft = new YAxis();
    /**
     * Only the left axis has a transformer and renderer; the right axis is kept but never drawn,
     * unlike MPAndroidChart, which draws an enabled right axis.
     */
    protected YAxis mAxisRight = new YAxis();
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected YAxisRenderer mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartTouchListener.ChartGesture mLastGesture;
    private float mLastTouchX;
    private float mLastTouchSpan;
    /**
     * The visible-value count, borders, grid background and highlight-per-drag flags are only
     * stored, where MPAndroidChart acts on each.
     */
    protected int mMaxVisibleCount = 100;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mDrawBorders;
    protected boolean mDrawGridBackground;
    protected boolean mHighlightPerDragEnabled;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The data's x range over the content width, its y range with a tenth of space above and below. */
    @Override
    public void notifyDataSetChanged() {
        if (mData == null || mData.getEntryCount() == 0)
            return;
        float deltaX = mData.getXMax() - mData.getXMin();
        float space = Math.max(mData.getYMax() - mData.getYMin(), 1f) / 10f;
        mLeftAxisTransformer.prepareMatrixValuePx(mData.getXMin(), deltaX == 0 ? 1f : deltaX,
                mData.getYMax() - mData.getYMin() + 2 * space, mData.getYMin() - space);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null)
            return;
        mLinePaint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float[] pt = {set.getEntryForIndex(i).getX(), set.getEntryForIndex(i).getY()};
                mLeftAxisTransformer.pointValuesToPixel(pt);
                if (i == 0)
                    path.moveTo(pt[0], pt[1]);
                else
                    path.lineTo(pt[0], pt[1]);
            }
            mLinePaint.setColor(set.getColor());
            canvas.drawPath(path, mLinePaint);
        }
        mAxisRendererLeft.renderLimitLines(canvas);
        if (valuesToHighlight() && isDrawMarkersEnabled())
            drawMarkers(canvas);
    }

    @Override
    protected float[] getMarkerPosition(Highlight high) {
        Entry e = mData.getEntryForHighlight(high);
        float[] pos = {e.getX(), e.getY()};
        mLeftAxisTransformer.pointValuesToPixel(pos);
        return pos;
    }

    /** One finger pans along x, two fingers zoom along x; the gesture listener is told. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null)
            return false;
        Matrix matrix = new Matrix(mViewPortHandler.getMatrixTouch());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mGestureListener != null)
                    mGestureListener.onChartGestureStart(event, mLastGesture);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && mScaleEnabled && mLastTouchSpan > 0) {
                    float scale = Math.abs(event.getX(1) - event.getX(0)) / mLastTouchSpan;
                    matrix.postScale(scale, 1f, (event.getX(0) + event.getX(1)) / 2f - mViewPortHandler.contentLeft(), 0f);
                    mViewPortHandler.refresh(matrix, this, true);
                    mLastGesture = ChartTouchListener.ChartGesture.PINCH_ZOOM;
                    if (mGestureListener != null)
                        mGestureListener.onChartScale(event, scale, 1f);
                } else if (event.getPointerCount() == 1 && mDragEnabled) {
                    float dX = event.getX() - mLastTouchX;
                    matrix.postTranslate(dX, 0f);
                    mViewPortHandler.refresh(matrix, this, true);
                    mLastGesture = ChartTouchListener.ChartGesture.DRAG;
                    if (mGestureListener != null)
                        mGestureListener.onChartTranslate(event, dX, 0f);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mGestureListener != null)
                    mGestureListener.onChartGestureEnd(event, mLastGesture);
                break;
        }
        mLastTouchX = event.getX();
        mLastTouchSpan = event.getPointerCount() > 1 ? Math.abs(event.getX(1) - event.getX(0)) : 0f;
        return true;
    }

    public float getLowestVisibleX() {
        float[] pts = {mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.max(mData.getXMin(), pts[0]);
    }

    public float getHighestVisibleX() {
        float[] pts = {mViewPortHandler.contentRight(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.min(mData.getXMax(), pts[0]);
    }

    public float getVisibleXRange() {
        return Math.abs(getHighestVisibleX() - getLowestVisibleX());
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        // The axis argument is ignored and the left transformer always comes back, where
        // MPAndroidChart gives each axis its own.
        return mLeftAxisTransformer;
    }

    public void setRendererLeftYAxis(YAxisRenderer rendererLeftYAxis) {
        mAxisRendererLeft = rendererLeftYAxis;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }
}
