// Stand-in for MPAndroidChart 2.x's Highlight: plain stand-in, no library is served here.
// Names the tapped entry (x-index) and its data set.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private int mXIndex;
    private int mDataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        mXIndex = xIndex;
        mDataSetIndex = dataSetIndex;
    }
}
