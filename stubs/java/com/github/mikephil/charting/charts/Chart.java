// Stand-in for MPAndroidChart 2.x's Chart base class: plain stand-in, no library is served here.
// It draws each entry's label and value plainly (the subclasses lay them out) and reports a tap
// on an entry to the OnChartValueSelectedListener with that entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws the first data set's entries through the subclass's drawEntries, or a centred no-data
 * message when there are none, then the description at the bottom right. It turns a tap into a
 * selection callback through getIndexAt.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private T mData;
    private String mDescription = "";
    private OnChartValueSelectedListener mSelectionListener;
    private final DecimalFormat mValueFormat = new DecimalFormat("#,##0.00");

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    // Draws the entries inside the view's bounds
    protected abstract void drawEntries(Canvas canvas, List<? extends Entry> entries);

    // Position in entries of the one drawn at (x, y), or -1
    protected abstract int getIndexAt(float x, float y, List<? extends Entry> entries);

    protected List<? extends Entry> getEntries() {
        if (mData == null) {
            return null;
        }
        // Only the first data set is read, unlike the library, which draws every data set.
        return mData.getDataSetByIndex(0).getYVals();
    }

    protected int getEntryColor(int index) {
        return mData.getDataSetByIndex(0).getColor(index);
    }

    protected String getEntryLabel(Entry entry) {
        List<String> xVals = mData.getXVals();
        return entry.getXIndex() < xVals.size() ? xVals.get(entry.getXIndex()) : "";
    }

    protected String getEntryValue(Entry entry) {
        return mValueFormat.format(entry.getVal());
    }

    // Shortens text to fit width
    protected String fit(String text, float width) {
        return TextUtils.ellipsize(text, mTextPaint, Math.max(width, 0), TextUtils.TruncateAt.END).toString();
    }

    protected float getLineHeight() {
        return mTextPaint.getFontSpacing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<? extends Entry> entries = getEntries();
        if (entries == null || entries.isEmpty()) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        drawEntries(canvas, entries);
        if (mDescription != null && !mDescription.isEmpty()) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth(), getHeight() - mTextPaint.descent(), mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // A tap is reported only here, on ACTION_UP, and every selection names data set 0. Unlike
        // the library's charts, this stub draws no highlight on the picked entry and handles no
        // other gestures, such as drags.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            List<? extends Entry> entries = getEntries();
            int index = entries == null || entries.isEmpty() ? -1 : getIndexAt(event.getX(), event.getY(), entries);
            if (mSelectionListener != null) {
                if (index >= 0) {
                    Entry entry = entries.get(index);
                    mSelectionListener.onValueSelected(entry, 0, new Highlight(entry.getXIndex(), 0));
                } else {
                    mSelectionListener.onNothingSelected();
                }
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
