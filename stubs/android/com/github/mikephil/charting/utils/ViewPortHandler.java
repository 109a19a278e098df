// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// the chart's content rectangle and its zoom/pan matrix.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

    protected final Matrix mMatrixTouch = new Matrix();
    protected RectF mContentRect = new RectF();
    private final float[] mValues = new float[9];

    public void setChartDimens(float width, float height) {
        mContentRect.set(0, 0, width, height);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    /** Whether a pixel lies in the content rectangle, to the nearest pixel. */
    public boolean isInBounds(float x, float y) {
        return mContentRect.left <= Math.round(x) && Math.round(x) <= mContentRect.right
                && mContentRect.top <= Math.round(y) && Math.round(y) <= mContentRect.bottom;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    /** A copy of the touch matrix with the given absolute scale and no translation. */
    public Matrix setZoom(float scaleX, float scaleY) {
        Matrix save = new Matrix();
        save.setScale(scaleX, scaleY);
        return save;
    }

    /** Takes the matrix, kept to at least full view with no blank past the data. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        newMatrix.getValues(mValues);
        float scaleX = Math.max(1f, mValues[Matrix.MSCALE_X]);
        float maxTransX = -mContentRect.width() * (scaleX - 1f);
        mValues[Matrix.MSCALE_X] = scaleX;
        mValues[Matrix.MTRANS_X] = Math.min(Math.max(mValues[Matrix.MTRANS_X], maxTransX), 0f);
        mMatrixTouch.setValues(mValues);
        if (invalidate)
            chart.invalidate();
        return newMatrix;
    }

    public float getScaleX() {
        mMatrixTouch.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }
}
