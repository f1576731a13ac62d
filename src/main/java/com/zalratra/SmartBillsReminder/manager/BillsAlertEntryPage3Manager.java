package com.zalratra.SmartBillsReminder.manager;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.activity.BillsAlertEntryActivity;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.classes.YELCalculator;
import com.zalratra.SmartBillsReminder.fragment.SmartBillsReminderFragment;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class BillsAlertEntryPage3Manager extends SmartBillsReminderFragment {

    public final static String EXTRA_REMINDER_ID = "reminderID";
    private YELListViewAdapter adapter;
    private ListView lvReminders;
    private int total;
    private double totalAmount;


    /**
     * One row of the preview list. The type decides which fields are set: items carry dates and an
     * amount, headers a title, footers the two total strings. Index is only used to order headers
     * and footers among the items.
     */
    public static class NotificationReminders {
        public final static int TYPE_ITEM = 0;
        public final static int TYPE_HEADER = 1;
        public final static int TYPE_FOOTER = 2;
        public Date reminderDate;
        public Date dueDateTime;
        public int index;
        public Double amount;
        public String title;
        public String total;
        public String totalAmount;
        public int type;
        public String id;

        /**
         * Builds an item row. dueDateTime keeps the date as passed, while reminderDate is when the
         * notification fires. The id is freshly generated, so two rows built from the same date
         * never share one.
         */
        public NotificationReminders(Date date, Reminder pReminder) {
            dueDateTime = date;
            index = 0;
            id = YELTools.GenerateUniqueUID();
            Calendar calendarReminderDate = Calendar.getInstance();
            calendarReminderDate.setTime(pReminder.timeOfReminder);
            Calendar calendarDueDate = Calendar.getInstance();
            calendarDueDate.setTime(date);
            // The reminder fires notifyReminder - 1 days before the due date. For example,
            // notifyReminder 3 and a due date on the 10th give a reminder on the 8th. Both 0 and 1
            // leave the day unchanged.
            if (pReminder.notifyReminder != 0) {
                calendarDueDate.add(Calendar.DATE, (pReminder.notifyReminder - 1) * -1);
            }
            // Only the calendar day comes from the due date; the time of day is always taken from
            // timeOfReminder.
            calendarDueDate.set(Calendar.HOUR_OF_DAY, calendarReminderDate.get(Calendar.HOUR_OF_DAY));
            calendarDueDate.set(Calendar.MINUTE, calendarReminderDate.get(Calendar.MINUTE));
            calendarDueDate.set(Calendar.SECOND, calendarReminderDate.get(Calendar.SECOND));
            calendarDueDate.set(Calendar.MILLISECOND, calendarReminderDate.get(Calendar.MILLISECOND));
            reminderDate = calendarDueDate.getTime();
            amount = pReminder.amount;
            type = TYPE_ITEM;
        }

        public NotificationReminders(int index, String sMonthAndYear) {
            this.type = TYPE_HEADER;
            this.index = index;
            this.title = sMonthAndYear;
        }

        public NotificationReminders(int index, String pTotal, String pTotalAmount) {
            this.type = TYPE_FOOTER;
            this.index = index;
            this.total = pTotal;
            this.totalAmount = pTotalAmount;
        }
    }

    /**
     * Orders rows by reminderDate. Only the item constructor sets that field, so this is only
     * applied to lists that hold items alone. The longs are compared directly rather than
     * subtracted, so no int overflow can flip the sign.
     */
    public final class ReminderDateComparator implements Comparator<NotificationReminders> {

        /*
            This method is used to sort the reminders by date
         */
        @Override
        public int compare(NotificationReminders o1, NotificationReminders o2) {
            if (o1.reminderDate.getTime() < o2.reminderDate.getTime()) {
                return -1;
            } else if (o1.reminderDate.getTime() == o2.reminderDate.getTime()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Used after headers and footers are merged in. Equal indexes return 0, and Collections.sort
     * is stable, so ties keep their insertion order.
     */
    public final class NotificationIndexComparator implements Comparator<NotificationReminders> {

        /*
         This method is used to sort the reminders index
      */
        @Override
        public int compare(NotificationReminders o1, NotificationReminders o2) {
            if (o1.index < o2.index) {
                return -1;
            } else if (o1.index == o2.index) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_bills_alert_entry_page3, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(savedInstanceState);
    }

    /*
      This method will create the once occurrence reminders according to the recurrence date range
     */
    public ArrayList<NotificationReminders> createOneTimeOnlyNotification() {
        // A one-time reminder ignores the range settings and uses only the recurrence's
        // reminderDate.
        ArrayList<NotificationReminders> listOfReminders = new ArrayList<>();
        listOfReminders.add(new NotificationReminders(getRecurrence().reminderDate, getReminder()));
        return listOfReminders;
    }

    /*
       This method will create the daily reminders according to the recurrence date range
    */
    public ArrayList<NotificationReminders> createDailyNotification() {
        // The start date is always the first reminder. After that it steps by dailyIncrementValue
        // days until the stop date or the stop count ends it.
        ArrayList<NotificationReminders> listOfReminders = new ArrayList<>();
        Boolean bEndReached = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // With no end date, generation still has to stop, so it defaults to ten years from today.
        calendar.add(Calendar.YEAR, 10);
        Date stopDate = calendar.getTime();
        // A value of -1 means there is no occurrence limit. A limit of 0 still yields the start
        // date alone.
        int stopCount = -1;
        int currentCount = 1;
        int dailyIncrementValue = 1;
        //set the stop date if the recurrence pattern is end by date
        if (getRecurrence().recurrenceRangeSelection3) {
            stopDate = getRecurrence().recurrenceRangeEndByDate;
        }
        //Set the stop count if the recurrence pattern is end after X occurrences
        if (getRecurrence().recurrenceRangeSelection2) {
            stopCount = getRecurrence().recurrenceRangeEndAfterXOccurrences;
        }
        //if the radio button choosed is every x days then change the increment day
        if (getRecurrence().recurrenceDailySelection1) {
            dailyIncrementValue = getRecurrence().recurrenceDailyEveryXDaysValue;
        }

        //set the current date to the start date of recurrence
        Calendar calendarCurrentDate = Calendar.getInstance();
        calendarCurrentDate.setTime(getRecurrence().recurrenceRangeStartDate);
        // The start date counts as occurrence 1, which is why currentCount starts at 1.
        listOfReminders.add(new NotificationReminders(calendarCurrentDate.getTime(), getReminder()));
        do {
            //add x days from the start date then check if the current date is equal to stop date or right after the stop date
            //then create the stop date notification
            calendarCurrentDate.add(Calendar.DATE, dailyIncrementValue);
            // Once a step reaches or passes the stop date, the stop date itself becomes the last
            // reminder, even when it does not fall on the step pattern.
            if (calendarCurrentDate.getTime().equals(stopDate) || calendarCurrentDate.getTime().after(stopDate)) {
                NotificationReminders stopReminder = new NotificationReminders(stopDate, getReminder());
                // Skips the stop reminder when the last entry already has the same due date, so
                // that day is not listed twice.
                if (!listOfReminders.get(listOfReminders.size() - 1).dueDateTime.equals(stopReminder.dueDateTime)) {
                    listOfReminders.add(stopReminder);
                }
                bEndReached = true;
            }
            //check if the stop rule is set by recurrence count and if the current count is greater then it will stop
            if (stopCount >= 0 && currentCount >= stopCount) {
                bEndReached = true;
            }
            if (!bEndReached) {
                listOfReminders.add(new NotificationReminders(calendarCurrentDate.getTime(), getReminder()));
                currentCount++;
            }
        } while (!bEndReached);
        return listOfReminders;
    }

    /*
        This is used to check if a particular reminder date is the end of recurrence
        This will work for weekly,monthly and yearly reminders
     */
    private boolean isEndReached(Date date, int currentCount) {
        //This will happen if the recurrence has no end date: stop 10 or 100 years from today depending on the pattern
        if (getRecurrence().recurrenceRangeSelection1) {
            Calendar calendarStopDate = Calendar.getInstance();
            calendarStopDate.setTime(new Date());
            // A pattern outside 0–4 leaves the stop date at the current moment.
            switch (getRecurrence().recurrencePattern) {
                case 0://once
                    calendarStopDate.add(Calendar.YEAR, 10);
                    break;
                case 1://daily
                    calendarStopDate.add(Calendar.YEAR, 10);
                    break;
                case 2://weekly
                    calendarStopDate.add(Calendar.YEAR, 10);
                    break;
                case 3://monthly
                    calendarStopDate.add(Calendar.YEAR, 100);
                    break;
                case 4://yearly
                    calendarStopDate.add(Calendar.YEAR, 100);
                    break;
            }
            if (date.after(calendarStopDate.getTime())) {
                return true;
            } else {
                return false;
            }
        }
        //This will happen if the recurrence date pattern is end after X occurrences
        if (getRecurrence().recurrenceRangeSelection2) {
            // currentCount is the 1-based number of the occurrence being tested. With X = 3, the
            // fourth returns true.
            if (currentCount > getRecurrence().recurrenceRangeEndAfterXOccurrences) {
                return true;
            } else {
                return false;
            }
        }
        //This will happen if the recurrence date pattern is end by X date
        if (getRecurrence().recurrenceRangeSelection3) {
            // A date equal to the end-by date is still inside the range; only dates strictly after
            // it end the series.
            if (date.after(getRecurrence().recurrenceRangeEndByDate)) {
                return true;
            } else {
                return false;
            }
        }
        // With no range option selected every date counts as past the end, so the callers' loops
        // add nothing and fall back to the start date.
        return true;
    }

    /*
       This method will create the weekly reminders according to the recurrence date range
    */
    public ArrayList<NotificationReminders> createWeeklyNotification() {
        // Walks whole weeks in blocks of every X weeks, checking each day of the week against the
        // selected weekdays.
        ArrayList<NotificationReminders> listOfReminders = new ArrayList<>();
        int currentCount = 1;
        Date date = null;
        int i = 0;
        do {
            //add x week to start date where x is the every x week+counter
            //example every 2 weeks if i=0 then add 0 weeks and if i=1 then 2x1weeks and if i=2 then 2x2weeks
            date = CTools.addWeek(getRecurrence().recurrenceRangeStartDate, getRecurrence().recurrenceWeeklyEveryXWeeksValue * i);
            //get the first day of the week
            Date firstDayOfTheWeek = CTools.getFirstDayOfWeek(date);
            //loop the date to get the whole week by starting in the firs day of the week
            for (int j = 0; j < 7; j++) {
                // Day j of the week that holds the block's date. Days before the start date in the
                // first week are filtered out just below.
                date = CTools.addDay(firstDayOfTheWeek, j);//add day
                //if the date is greater or equals to start date then process further then
                if (date.after(getRecurrence().recurrenceRangeStartDate) || date.equals(getRecurrence().recurrenceRangeStartDate)) {
                    //Check if the end is reached then dont add this date
                    if (!isEndReached(date, currentCount)) {
                        //check if recurrence is set to weekly and is set to monday then add the date
                        if (getRecurrence().recurrenceWeeklyOnMonday && CTools.getDayOfWeek(date) == Calendar.MONDAY) {
                            listOfReminders.add(new NotificationReminders(date, getReminder()));
                        }
                        //check if recurrence is set to weekly and is set to tuesday then add the date
                        else if (getRecurrence().recurrenceWeeklyOnTuesday && CTools.getDayOfWeek(date) == Calendar.TUESDAY) {
                            listOfReminders.add(new NotificationReminders(date, getReminder()));
                        }
                        //check if recurrence is set to weekly and is set to wednesday then add the date
                        else if (getRecurrence().recurrenceWeeklyOnWednesday && CTools.getDayOfWeek(date) == Calendar.WEDNESDAY) {
                            listOfReminders.add(new NotificationReminders(date, getReminder()));
                        }
                        //check if recurrence is set to weekly and is set to thursday then add the date
                        else if (getRecurrence().recurrenceWeeklyOnThursday && CTools.getDayOfWeek(date) == Calendar.THURSDAY) {
                            listOfReminders.add(new NotificationReminders(date, getReminder()));
                        }
                        //check if recurrence is set to weekly and is set to friday then add the date
                        else if (getRecurrence().recurrenceWeeklyOnFriday && CTools.getDayOfWeek(date) == Calendar.FRIDAY) {
                            listOfReminders.add(new NotificationReminders(date, getReminder()));
                        }
                        //check if recurrence is set to weekly and is set to saturday then add the date
                        else if (getRecurrence().recurrenceWeeklyOnSaturday && CTools.getDayOfWeek(date) == Calendar.SATURDAY) {
                            listOfReminders.add(new NotificationReminders(date, getReminder()));
                        }
                        //check if recurrence is set to weekly and is set to sunday then add the date
                        else if (getRecurrence().recurrenceWeeklyOnSunday && CTools.getDayOfWeek(date) == Calendar.SUNDAY) {
                            listOfReminders.add(new NotificationReminders(date, getReminder()));
                        } else {
                            // Non-matching days skip the count increment, so only added reminders
                            // count toward the occurrence limit.
                            continue;
                        }
                        currentCount++;
                    }
                }
            }
            // The loop condition tests the last day walked in this block, so a whole week is
            // always finished before stopping.
            i++;
        } while (!isEndReached(date, currentCount));
//        if a reminder was add, check to see if the first and last reminder dates is equal to the start date and end date. if not add them
        if (listOfReminders.size() > 0) {
            //compare if the first date is not the same as the starting date then the start date needs to be added
            if (!listOfReminders.get(0).dueDateTime.equals(getRecurrence().recurrenceRangeStartDate)) {
                // Entries are generated in ascending order, so index 0 is the earliest. The start
                // date goes in front of them, so the last entry stays the last generated one. With
                // an end after X occurrences it is the first of the X, in place of the last
                // generated one.
                if (getRecurrence().recurrenceRangeSelection2 && listOfReminders.size() >= getRecurrence().recurrenceRangeEndAfterXOccurrences) {
                    listOfReminders.remove(listOfReminders.size() - 1);
                }
                listOfReminders.add(0, new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));
            }
            //compare if the last date is not the same as the stop date then the stop date needs to be added
            if (!listOfReminders.get(listOfReminders.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate)) {
                //check if the endby date radio button was choosed. if so then add the last date
                if (getRecurrence().recurrenceRangeSelection3) {
                    // Padding with the end-by date only applies when the range ends by date.
                    listOfReminders.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
                }
            }
        }
//        if no reminders was added then just add the start date and end date
        else {
            // When no weekday matched inside the range, the list still holds the start date, plus
            // the end-by date if that option is chosen.
            listOfReminders.add(new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));
            if (!listOfReminders.get(listOfReminders.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate)) {
                //check if the endby date radio button was choosed. if so then add the last date
                if (getRecurrence().recurrenceRangeSelection3) {
                    listOfReminders.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
                }
            }
        }
        //sort the list of reminders because they may have been added in random order.
        Collections.sort(listOfReminders, new ReminderDateComparator());
        return listOfReminders;
    }

    /*
        This method get the every x dates of every x months where x is int and i % the x months from the start date
      */
    public ArrayList<NotificationReminders> GetMonthly_X_DayOfEvery_X_Month(int dayNumberInTheMonth, int months) {
        // Sets the day of the month on each pass, then steps forward by months, until isEndReached
        // stops it.
        ArrayList<NotificationReminders> listOfReminders = new ArrayList<>();
        int currentCount = 1;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getRecurrence().recurrenceRangeStartDate);
        Date date = null;
        //Loop trough the recurrence date range
        do {
            //get the number of actual days in this instance of time obviously the days of the month changes
            /*
                for example if the dayNumberInTheMonth is 31 and the actual month only has 28days then dayNumberInTheMonth=28
             */
            if (dayNumberInTheMonth > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                // dayNumberInTheMonth is re-applied on every pass, so a clamp does not carry
                // forward. Day 31 gives Jan 31, then the last day of February, then Mar 31.
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                calendar.set(Calendar.DATE, dayNumberInTheMonth);
            }
            date = calendar.getTime();
            //if the date fall on or after the start date then process further
            if (date.after(getRecurrence().recurrenceRangeStartDate) || date.equals(getRecurrence().recurrenceRangeStartDate)) {
                //if the current date is not past the reurrence date range then add the reminder
                if (!isEndReached(date, currentCount)) {
                    listOfReminders.add(new NotificationReminders(date, getReminder()));
                    currentCount++;
                }
            }
            // The next month is counted from the date just produced, so the year rolls over
            // naturally, as in Nov + 3 months giving February.
            calendar.setTime(CTools.addMonth(date, months));
        } while (!isEndReached(date, currentCount));
        Collections.sort(listOfReminders, new ReminderDateComparator());
        return listOfReminders;
    }

    /*
        This will return the date of the nth,weekday and month set from the start date of the recurrence
        for example the start is May 16, 2015.
        : The second TUESDAY of this month would be 12. This is because the first is 5 and the second
           TUESDAY falls on the 12 and this is why it is 12. so obviously it is based on the start date.
         */
    public Date GetXDayOfMonth(Date from, int nth, int weekday) {
        // Only the month and year of from are used; the search always starts on day 1. nth is
        // 1-based: nth 1 stops at the first matching weekday.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        int currentNth = 0;
        Date date = from;
        //set the date to the first day of this month
        calendar.set(Calendar.DATE, 1);
        //check if the nth choosen is greater than the maximum weeks in this month then just make the nth to the maximum weeks in this month
        if (nth > calendar.getMaximum(Calendar.WEEK_OF_MONTH)) {
            // Caps nth at the calendar's maximum number of weeks in a month.
            nth = calendar.getMaximum(Calendar.WEEK_OF_MONTH);
        }
        //get the actual number of days of this month
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        //loop trough the day list of this month
        for (int i = 0; i < maxDays; i++) {
            // Day i counted from the first of the month, so i = 0 is day 1.
            Date day = CTools.addDay(calendar.getTime(), i);//add day of from date
            //check if the date set is the same as the weekday argument passed then increment the current nth value
            if (CTools.getDayOfWeek(day) == (weekday)) {
                ++currentNth;
                // Kept, so a month with fewer than nth of this weekday gives its last one
                date = day;
            }
            //check if the current nth value is equals to or greater than nth argument passed this will break the for loop
            if (currentNth >= nth) {
                break;
            }
        }
        return date;
    }

    /*
    This method get the the nth weekday of every x months from the start date
  */
    public ArrayList<NotificationReminders> GetMonthly_The_nthWeekday_OfEvery_X_Month(int nth, int weekDay, int months) {
        // Unlike the day-of-month variant, currentCount rises on every pass, including months
        // whose date falls before the start, so such a month takes the first occurrence, which the
        // start date fills. The loop tests the next month's date rather than the current one.
        ArrayList<NotificationReminders> listOfReminders = new ArrayList<>();
        int currentCount = 1;
        Date date = null;
        Date from = getRecurrence().recurrenceRangeStartDate;

        //loop through the recurrence date range
        do {
            date = GetXDayOfMonth(from, nth, weekDay);//Get the nth weekday of this month
            //check if the date is greater or equal to the start date then process further
            if (date.after(getRecurrence().recurrenceRangeStartDate) || date.equals(getRecurrence().recurrenceRangeStartDate)) {
                //if the date is not past the stop reccurence date then add the reminder
                if (!isEndReached(date, currentCount)) {
                    listOfReminders.add(new NotificationReminders(date, getReminder()));
                }
            }
            // GetXDayOfMonth resets to day 1, so only the month and year of from matter for the
            // next pass.
            from = CTools.addMonth(date, months);//add months from from
            currentCount++;
        } while (!isEndReached(from, currentCount));
        Collections.sort(listOfReminders, new ReminderDateComparator());
        return listOfReminders;
    }

    /*
       This method will create the monthly reminders according to the recurrence date range
    */
    public ArrayList<NotificationReminders> createMonthlyNotification() {
        ArrayList<NotificationReminders> listOfReminders = new ArrayList<>();
        //check if it is Every x day of the x Months
        if (getRecurrence().recurrenceMonthlySelection1) {
            listOfReminders.addAll(GetMonthly_X_DayOfEvery_X_Month(getRecurrence().recurrenceMonthlyEveryXDay, getRecurrence().recurrenceMonthlyEveryXMonth));
        } else {//it is The nth weekday of Every x months
            int weekday = CTools.getWeekDay(getRecurrence().recurrenceMonthlyOfXWeekday);
            // The stored nth selection is zero-based; adding 1 turns it into the 1-based nth that
            // GetXDayOfMonth counts, so 0 means the first weekday.
            listOfReminders.addAll(GetMonthly_The_nthWeekday_OfEvery_X_Month(getRecurrence().recurrenceMonthlyTheNthWeekday + 1, weekday, getRecurrence().recurrenceMonthlyOfEveryXMonths));
        }
        // Same padding as the weekly case: add the start date when the first reminder differs from
        // it, and the end-by date when that range option is chosen.
        if (listOfReminders.size() > 0) {
            //compare if the first date is not the same as the starting date then the start date needs to be added
            if (!listOfReminders.get(0).dueDateTime.equals(getRecurrence().recurrenceRangeStartDate)) {
                // The start date is a bill too: with an end after X occurrences it is the first of
                // the X, in place of the last generated one.
                if (getRecurrence().recurrenceRangeSelection2 && listOfReminders.size() >= getRecurrence().recurrenceRangeEndAfterXOccurrences) {
                    listOfReminders.remove(listOfReminders.size() - 1);
                }
                listOfReminders.add(0, new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));
            }
            //compare if the last date is not the same as the stop date then the stop date needs to be added
            if (!listOfReminders.get(listOfReminders.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate)) {
                //check if the endby date radio button was choosed. if so then add the last date
                if (getRecurrence().recurrenceRangeSelection3) {
                    listOfReminders.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
                }
            }
        }
        else {
            listOfReminders.add(new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));
            if (!listOfReminders.get(listOfReminders.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate)) {
                //check if the endby date radio button was choosed. if so then add the last date
                if (getRecurrence().recurrenceRangeSelection3) {
                    listOfReminders.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
                }
            }
        }
        // The start date goes in front and the end-by date at the end, so the sort only matters
        // for an end-by date before the start.
        Collections.sort(listOfReminders, new ReminderDateComparator());
        return listOfReminders;
    }

    /*
      This method get the every x dates of every x Year where x is int and i % the x Years from the start date
    */
    public ArrayList<NotificationReminders> GetYearly_Every_X_MonthOf_nth_Day(int iMonth, int iDate, int years) {
        // Sets the month and day on each pass, then steps forward by the chosen number of years.
        ArrayList<NotificationReminders> listOfReminders = new ArrayList<>();
        int currentCount = 1;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getRecurrence().recurrenceRangeStartDate);
        Date date = null;
        do {
            // Day 1 first, so that the month's length below is that of iMonth.
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.MONTH, iMonth);//set the month
            // As in the monthly variant, a day the month lacks is its last day: 29 February gives
            // the 28th in common years.
            calendar.set(Calendar.DATE, Math.min(iDate, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));//set the day
            date = calendar.getTime();
            if (date.after(getRecurrence().recurrenceRangeStartDate) || date.equals(getRecurrence().recurrenceRangeStartDate)) {
                if (!isEndReached(date, currentCount)) {
                    listOfReminders.add(new NotificationReminders(date, getReminder()));
                    currentCount++;
                }
            }
            calendar.setTime(CTools.addYear(date, years));
        } while (!isEndReached(date, currentCount));
        Collections.sort(listOfReminders, new ReminderDateComparator());
        return listOfReminders;
    }

    /*
         This will return the date of the nth,weekday and month set from the start date of the recurrence
         for example the start date is May 16, 2015.
         : The second TUESDAY of JULY of this year would be 14. This is because the first TUESDAY on JULY is 7 and the second
             TUESDAY of this month falls on the 14 and this is why it is 14.
          */
    public Date GetXDayOfYear(Date from, int nth, int weekday, int iMonth) {
        // Same search as GetXDayOfMonth, but the month is forced to iMonth; only the year of from
        // is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        int currentNth = 0;
        Date date = from;
        //set the calendar to the first day of the month
        calendar.set(Calendar.DATE, 1);
        //set the calendar to the month
        calendar.set(Calendar.MONTH, iMonth);
        //check if the nth week set is greater than the maximum number of weeks this month
        if (nth > calendar.getMaximum(Calendar.WEEK_OF_MONTH)) {
            nth = calendar.getMaximum(Calendar.WEEK_OF_MONTH);
        }
        //get the actual number of days of this month
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        //loop though the maximum number of days
        for (int i = 0; i < maxDays; i++) {
            Date day = CTools.addDay(calendar.getTime(), i);//add day
            //check if the argument passed weekDay is equals to this day calendar
            if (CTools.getDayOfWeek(day) == (weekday)) {
                //if yes then increment the current nth
                ++currentNth;
                // Kept, so a month with fewer than nth of this weekday gives its last one
                date = day;
            }
            //check if the current nth is equals to or greater than the nth argument passed then you are done
            if (currentNth >= nth) {
                break;
            }
        }
        // What is the date of the xth weekday of this month
        return date;
    }

    /*
    This method get the the nth weekday of every x Years where x is a variable and i % from the start date
  */
    public ArrayList<NotificationReminders> GetYearly_The_nthWeekday_OfEvery_X_Year(int nth, int weekDay, int iMonth, int years) {
        // As in the monthly nth-weekday variant, currentCount rises on every pass and the loop
        // tests the next year's date.
        ArrayList<NotificationReminders> listOfReminders = new ArrayList<>();
        int currentCount = 1;
        Date date = null;
        //set the from = recurrencestartdate
        Date from = getRecurrence().recurrenceRangeStartDate;
        do {
            date = GetXDayOfYear(from, nth, weekDay, iMonth);//get the nth weekDay of this month
            if (date.after(getRecurrence().recurrenceRangeStartDate) || date.equals(getRecurrence().recurrenceRangeStartDate)) {
                if (!isEndReached(date, currentCount)) {
                    listOfReminders.add(new NotificationReminders(date, getReminder()));
                }
            }
            from = CTools.addYear(date, years);
            currentCount++;
        } while (!isEndReached(from, currentCount));
        Collections.sort(listOfReminders, new ReminderDateComparator());
        return listOfReminders;
    }

    /*
       This method will create the yearly reminders according to the recurrence date range
    */
    public ArrayList<NotificationReminders> createYearlyNotification() {
        ArrayList<NotificationReminders> listOfReminders = new ArrayList<>();
        //check if it is every x month,x day of every x of years
        if (getRecurrence().recurrenceYearlySelection1) {
            listOfReminders.addAll(GetYearly_Every_X_MonthOf_nth_Day(CTools.getMonth(getRecurrence().recurrenceYearlyOnXMonth), getRecurrence().recurrenceYearlyOnXDay, getRecurrence().recurrenceYearlyRecurEveryXYears));
        } else {//it is The nth weekday of Every x months of every x years
            int weekday = CTools.getWeekDay(getRecurrence().recurrenceYearlyOfXWeekday);
            // The stored nth selection is zero-based; adding 1 makes it the 1-based nth that
            // GetXDayOfYear counts.
            listOfReminders.addAll(GetYearly_The_nthWeekday_OfEvery_X_Year(getRecurrence().recurrenceYearlyTheNthWeekday + 1, weekday, CTools.getMonth(getRecurrence().recurrenceYearlyOfEveryXMonths), getRecurrence().recurrenceYearlyRecurEveryXYears));
        }
        if (listOfReminders.size() > 0) {
            //compare if the first date is not the same as the starting date then the start date needs to be added
            if (!listOfReminders.get(0).dueDateTime.equals(getRecurrence().recurrenceRangeStartDate)) {
                // The start date is a bill too: with an end after X occurrences it is the first of
                // the X, in place of the last generated one.
                if (getRecurrence().recurrenceRangeSelection2 && listOfReminders.size() >= getRecurrence().recurrenceRangeEndAfterXOccurrences) {
                    listOfReminders.remove(listOfReminders.size() - 1);
                }
                listOfReminders.add(0, new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));
            }
            //compare if the last date is not the same as the stop date then the stop date needs to be added
            if (!listOfReminders.get(listOfReminders.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate)) {
                //check if the endby date radio button was choosed. if so then add the last date
                if (getRecurrence().recurrenceRangeSelection3) {
                    listOfReminders.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
                }
            }
        }
        else {
            listOfReminders.add(new NotificationReminders(getRecurrence().recurrenceRangeStartDate, getReminder()));
            if (!listOfReminders.get(listOfReminders.size() - 1).dueDateTime.equals(getRecurrence().recurrenceRangeEndByDate)) {
                //check if the endby date radio button was choosed. if so then add the last date
                if (getRecurrence().recurrenceRangeSelection3) {
                    listOfReminders.add(new NotificationReminders(getRecurrence().recurrenceRangeEndByDate, getReminder()));
                }
            }
        }
        Collections.sort(listOfReminders, new ReminderDateComparator());
        return listOfReminders;
    }

    /*
    //This is to inform us if the creation of the rminders have finished

     */
    public interface OnCreateReminderResponse {
        /**
         * totalCount and totalAmount cover item rows only; data holds the sorted items without
         * headers or footers.
         */
        public abstract void onFinished(int totalCount, double totalAmount, ArrayList<NotificationReminders> data);
    }

    /*
    // This is main one that creates the notifications
     */
    public void createReminder(final OnCreateReminderResponse response) {
        // The reminder list is built through YELAsyncTasks, and the response is delivered from
        // onPostExecute.
        YELAsyncTasks.executeSimpleAsyncTask(getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            ArrayList<NotificationReminders> data;
            int totalCount;
            double totalAmount;

            @Override
            public void onPreExecute() {
                totalCount = 0;
                totalAmount = 0;
            }

            @Override
            public String onDoInBackground(String... params) {
                //Check if the recurrence pattern
                switch (getRecurrence().recurrencePattern) {
                    // recurrencePattern must be 0–4; any other value leaves data null before the
                    // loop below.
                    case 0:
                        data = createOneTimeOnlyNotification();
                        break;
                    case 1:
                        data = createDailyNotification();
                        break;
                    case 2:
                        data = createWeeklyNotification();
                        break;
                    case 3:
                        data = createMonthlyNotification();
                        break;
                    case 4:
                        data = createYearlyNotification();
                        break;
                }
                for (int i = 0; i < data.size(); i++) {
                    // Only item rows are summed, and every item's amount must be non-null because
                    // it is unboxed here. Start and end-by padding rows are items too, so they
                    // count toward the totals.
                    if (data.get(i).type == NotificationReminders.TYPE_ITEM) {
                        totalCount++;
                        totalAmount += data.get(i).amount;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                response.onFinished(totalCount, totalAmount, data);
            }
        });
    }

    /*
    Adds a month header before and a total footer after the reminders of each month
     */
    private ArrayList<NotificationReminders> addHeaderAndFooterForDailyAndWeekly(ArrayList<NotificationReminders> data) {
        // Item i gets the even index 2(i + 1). A month's header gets the odd index just below its
        // first item (0 for the very first), and its footer the odd index just above its last
        // item. For example, January items at 2 and 4 and a February item at 6 give header 0, 2,
        // 4, footer 5, header 5, 6, footer 7.
        ArrayList<NotificationReminders> header = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < data.size(); i++) {
            index += 2;
            NotificationReminders current = data.get(i);
            data.get(i).index = index;
            NotificationReminders first;
            // first is the previous item and last is the next one. At either end of the list the
            // current item stands in, so the comparisons see no month change there.
            if (i > 0) {
                first = data.get(i - 1);
            } else {
                first = current;
            }
            NotificationReminders last;
            if (i < data.size() - 1) {
                last = data.get(i + 1);
            } else {
                last = current;
            }
            // The input must be in date order so each month's items are contiguous; otherwise a
            // month gets several header and footer pairs. total and totalAmount are fields reset
            // at each new month.
            if (i == 0 || (CTools.getMonth(current.dueDateTime) != CTools.getMonth(first.dueDateTime) || CTools.getYear(current.dueDateTime) != CTools.getYear(first.dueDateTime))) {
                total = 0;
                totalAmount = 0;
                if (i == 0) {
                    header.add(new NotificationReminders(0, CTools.getMonthString(current.dueDateTime) + " " + CTools.getYearString(current.dueDateTime)));
                } else {
                    header.add(new NotificationReminders(index - 1, CTools.getMonthString(current.dueDateTime) + " " + CTools.getYearString(current.dueDateTime)));
                }
            }
            total++;
            totalAmount += current.amount;
            if (i == data.size() - 1 || (CTools.getMonth(current.dueDateTime) != CTools.getMonth(last.dueDateTime) || CTools.getYear(current.dueDateTime) != CTools.getYear(last.dueDateTime))) {
                // The footer keeps its sum as a string; the adapter parses it back when showing
                // it.
                header.add(new NotificationReminders(index + 1, "Total (" + total + ")", "" + totalAmount));
            }
        }
        // A footer and the next month's header share an index, as with 5 in the example above. The
        // footer was added first and the sort is stable, so it stays above the header.
        data.addAll(header);
        Collections.sort(data, new NotificationIndexComparator());
        return data;
    }

    /*
    Display the rminders in a list view
     */
    public void displayReminders(ArrayList<NotificationReminders> data) {
        // Every pattern, including one-time, gets the same month header and footer grouping.
        switch (getRecurrence().recurrencePattern) {
            case 0:
                data = addHeaderAndFooterForDailyAndWeekly(data);
                break;
            case 1:
                data = addHeaderAndFooterForDailyAndWeekly(data);
                break;
            case 2:
                data = addHeaderAndFooterForDailyAndWeekly(data);
                break;
            case 3:
                data = addHeaderAndFooterForDailyAndWeekly(data);
                break;
            case 4:
                data = addHeaderAndFooterForDailyAndWeekly(data);
                break;
        }

        adapter = new YELListViewAdapter(getView().getContext(), R.layout.item_bills_alert_entry_page3, data, new YELListViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int position, View item, ArrayList dataSet) // listViewAdapter will cal this when populating the listview.
            {
                NotificationReminders current = (NotificationReminders) dataSet.get(position);
                TextView tvDueDate = (TextView) item.findViewById(R.id.tvDueDate);
                TextView tvAmount = (TextView) item.findViewById(R.id.tvAmount);
                TextView tvTitle = (TextView) item.findViewById(R.id.tvTitle);
                TextView tvTotal = (TextView) item.findViewById(R.id.tvTotal);
                TextView tvTotalAmount = (TextView) item.findViewById(R.id.tvTotalAmount);
                LinearLayout llHeader = (LinearLayout) item.findViewById(R.id.llHeader);
                LinearLayout llFooter = (LinearLayout) item.findViewById(R.id.llFooter);
                LinearLayout llItem = (LinearLayout) item.findViewById(R.id.llItem);
                LinearLayout llSpacer = (LinearLayout) item.findViewById(R.id.llSpacer);

                // Row views are reused by the list, so every section is hidden first. Otherwise a
                // header or footer left visible from an earlier row would show through.
                llHeader.setVisibility(View.GONE);
                llFooter.setVisibility(View.GONE);
                llSpacer.setVisibility(View.GONE);
                llItem.setVisibility(View.GONE);
                switch (current.type) {
                    case NotificationReminders.TYPE_HEADER:
                        llHeader.setEnabled(false);
                        llHeader.setVisibility(View.VISIBLE);
                        tvTitle.setText(current.title);
                        break;
                    case NotificationReminders.TYPE_FOOTER:
                        llFooter.setVisibility(View.VISIBLE);
                        llSpacer.setVisibility(View.VISIBLE);
                        tvTotal.setText(current.total);
                        // Reads back the string stored by the footer constructor.
                        tvTotalAmount.setText(doubleToCurrency(Double.parseDouble(YELCalculator.cleanNumber(current.totalAmount))));
                        llFooter.setEnabled(false);
                        llSpacer.setEnabled(false);
                        llFooter.setClickable(false);
                        llSpacer.setClickable(false);
                        break;
                    case NotificationReminders.TYPE_ITEM:
                        llItem.setVisibility(View.VISIBLE);
                        tvDueDate.setText(CTools.dateToString(current.dueDateTime));
                        tvAmount.setText(doubleToCurrency(current.amount));
                        break;
                }

            }
        });

        lvReminders = (ListView) getView().findViewById(R.id.lvReminders);
        lvReminders.setAdapter(adapter);


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists, so the list is only built while
        // resumed. It is rebuilt each time the page becomes visible, from the current recurrence
        // settings.
        if (isVisibleToUser && isResumed()) {
            ((BillsAlertEntryActivity) getActivity()).setTheProgressBarVisibility(true);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The user may have left the screen in the meantime
                    if (getView() == null) {
                        return;
                    }
                    createReminder(new OnCreateReminderResponse() {
                        @Override
                        public void onFinished(int totalCount, double totalAmount, ArrayList<NotificationReminders> data) {
                            if (getView() == null) {
                                return;
                            }
                            // data here holds items only; displayReminders adds the headers and
                            // footers before binding.
                            displayReminders(data);
                            ((BillsAlertEntryActivity) getActivity()).setTheProgressBarVisibility(false);
                            ((TextView) getView().findViewById(R.id.tvOverAllTotal)).setText(doubleToCurrency(totalAmount));
                        }
                    });
                }
            }, 100);
        }

    }

    private void initialize(Bundle pSavedInstanceState) {

    }
}
