// Stand-in for MPAndroidChart 2.x's BarEntry: plain stand-in, no library is served here.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
