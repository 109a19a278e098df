// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// what the charts ask of a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    int getEntryIndex(T e);

    T getEntryForIndex(int index);

    int getColor();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
