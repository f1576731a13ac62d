/*
 * Stores recurrence settings as flat public fields in daily, weekly, monthly and yearly groups,
 * plus a range with a start date and end options.
 */
package com.zalratra.SmartBillsReminder.model;

import java.util.Date;

public class Recurrence {

    public String id;

    /**
     * The Selection booleans in each group choose between alternative options; nothing in this
     * class makes sure exactly one of them is set.
     */
    public int recurrenceDailyEveryXDaysValue;

    public boolean recurrenceDailySelection1;

    public boolean recurrenceDailySelection2;

    public int recurrenceMonthlyEveryXDay;

    public int recurrenceMonthlyEveryXMonth;

    public int recurrenceMonthlyOfEveryXMonths;

    public int recurrenceMonthlyOfXWeekday;

    public boolean recurrenceMonthlySelection1;

    public boolean recurrenceMonthlySelection2;

    public int recurrenceMonthlyTheNthWeekday;

    public int recurrencePattern;

    public int recurrenceRangeEndAfterXOccurrences;

    public Date recurrenceRangeEndByDate;

    /**
     * Three range choices kept as separate flags; no check here stops several from being true at
     * once.
     */
    public boolean recurrenceRangeSelection1;

    public boolean recurrenceRangeSelection2;

    public boolean recurrenceRangeSelection3;

    public Date recurrenceRangeStartDate;

    public int recurrenceWeeklyEveryXWeeksValue;

    /**
     * One flag per weekday, so a weekly rule can name several days.
     */
    public boolean recurrenceWeeklyOnFriday;

    public boolean recurrenceWeeklyOnMonday;

    public boolean recurrenceWeeklyOnSaturday;

    public boolean recurrenceWeeklyOnSunday;

    public boolean recurrenceWeeklyOnThursday;

    public boolean recurrenceWeeklyOnTuesday;

    public boolean recurrenceWeeklyOnWednesday;

    public int recurrenceYearlyOfEveryXMonths;

    public int recurrenceYearlyOfXWeekday;

    public int recurrenceYearlyOnXDay;

    public int recurrenceYearlyOnXMonth;

    public int recurrenceYearlyRecurEveryXYears;

    public boolean recurrenceYearlySelection1;

    public boolean recurrenceYearlySelection2;

    public int recurrenceYearlyTheNthWeekday;

    public Date reminderDate;
}
