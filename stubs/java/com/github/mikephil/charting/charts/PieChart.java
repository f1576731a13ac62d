// Stand-in for MPAndroidChart 2.x's PieChart: plain stand-in, no library is served here.
// Slices proportional to the values on the left, and a legend "label: value" per entry on the
// right; a tap on a slice or on its legend line selects the entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

public class PieChart extends Chart<PieData> {

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float getRadius() {
        return Math.max(Math.min(getWidth() / 2f, getHeight() - getLineHeight()) / 2f - 4, 0);
    }

    private float getTotal(List<? extends Entry> entries) {
        float total = 0;
        for (Entry entry : entries) {
            total += Math.abs(entry.getVal());
        }
        return total;
    }

    @Override
    protected void drawEntries(Canvas canvas, List<? extends Entry> entries) {
        float radius = getRadius();
        float cx = getWidth() / 4f;
        float cy = radius + 4;
        float total = getTotal(entries);
        float start = -90;
        float line = getLineHeight();
        float legendX = getWidth() / 2f;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            mPaint.setColor(getEntryColor(i));
            if (total > 0) {
                float sweep = 360 * Math.abs(entry.getVal()) / total;
                canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, start, sweep, true, mPaint);
                start += sweep;
            }
            float top = line * i;
            canvas.drawRect(legendX, top + line * 0.2f, legendX + line * 0.6f, top + line * 0.8f, mPaint);
            canvas.drawText(fit(getEntryLabel(entry) + ": " + getEntryValue(entry), getWidth() - legendX - line), legendX + line, top + line - mTextPaint.descent(), mTextPaint);
        }
    }

    @Override
    protected int getIndexAt(float x, float y, List<? extends Entry> entries) {
        if (x >= getWidth() / 2f) {
            // A legend line
            int index = (int) (y / getLineHeight());
            return index < entries.size() ? index : -1;
        }
        float radius = getRadius();
        float dx = x - getWidth() / 4f;
        float dy = y - (radius + 4);
        float total = getTotal(entries);
        if (total <= 0 || dx * dx + dy * dy > radius * radius) {
            return -1;
        }
        // Angle clockwise from the top, where the first slice starts
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float start = 0;
        for (int i = 0; i < entries.size(); i++) {
            start += 360 * Math.abs(entries.get(i).getVal()) / total;
            if (angle < start) {
                return i;
            }
        }
        return entries.size() - 1;
    }
}
