/*
 * Plain settings for one dashboard entry, plus a lookup that turns graphSize into a dp value.
 */
package com.zalratra.SmartBillsReminder.model;

import com.zalratra.SmartBillsReminder.enumeration.ReportType;

public class Dashboard {

    public int accountType;

    public int graphSize;

    public int graphType;

    public int index;

    public int month;

    public ReportType reportType;

    /**
     * graphSize 1–4 and 6–10 map to fixed dp values; 5 and any other value, such as 0 or 11, fall
     * through to 300.
     */
    public int convertGraphSizeToDp() {
        switch (graphSize) {
            case 1: return 240;
            case 2: return 250;
            case 3: return 260;
            case 4: return 270;
            case 6: return 320;
            case 7: return 340;
            case 8: return 380;
            case 9: return 390;
            case 10: return 400;
        }
        return 300;
    }
}
