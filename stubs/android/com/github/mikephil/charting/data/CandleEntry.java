// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// an entry with high and low (its y is their middle).
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float mShadowHigh;

    /**
     * Low, open and close are dropped; the library keeps them.
     */
    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        mShadowHigh = shadowH;
    }

    public float getHigh() {
        return mShadowHigh;
    }
}
