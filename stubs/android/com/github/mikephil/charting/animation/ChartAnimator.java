// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only what the app's charts read. Nothing animates: the phase stays 1.
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseX = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }
}
