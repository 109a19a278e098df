// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// the chart's description text (the app only turns it off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
