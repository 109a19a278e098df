// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// maps values to pixels: the data's bounds onto the content rectangle, then the zoom/pan matrix.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

public class Transformer {

    protected final Matrix mMatrixValueToPx = new Matrix();
    protected ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mMatrixValueToPx.setTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(mViewPortHandler.contentWidth() / deltaX, -mViewPortHandler.contentHeight() / deltaY);
    }

    private Matrix valueToPixelMatrix() {
        Matrix m = new Matrix(mMatrixValueToPx);
        m.postConcat(mViewPortHandler.getMatrixTouch());
        m.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
        return m;
    }

    public void pointValuesToPixel(float[] pts) {
        valueToPixelMatrix().mapPoints(pts);
    }

    public void pixelsToValue(float[] pixels) {
        Matrix inverse = new Matrix();
        valueToPixelMatrix().invert(inverse);
        inverse.mapPoints(pixels);
    }
}
