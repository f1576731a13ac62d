// Stand-in for MPAndroidChart 2.x's ChartData: plain stand-in, no library is served here.
// The x-values are the entries' labels, found by each entry's x-index; one data set.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private List<String> mXVals;
    private T mDataSet;

    public ChartData(List<String> xVals, T dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public T getDataSetByIndex(int index) {
        return index == 0 ? mDataSet : null;
    }
}
