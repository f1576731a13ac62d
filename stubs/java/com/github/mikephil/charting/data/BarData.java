// Stand-in for MPAndroidChart 2.x's BarData: plain stand-in, no library is served here.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, dataSet);
    }
}
