// Stand-in for MPAndroidChart 2.x's BarChart: plain stand-in, no library is served here.
// One column per entry, its height proportional to the value, the value above and the label below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected float getMaxValue(List<? extends Entry> entries) {
        float max = 0;
        for (Entry entry : entries) {
            max = Math.max(max, Math.abs(entry.getVal()));
        }
        return max > 0 ? max : 1;
    }

    @Override
    protected void drawEntries(Canvas canvas, List<? extends Entry> entries) {
        float slot = getWidth() / (float) entries.size();
        float line = getLineHeight();
        // A line for the value on top, a line for the label and one for the description below
        float bottom = getHeight() - 2 * line;
        float maxHeight = bottom - line;
        float max = getMaxValue(entries);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float center = slot * i + slot / 2;
            float top = bottom - maxHeight * Math.abs(entry.getVal()) / max;
            mPaint.setColor(getEntryColor(i));
            canvas.drawRect(slot * i + slot * 0.15f, top, slot * (i + 1) - slot * 0.15f, bottom, mPaint);
            canvas.drawText(fit(getEntryValue(entry), slot), center, top - mTextPaint.descent(), mTextPaint);
            canvas.drawText(fit(getEntryLabel(entry), slot), center, bottom + line - mTextPaint.descent(), mTextPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected int getIndexAt(float x, float y, List<? extends Entry> entries) {
        int index = (int) (x / (getWidth() / (float) entries.size()));
        return index >= 0 && index < entries.size() ? index : -1;
    }
}
