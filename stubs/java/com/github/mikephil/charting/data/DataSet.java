// Stand-in for MPAndroidChart 2.x's DataSet: plain stand-in, no library is served here.
// Holds the entries and one colour per entry; without setColors the set uses its own palette.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    // The chart's own colours, used in turn
    private static final int[] DEFAULT_COLORS = {
            Color.rgb(41, 98, 255), Color.rgb(255, 145, 0), Color.rgb(0, 200, 83),
            Color.rgb(213, 0, 0), Color.rgb(170, 0, 255), Color.rgb(0, 184, 212)
    };

    private List<T> mYVals;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<>();

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
        for (int color : DEFAULT_COLORS) {
            mColors.add(color);
        }
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
