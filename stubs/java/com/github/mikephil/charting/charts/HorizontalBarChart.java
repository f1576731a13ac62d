// Stand-in for MPAndroidChart 2.x's HorizontalBarChart: plain stand-in, no library is served here.
// One row per entry: the label, a bar whose length is proportional to the value, then the value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Rows share the height above the description line
    private float getRowHeight(List<? extends Entry> entries) {
        return (getHeight() - getLineHeight()) / entries.size();
    }

    @Override
    protected void drawEntries(Canvas canvas, List<? extends Entry> entries) {
        float row = getRowHeight(entries);
        float labelWidth = getWidth() * 0.35f;
        float valueWidth = getWidth() * 0.25f;
        float maxLength = getWidth() - labelWidth - valueWidth;
        float max = getMaxValue(entries);
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float center = row * i + row / 2;
            float baseline = center - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
            float end = labelWidth + maxLength * Math.abs(entry.getVal()) / max;
            mPaint.setColor(getEntryColor(i));
            canvas.drawRect(labelWidth, row * i + row * 0.15f, end, row * (i + 1) - row * 0.15f, mPaint);
            canvas.drawText(fit(getEntryLabel(entry), labelWidth), 0, baseline, mTextPaint);
            canvas.drawText(fit(getEntryValue(entry), valueWidth), end + 4, baseline, mTextPaint);
        }
    }

    @Override
    protected int getIndexAt(float x, float y, List<? extends Entry> entries) {
        int index = (int) (y / getRowHeight(entries));
        return index >= 0 && index < entries.size() ? index : -1;
    }
}
