// Stand-in for MPAndroidChart 2.x's PieData: plain stand-in, no library is served here.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, dataSet);
    }
}
