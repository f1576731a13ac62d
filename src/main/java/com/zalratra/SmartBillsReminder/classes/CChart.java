package com.zalratra.SmartBillsReminder.classes;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

/**
 * Draws a list of labelled values on a bar, pie or horizontal bar chart (HorizontalBarChart is a
 * BarChart). Each entry's x-index is its position in the list, so a listener can find the
 * caller's own record at entry.getXIndex().
 */
public class CChart {
    private BarChart mBarChart;
    private PieChart mPieChart;

    public CChart(Context context, BarChart chart) {
        mBarChart = chart;
    }

    public CChart(Context context, PieChart chart) {
        mPieChart = chart;
    }

    public static class CValues {
        public String label;
        public float value;
        // null = the chart's own colour
        public Integer color;

        public CValues(String label, float value, Integer color) {
            this.label = label;
            this.value = value;
            this.color = color;
        }
    }

    /**
     * useValueColors applies each value's own colour; otherwise the chart's own colours are used.
     */
    public void setData(CharSequence title, ArrayList<CValues> values, boolean useValueColors, OnChartValueSelectedListener listener) {
        ArrayList<String> xVals = new ArrayList<>();
        for (CValues value : values) {
            xVals.add(value.label);
        }

        Chart<?> chart;
        if (mPieChart != null) {
            ArrayList<Entry> yVals = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                yVals.add(new Entry(values.get(i).value, i));
            }
            PieDataSet dataSet = new PieDataSet(yVals, "");
            setColors(dataSet, values, useValueColors);
            mPieChart.setData(new PieData(xVals, dataSet));
            chart = mPieChart;
        } else {
            ArrayList<BarEntry> yVals = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                yVals.add(new BarEntry(values.get(i).value, i));
            }
            BarDataSet dataSet = new BarDataSet(yVals, "");
            setColors(dataSet, values, useValueColors);
            mBarChart.setData(new BarData(xVals, dataSet));
            chart = mBarChart;
        }

        chart.setDescription(title.toString());
        chart.setOnChartValueSelectedListener(listener);
        chart.invalidate();
    }

    private void setColors(DataSet<?> dataSet, ArrayList<CValues> values, boolean useValueColors) {
        if (!useValueColors) {
            return;
        }
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            colors.add(values.get(i).color != null ? values.get(i).color : dataSet.getColor(i));
        }
        // An empty list has no colour to cycle through
        if (!colors.isEmpty()) {
            dataSet.setColors(colors);
        }
    }
}
