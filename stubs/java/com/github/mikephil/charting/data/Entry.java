// Stand-in for MPAndroidChart 2.x's Entry: plain stand-in, no library is served here.
// One value of a data set; the x-index is its position, which the app's listeners read.
package com.github.mikephil.charting.data;

public class Entry {
    private float mVal;
    private int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
