/*
 * Enumerates the report kinds, each pairing a display label returned by toString with a fixed
 * integer code from toValue; valueOf(int) maps a code back to its constant.
 */
package com.zalratra.SmartBillsReminder.enumeration;

public enum ReportType {
    REPORT_BY_CATEGORY("By Category (Payment)", 0),
    REPORT_TOP_5_CATEGORY("Top 5 by Category (Payment)", 1),

    REPORT_BILLS_VS_PAID("Bills vs Paid", 2),
    REPORT_BALANCE_SUMMARY("Balance Summary", 3),
    REPORT_MONTHLY_DUES("Monthly Dues", 4),;

    private String stringValue;
    private int intValue;

    private ReportType(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    public int toValue() {
        return intValue;
    }

    /**
     * Linear search over values(); an unknown code such as 9 falls back to REPORT_BY_CATEGORY
     * rather than throwing, while 3 returns REPORT_BALANCE_SUMMARY.
     */
    public static ReportType valueOf(int intValue) {
        ReportType type = REPORT_BY_CATEGORY;
        for (ReportType tmp : ReportType.values()) {
            if (tmp.toValue() == intValue) {
                type = tmp;
                break;
            }
        }
        return type;
    }
}
