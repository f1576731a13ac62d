/*
 * Turns the stored reminders due around mDate into a grouped list. getReminders loads a page on a
 * background task, formatReminders groups the rows under headers built for the daily, weekly or
 * monthly display setting and adds a total footer to each group, and the result fills the shared
 * reminders list handed to the ListView adapter. displayReminders must run first, because it
 * creates the adapter and list header that refresh, loadNext and refreshAdapter use. Row taps open
 * a menu whose payment, edit and removal actions run database checks in the background, show
 * dialogs, then call refresh. The OnBillsReminder listener is told when loading starts and ends,
 * about scroll position, and about removals.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

/**
 * Bills Reminder class.
 */
public class CBillsReminder {
    /**
     * Formatted rows (group headers, reminder items and total footers) in display order, passed to
     * the adapter in displayReminders. formatReminders and refresh/loadNext replace its contents
     * in place rather than assigning a new list. The item click handler indexes it with position -
     * 1.
     */
    ArrayList<Item> reminders;
    /**
     * Reference date passed to the reminder query on every load.
     */
    public Date mDate;
    private OnBillsReminder mBillsReminder;
    private View mView;
    private SmartBillsReminderApplication app;
    /**
     * Row count requested from the query. It is only ever increased, by LIMIT_LINES whenever
     * getReminders runs with loadNext true. The first paging load asks for 50, the next for 100,
     * and so on, while refresh reuses the current value.
     */
    private int limit = 0;
    private static final int LIMIT_LINES = 50;

    /**
     * Running totals of the group being built in formatReminders. They are reset when a new header
     * starts and read when its footer is created.
     */
    private double totalAmount;
    private int total;
    private YELListViewAdapter listViewAdapter;

    private Activity activity;
    /**
     * Set by the list's touch listener while a finger is down. onScroll reads it so that only
     * scrolling without a finger held down reports OnScroll(true).
     */
    private boolean onTouchDown = false;

    /**
     * Orders rows by ascending index. formatReminders relies on this to keep each header before
     * its items and the footer after them.
     */
    public final class ItemIndexComparator implements Comparator<Item>{

        @Override
        public int compare(Item a, Item b)
        {
            return a.index < b.index ? -1 : a.index == b.index ? 0 : 1;
        }
    }

    /**
     * The view's context must belong to an app whose Application is SmartBillsReminderApplication.
     * Later code also casts the view's context and the activity to MainScreenActivity.
     */
    public CBillsReminder(Activity activity, View view, Date date, OnBillsReminder billsReminder) {
        this.activity = activity;
        mView = view;
        mDate = date;
        mBillsReminder = billsReminder;
        app = (SmartBillsReminderApplication) mView.getContext().getApplicationContext();
    }

    private Activity getActivity(){
        return activity;
    }


    /**
     * Paging overload: it always passes loadNext true, so each call grows limit by LIMIT_LINES
     * before querying. loadNext() uses it.
     */
    public void getReminders(final String filterType,
                             final int reminderType,
                             final int displayType,
                             final String categoryIDs,
                             final OnProcessItem onProcessItem){

        getReminders(filterType, reminderType, displayType, categoryIDs, true, onProcessItem);

    }

    /**
     * Runs the query on a background task. OnStart fires before, and the wrapped rows go to
     * onProcessItem before OnEnd. With loadNext false the current limit is reused, which refresh
     * depends on to reload the same page size.
     */
    public void getReminders(final String filterType,
                             final int reminderType,
                             final int displayType,
                             final String categoryIDs,
                             final boolean loadNext,
                             final OnProcessItem onProcessItem) {
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), "", "Please wait, Loading...", false,
                new YELAsyncTasks.OnSimpleAysncTask() {

                    // The task's own list. It shadows the outer reminders field, which this method
                    // never touches.
                    ArrayList<Reminder> reminders = new ArrayList<>();
                    ArrayList<Item> items = new ArrayList<>();
                    @Override
                    public void onPreExecute() {
                        mBillsReminder.OnStart();
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        // Advance the page first, so the query already sees the larger count. From
                        // 50, one paging call sends 100.
                        if (loadNext) {
                            limit += LIMIT_LINES;
                        }

                        reminders = app.getReminderDataAccess(mView.getContext()).getReminders(
                                filterType,
                                mDate,
                                reminderType,
                                displayType,
                                categoryIDs,
                                limit,
                                0);

                        // Each Reminder becomes a plain TYPE_ITEM row with index 0.
                        // formatReminders assigns the real index later.
                        for (int i=0; i < reminders.size(); i++) {
                            items.add(new Item(reminders.get(i)));
                        }

                        return null;
                    }

                    @Override
                    public void onPostExecute(String result) {
                        // Results are handed on before OnEnd, so the listener hears the end only
                        // after the caller has the items.
                        onProcessItem.onFinished(items);
                        mBillsReminder.OnEnd();
                    }

                });
    }

    /**
     * Picks the colour bucket for a due date under the defaultDisplay setting. Differences run
     * from today to the due date with times removed, so they are negative when overdue, 0 on the
     * same calendar day and positive ahead. An unknown setting gets the future colour.
     */
    public static int getColor(View view, Date dueDate){
        int defaultDisplaySetting = 0;
        int color = 0;
        defaultDisplaySetting = ((SmartBillsReminderApplication)view.getContext().getApplicationContext()).getConfig(view.getContext()).GetInteger("defaultDisplay", 0);


        Date date = new Date();
        // All three differences are computed up front, but each switch case reads only the one for
        // its setting.
        int diffWeeks = (int)CTools.diffBetweenWeeks(CTools.removeTime(date), CTools.removeTime(dueDate));
        int diffDays = (int)CTools.diffBetweenDays(CTools.removeTime(date), CTools.removeTime(dueDate));
        int diffMonths = (int)CTools.diffBetweenMonths(CTools.removeTime(date), CTools.removeTime(dueDate));

        switch (defaultDisplaySetting) {
            case 0: { //Daily

                // Daily buckets: -1 and 0 share the overdue colour and 1 gets the today colour.
                // For example, 3 days ago gives -3 and colorOverdue, 10 days ahead gives
                // colorFewWeeksReminder, 20 gives colorMonthsAwayReminder and 21 or more gives
                // colorFutureReminder.
                if (diffDays <= -7) {
                    color = view.getResources().getColor(R.color.colorWayOverdue);
                } else if (diffDays > -7 && diffDays < -1) {
                    color = view.getResources().getColor(R.color.colorOverdue);
                } else if (diffDays == -1) {
                    color = view.getResources().getColor(R.color.colorOverdue);
                } else if (diffDays == 0) {
                    color = view.getResources().getColor(R.color.colorOverdue);
                } else if (diffDays == 1) {
                    color = view.getResources().getColor(R.color.colorOverdueToday);
                } else if (diffDays > 0 && diffDays <= 6) {
                    color = view.getResources().getColor(R.color.colorNextReminder);
                } else if (diffDays >= 7 && diffDays < 14) {
                    color = view.getResources().getColor(R.color.colorFewWeeksReminder);
                } else if (diffDays >= 14 && diffDays < 21) {
                    color = view.getResources().getColor(R.color.colorMonthsAwayReminder);
                } else {
                    color = view.getResources().getColor(R.color.colorFutureReminder);
                }

                break;
            }
            case 1: { //Weekly
                // Weekly buckets: two or more weeks back is way overdue, last week is overdue,
                // this week gets the today colour, next week the few-weeks colour, 2 to 4 weeks
                // the months-away colour, and more the future colour.
                if (diffWeeks < -1) { //Less than zero are overdue
                    color = view.getResources().getColor(R.color.colorWayOverdue);
                } else if (diffWeeks == -1) { //One week overdue
                    color = view.getResources().getColor(R.color.colorOverdue);
                } else if (diffWeeks == 0) { //Due this week
                    color = view.getResources().getColor(R.color.colorOverdueToday);
                } else if (diffWeeks == 1) { //Due in next week
                    color = view.getResources().getColor(R.color.colorFewWeeksReminder);
                } else if (diffWeeks > 1 && diffWeeks <= 4) { //Due in weeks --> NEXT MONTH.
                    color = view.getResources().getColor(R.color.colorMonthsAwayReminder);
                } else if (diffWeeks > 4) {
                    color = view.getResources().getColor(R.color.colorFutureReminder);
                } else {
                    color = view.getResources().getColor(R.color.colorFutureReminder);
                }

                break;
            }
            case 2: { //Monthly

                // Monthly buckets: -1 is last month, 0 this month and 1 next month. Anything
                // earlier is way overdue and anything later is future.
                if (diffMonths < -1) { //Less than zero are overdue
                    color = view.getResources().getColor(R.color.colorWayOverdue);
                } else if (diffMonths == -1) { //One month overdue
                    color = view.getResources().getColor(R.color.colorOverdue);
                } else if (diffMonths == 0) { //Due this month.
                    color = view.getResources().getColor(R.color.colorOverdueToday);
                } else if (diffMonths == 1) {
                    color = view.getResources().getColor(R.color.colorMonthsAwayReminder);
                } else {
                    color = view.getResources().getColor(R.color.colorFutureReminder);
                }

                break;
            }
            default: {
                color = view.getResources().getColor(R.color.colorFutureReminder);
            }
        }

        return color;
    }

    /**
     * Builds the daily header row for one reminder. Its title is the group key that
     * formatReminders compares, so reminders a few days overdue or within the week are grouped per
     * day count. The way-overdue and future groups are split by month and year because the title
     * includes them. For the far buckets displayDate is cleared and the date and day count go into
     * sub- and third descriptions, which are later copied onto the item row.
     */
    private Item formatForDaily(int index, Item item) {
        String title = "";
        String daysAway = "";
        String daysSubDesc = "";
        // Only a starting value: every branch below replaces it with getColor for the same due
        // date.
        final int color = mView.getResources().getColor(R.color.colorPrimary);

        Date currentDate = new Date();
        String displayDate = CTools.dateToString(item.reminder.dueDateTime);
        int diffDays = (int) CTools.diffBetweenDays(CTools.removeTime(currentDate), CTools.removeTime(item.reminder.dueDateTime));

        int lcolor = color;

        // For example, 9 days overdue gives "Way past due! <month> <year>" with third description
        // "(Due 9 days ago)".
        if (diffDays <= -7) {
            title = "Way past due! " + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            daysAway = "(Due " + Math.abs(diffDays) + " days ago)";
            lcolor = getColor(mView, item.reminder.dueDateTime);
            displayDate = "";
        } else if (diffDays > -7 && diffDays < -1) {
            title = "Due " + Math.abs(diffDays) + " days ago";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffDays == -1) {
            title = "Due yesterday";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffDays == 0) {
            title = "Due today";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffDays == 1) {
            title = "Due Tomorrow";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffDays > 0 && diffDays <= 6) {
            title = "Due in " + diffDays + " days";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffDays >= 7 && diffDays < 14) {
            title = "Due next week";
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            daysAway = "(Due in " + diffDays + " days)";
            lcolor = getColor(mView, item.reminder.dueDateTime);
            displayDate = "";
        } else if (diffDays >= 14 && diffDays < 21) {
            title = "Due in 2 weeks";
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            daysAway = "(Due in " + diffDays + " days)";
            lcolor = getColor(mView, item.reminder.dueDateTime);
            displayDate = "";
        } else {
            // The label depends on whether the reminder's type equals the receivable account type
            // string. Every other type is labelled as bills.
            String accountType = item.reminder.type.equals(mView.getResources().getString(R.string.AccountType_Receivable)) ? "Future receivable - " : "Future bills - ";
            title = accountType + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            daysAway = "(Due in " + diffDays + " days)";
            lcolor = getColor(mView, item.reminder.dueDateTime);
            displayDate = "";
        }

        Item next = new Item(index, lcolor, title, displayDate, item.reminder);
        next.subDescription = daysSubDesc;
        next.thirdDescription = daysAway;

        return next;
    }

    /**
     * Weekly header builder. displayDate is always empty, and the due date and day count go into
     * the descriptions for every bucket. Titles carry the week count for overdue and 2-to-4-week
     * reminders, so each count forms its own group. For example, diffWeeks 3 with diffDays 22
     * gives "Due in 3 weeks" and "(Due in 22 days)".
     */
    private Item formatForWeekly(int index, Item item){
        String title = "";
        String daysAway = "";
        String daysSubDesc = "";
        final int color = mView.getResources().getColor(R.color.colorPrimary);

        int lcolor = color;

        Date currentDate = new Date();
        int diffWeeks = (int) CTools.diffBetweenWeeks(CTools.removeTime(currentDate), CTools.removeTime(item.reminder.dueDateTime));
        int diffDays = (int) CTools.diffBetweenDays(CTools.removeTime(currentDate), CTools.removeTime(item.reminder.dueDateTime));

        if (diffWeeks < -1) { //Less than zero are overdue
            title = Math.abs(diffWeeks)+" weeks past due!";
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            daysAway = "(Due " + Math.abs(diffDays) + " days ago)";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffWeeks == -1) { //One week overdue
            title = "Due last week";
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            // Within last week the day wording covers only today, yesterday or earlier. A positive
            // day count leaves the third description empty.
            if (diffDays == 0) {
                daysAway = "(Due today)";
            } else if (diffDays == -1) {
                daysAway = "(Due Yesterday)";
            } else if (diffDays < -1) {
                daysAway = "(Due "+Math.abs(diffDays)+" days ago)";
            }
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffWeeks == 0) { //Due this week
            title = "Due this week";
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);

            // This week spans both sides of today, so every day relation gets its own wording.
            if (diffDays == 0) {
                daysAway = "(Due today)";
            } else if (diffDays == -1) {
                daysAway = "(Due Yesterday)";
            } else if (diffDays < -1) {
                daysAway = "(Due "+Math.abs(diffDays)+" days ago)";
            } else if (diffDays == 1) {
                daysAway = "(Due tomorrow)";
            } else if (diffDays > 1) {
                daysAway = "(Due in "+Math.abs(diffDays)+" days)";
            }

            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffWeeks == 1) { //Due in next week
            title = "Due next week";
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            daysAway = "(Due in "+diffDays+" days)";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffWeeks > 1 && diffWeeks <= 4) { //Due in weeks --> NEXT MONTH.
            title = "Due in "+diffWeeks+" weeks";
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            daysAway = "(Due in "+diffDays+" days)";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffWeeks > 4) {
            // Beyond four weeks the group is labelled receivable or bills, with the week count in
            // the title.
            String accountType = item.reminder.type.equals(mView.getResources().getString(R.string.AccountType_Receivable)) ? "Future receivable - " : "Future bills - ";
            title = accountType+"Due in "+diffWeeks+" weeks";
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            daysAway = "(Due in "+diffDays+" days)";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else {
            title = "";
            daysAway = "";
        }


        Item next = new Item(index, lcolor, title, "", item.reminder);
        next.subDescription = daysSubDesc;
        next.thirdDescription = daysAway;

        return next;
    }

    /**
     * Monthly header builder. Every title includes the due month and year, so overdue and future
     * reminders are grouped per calendar month. For example, a reminder next month 10 days away
     * gives "Due next month - <month> <year>" with "(Due in 10 days)". diffWeeks is computed but
     * not used by any branch.
     */
    private Item formatForMonthly(int index, Item item){
        String title = "";
        String daysAway = "";
        String daysSubDesc = "";
        final int color = mView.getResources().getColor(R.color.colorPrimary);

        int lcolor = color;

        Date currentDate = new Date();
        int diffWeeks = (int) CTools.diffBetweenWeeks(CTools.removeTime(currentDate), CTools.removeTime(item.reminder.dueDateTime));
        int diffDays = (int) CTools.diffBetweenDays(CTools.removeTime(currentDate), CTools.removeTime(item.reminder.dueDateTime));
        int diffMonths = (int) CTools.diffBetweenMonths(CTools.removeTime(currentDate), CTools.removeTime(item.reminder.dueDateTime));

        if (diffMonths < -1) { //Less than zero are overdue
            title = "Due several months ago! - " + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            daysAway = "(Due " + Math.abs(diffDays) + " days ago)";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffMonths == -1) { //One month overdue
            title = "Due last month! - " + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            if (diffDays == 0) {
                daysAway = "(Due today)";
            } else if (diffDays == -1) {
                daysAway = "(Due Yesterday)";
            } else if (diffDays < -1) {
                daysAway = "(Due "+Math.abs(diffDays)+" days ago)";
            }
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffMonths == 0) { //Due this month.
            title = "Due this month - " + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            if (diffDays == 0) {
                daysAway = "(Due today)";
            } else if (diffDays == -1) {
                daysAway = "(Due Yesterday)";
            } else if (diffDays < -1) {
                daysAway = "(Due " + Math.abs(diffDays) + " days ago)";
            } else if (diffDays == 1) {
                daysAway = "(Due tomorrow)";
            } else if (diffDays > 1) {
                daysAway = "(Due in " + Math.abs(diffDays) + " days)";
            }
            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else if (diffMonths == 1) {
            title = "Due next month - " + CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);

            // Next month's reminders only get wording for a positive day count. Otherwise the
            // third description stays empty.
            if (diffDays == 1) {
                daysAway = "(Due tomorrow)";
            } else if (diffDays > 1) {
                daysAway = "(Due in " + Math.abs(diffDays) + " days)";
            }

            lcolor = getColor(mView, item.reminder.dueDateTime);
        } else {
            String accountType = item.reminder.type.equals(mView.getResources().getString(R.string.AccountType_Receivable)) ? "Future receivable - " : "Future bills - ";
            title = accountType+CTools.getMonthString(item.reminder.dueDateTime) + " " + CTools.getYearString(item.reminder.dueDateTime);
            daysSubDesc = CTools.dateToString(item.reminder.dueDateTime);
            daysAway = "(Due in "+diffDays+" days)";
            lcolor = getColor(mView, item.reminder.dueDateTime);
        }
        Item next = new Item(index, lcolor, title, "", item.reminder);
        next.subDescription = daysSubDesc;
        next.thirdDescription = daysAway;

        return next;
    }


    /**
     * Dispatches to the header builder for defaultDisplay, reading the setting anew on each call.
     * Values other than 0, 1 and 2 fall back to the daily format.
     */
    private Item getNotificationTitle(int index, Item item) {
        int defaultDisplaySetting = app.getConfig(mView.getContext()).GetInteger("defaultDisplay", 0);

        switch (defaultDisplaySetting){
            case 0:{ //Daily
                return formatForDaily(index, item);
            }
            case 1:{  //Weekly
                return formatForWeekly(index, item);
            }
            case 2:{ //Monthly
                return formatForMonthly(index, item);
            }
            default: return formatForDaily(index, item);
        }

    }

    /**
     * Groups the loaded rows on a background task. Item i gets index 2(i+1). A new header takes
     * the odd index just before it whenever the computed title changes. A footer takes the odd
     * index just after it when the next item's title differs or the list ends. Input items are
     * changed in place and reused as the item rows. In onPostExecute the outer reminders list is
     * replaced, then the callback and OnEnd run.
     */
    public void formatReminders(final ArrayList<Item> items, final OnProcessItem onProcessItem){
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), "", "", false,
                new YELAsyncTasks.OnSimpleAysncTask() {
                    ArrayList<Item> formattedItems = new ArrayList<>();
                    @Override
                    public void onPreExecute() {
                        mBillsReminder.OnStart();
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        String prevTitle = "";
                        String prevTitleNext = "";
                        int index = 0;

                        // Worked case with titles A, A, B: header A at 1, item 2, item 4, footer 5
                        // "Total (2)", header B at 5, item 6, footer 7 "Total (1)". The footer and
                        // next header share an index. They were added in that order, and
                        // Collections.sort is stable, so the sort keeps the footer first.
                        for (int i=0; i < items.size(); i++) {
                            index += 2;
                            Item item = items.get(i);
                            // For the last item the "next" item is itself, so its title matches.
                            // The end-of-list test below adds that final footer.
                            Item nextItem = item;

                            if (i < items.size()-1) {
                                nextItem = items.get(i + 1);
                            }

                            Item notificationTitle = getNotificationTitle(index, item);

                            // Groups are detected by title text only, so equal titles on
                            // non-adjacent items would still start separate groups.
                            if (!prevTitle.equals(notificationTitle.title)) {
                                notificationTitle.index = index - 1;
                                formattedItems.add(notificationTitle);
                                prevTitle = notificationTitle.title;

                                // Seeds the footer check with the first group's title. Afterwards
                                // it advances only when a footer is written.
                                if (i == 0) {
                                    prevTitleNext = prevTitle;
                                }

                                // Totals restart with each header and accumulate over that group's
                                // items.
                                totalAmount = 0;
                                total = 0;
                            }

                            item.index = index;
                            // The item row takes its colour and description lines from its group's
                            // header. These are what the list shows as the day badge colour and
                            // third line.
                            item.subDescription = notificationTitle.subDescription;
                            item.thirdDescription = notificationTitle.thirdDescription;
                            item.color = notificationTitle.color;
                            formattedItems.add(item);
                            total++;
                            // The outstanding amount per reminder is amount minus totalPaid. For
                            // example, 100 with 40 paid adds 60.
                            totalAmount += item.reminder.amount - item.reminder.totalPaid;

                            Item titleNext = getNotificationTitle(index, nextItem);

                            if (i == items.size() - 1 || !prevTitleNext.equals(titleNext.title)) {

                                // The footer stores the count as display text and the sum as a
                                // string of the double. The list view parses that string back with
                                // Double.parseDouble.
                                formattedItems.add(new Item(index + 1,
                                        "Total (" + total + ")",
                                        ""+totalAmount,
                                        item.reminder
                                ));

                                prevTitleNext = titleNext.title;
                            }
                        }

                        ItemIndexComparator itemIndexComparator = new ItemIndexComparator();
                        Collections.sort(formattedItems, itemIndexComparator);

                        return null;
                    }

                    @Override
                    public void onPostExecute(String result) {
                        // This is the outer reminders field, because the task declares no list of
                        // that name. The field is created here if displayReminders has not made it
                        // yet.
                        if (reminders == null)
                            reminders = new ArrayList<>();
                        else
                            reminders.clear();

                        reminders.addAll(formattedItems);
                        onProcessItem.onFinished(formattedItems);
                        mBillsReminder.OnEnd();
                    }

                });

    }

    /**
     * Shows the picture only when a non-empty path names an existing file. Otherwise the view
     * stays as the caller left it, which is hidden in OnGetView.
     */
    private void showImage(ImageView imageView, String filename) {
        if (filename != null && !filename.isEmpty()) {
            File file = new File(filename);
            if (file.exists()) {
                SmartBillsReminderApplication application = (SmartBillsReminderApplication) mView.getContext().getApplicationContext();
                application.getImageLoader().displayImage(YELTools.toFilename(filename), imageView);
                imageView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Builds the adapter over the reminders list and wires the touch, scroll and click listeners.
     * It also builds the header with the display type, filter type and category tags from
     * settings. id is the ListView's resource id inside mView. It must run before refresh,
     * loadNext or refreshAdapter, which use listViewAdapter.
     */
    public void displayReminders(int id){
        if (reminders == null) {
            reminders = new ArrayList<>();
        }

        listViewAdapter = new YELListViewAdapter(mView.getContext(), R.layout.item_bills_alert, reminders, new YELListViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int position, View view, final ArrayList items) {
                // Each row is an Item whose type picks one of three layouts in the shared
                // item_bills_alert view.
                final Item item = (Item) items.get(position);

                TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
                TextView tvCategory = (TextView) view.findViewById(R.id.tvCategory);
                TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                TextView tvTotal = (TextView) view.findViewById(R.id.tvTotal);
                TextView tvTotalAmount = (TextView) view.findViewById(R.id.tvTotalAmount);
                TextView tvSubDescription = (TextView) view.findViewById(R.id.tvSubDescription);
                TextView tvThirdDescription = (TextView) view.findViewById(R.id.tvThirdDescription);
                TextView tvDayDisplay = (TextView) view.findViewById(R.id.tvDayDisplay);
                TextView tvMonthDisplay = (TextView) view.findViewById(R.id.tvMonthDisplay);
                LinearLayout llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
                LinearLayout llFooter = (LinearLayout) view.findViewById(R.id.llFooter);
                LinearLayout llItem = (LinearLayout) view.findViewById(R.id.llItem);
                LinearLayout llSpacer = (LinearLayout) view.findViewById(R.id.llSpacer);
                LinearLayout llDayBackground = (LinearLayout) view.findViewById(R.id.llDayBackground);
                final ImageView ivPicture = (ImageView) view.findViewById(R.id.ivPicture);

                // Everything starts hidden so that a view last used for another row type shows
                // only the parts for this row's type.
                tvSubDescription.setVisibility(View.GONE);
                tvThirdDescription.setVisibility(View.GONE);
                llHeader.setVisibility(View.GONE);
                llFooter.setVisibility(View.GONE);
                llSpacer.setVisibility(View.GONE);
                llSpacer.setEnabled(false);
                llItem.setVisibility(View.GONE);
                ivPicture.setVisibility(View.GONE);

                int type = item.type;

                switch (type) {
                    case Item.TYPE_HEADER: {
                        llHeader.setEnabled(false);
                        llHeader.setVisibility(View.VISIBLE);
                        llHeader.setBackgroundColor(item.color);
                        tvTitle.setText(item.title);
                        tvDate.setText(item.displayDate);
                        break;
                    }
                    case Item.TYPE_ITEM: {
                        llItem.setVisibility(View.VISIBLE);
                        tvDescription.setText(item.reminder.payTo);
                        tvAmount.setText(app.doubleToCurrency(item.reminder.amount-item.reminder.totalPaid));
                        tvCategory.setText(item.reminder.categoryDescription);
                        String comment = item.reminder.comment;


                        // The reminder's comment must not be null here. An empty comment keeps the
                        // sub-description line hidden.
                        if (!comment.isEmpty()) {
                            tvSubDescription.setText(comment);
                            tvSubDescription.setVisibility(View.VISIBLE);
                        } else {
                            tvSubDescription.setVisibility(View.GONE);
                        }

                        // Only rows whose header set a third description show this line, as "date
                        // (Due in N days)". With the daily format that means only the far buckets.
                        if (!item.thirdDescription.isEmpty()) {
                            tvThirdDescription.setText(item.subDescription + " " + item.thirdDescription);
                            tvThirdDescription.setVisibility(View.VISIBLE);
                        }

                        llDayBackground.setBackgroundColor(item.color);
                        tvDayDisplay.setText(item.day);
                        tvMonthDisplay.setText(item.month);

                        showImage(ivPicture, item.reminder.imageUri);
                        break;
                    }
                    case Item.TYPE_FOOTER: {
                        llFooter.setVisibility(View.VISIBLE);
                        llSpacer.setVisibility(View.VISIBLE);
                        tvTotal.setText(item.total);
                        // totalAmount was stored as the string of a double in formatReminders, so
                        // it parses back unchanged before currency formatting.
                        tvTotalAmount.setText(app.doubleToCurrency(Double.parseDouble(item.totalAmount)));

                        llFooter.setEnabled(false);
                        llSpacer.setEnabled(false);
                        llFooter.setClickable(false);
                        llSpacer.setClickable(false);

                        break;
                    }
                }

                // Attached for every row type, but the picture is only visible on item rows whose
                // image file exists.
                ivPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CIntents.showBillsImagePreviewScreen(mView.getContext(), item.reminder.id, item.reminder.imageUri, true);
                    }
                });
            }
        });

        ListView billsListView = (ListView) mView.findViewById(id);

        // Returning false leaves the event to the ListView's own scrolling and click handling; the
        // listener only records whether a finger is down.
        billsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        onTouchDown = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        onTouchDown = false;
                        break;
                    }
                }

                return false;
            }
        });

        billsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the list header as position 0. Leaving the top without a
                // held finger asks the listener to hide, and returning to the top asks it to show.
                if (!onTouchDown && firstVisibleItem >= 1) {
                    mBillsReminder.OnScroll(true);
                }

                if (firstVisibleItem == 0) {
                    mBillsReminder.OnScroll(false);
                }

                // Paging trigger: the last visible position equals the total row count, which
                // includes the header. preLast makes each distinct count fire loadNext once, even
                // though onScroll repeats. For example, at 53 rows the first callback at the
                // bottom loads the next page, and later callbacks at 53 do nothing until the count
                // changes. Lists of 10 rows or fewer never page.
                int lastIndexCount = firstVisibleItem + visibleItemCount;
                if (lastIndexCount == totalItemCount) {
                    if (preLast != lastIndexCount) {
                        preLast = lastIndexCount;

                        if (preLast > 10) {
                            loadNext();
                        }

                    }
                }
            }


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // mView's context must be a MainScreenActivity for the floating button lookup.
                FloatingActionButton fab = ((MainScreenActivity) mView.getContext()).getFloatingActionButton();

                int scrollY = fab.getScrollY();
                int scroll = 300;

                // While dragging, the button slides
                // 300 px down. Any other state animates it back to the translation given by its
                // scrollY.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    fab.animate().cancel();
                    fab.animate().translationYBy(scroll);
                } else {
                    fab.animate().cancel();
                    fab.animate().translationY(scrollY);
                }
            }
        });

        billsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header, added as not selectable, so rows start at 1.
                // reminders also holds header and footer rows, each carrying the reminder it was
                // built from, so showMenu receives that reminder whichever row was tapped.
                final Item item = reminders.get(position - 1);
                showMenu(item);
            }
        });

        // These settings drive the header labels and the initial category tags. Their defaults are
        // the first filter, display and type values and category "0".
        int defaultFilterSetting = app.getConfig(mView.getContext()).GetInteger("defaultFilter", 0);
        String defaultCategories = app.getConfig(mView.getContext()).GetString("defaultCategory", "0");
        int displaySetting = app.getConfig(mView.getContext()).GetInteger("defaultDisplay", 0);

        View header = View.inflate(mView.getContext(), R.layout.item_header_bills_alert2, null);

        final TagContainerLayout mTagContainerLayout = (TagContainerLayout) header.findViewById(R.id.tagViewFilter);
        mTagContainerLayout.removeAllTags();

        final String allCategory = mView.getResources().getString(R.string.str_all_category);

        int defaultType = app.getConfig(mView.getContext()).GetInteger("defaultType", 0);

        String[] accountTypes = app.getResources().getStringArray(R.array.AccountType);
        // defaultType is used as an index into the AccountType array, so it must be within its
        // range.
        ArrayList<Category> categoryArrayList = app.getCategoryDataAccess(mView.getContext()).getCategories(accountTypes[defaultType]);

        ArrayList<String> arrayListIds = new ArrayList<>();

        for (int i = 0; i < categoryArrayList.size(); i++) {
            arrayListIds.add(categoryArrayList.get(i).id);
        }

        Category category = new Category();
        category.description = allCategory;
        category.id = "0";

        // The all-categories entry goes at index 0 of both lists, so an id's index in arrayListIds
        // is also its category's index in categoryArrayList.
        categoryArrayList.add(0, category);
        arrayListIds.add(0, category.id);
        // The setting is a comma-separated list of category ids. The default "0" yields the single
        // all-categories tag. Ids with no matching category are dropped, so each tag's position is
        // its id's index in the selection.
        String[] categoryStringSplit = defaultCategories.split(",");
        final ArrayList<String> arrayListDefaultCategorySelection = new ArrayList<>(Arrays.asList(categoryStringSplit));

        for (int i = 0; i < arrayListDefaultCategorySelection.size(); i++) {
            int index = arrayListIds.indexOf(arrayListDefaultCategorySelection.get(i));
            if (index >= 0) {
                Category cat = categoryArrayList.get(index);
                mTagContainerLayout.addTag(cat.description);
            } else {
                // remove(i--) revisits the same position after the list shifts. For example, with
                // "0,7,3" where 7 is unknown, 7 is dropped at i = 1 and "3" is then checked at i =
                // 1.
                arrayListDefaultCategorySelection.remove(i--);
            }
        }

        //Bills alert display settings.
        TextView tvDisplay = (TextView) header.findViewById(R.id.tvDisplay);
        // The label shows the setting's entry from the resource array in bold. Tapping it asks
        // MainScreenActivity to show the menu for the defaultDisplay key.
        tvDisplay.setText(Html.fromHtml("Display Type: <B>" + CTools.getValueFromResourceArray(mView, R.array.arrayDisplay, displaySetting) + "</B>"));
        tvDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainScreenActivity mainScreenActivity = ((MainScreenActivity) getActivity());
                mainScreenActivity.showDisplayMenu("defaultDisplay");

            }
        });

        //Bills alert filter type settings
        TextView tvFilterType = (TextView) header.findViewById(R.id.tvFilterType);
        tvFilterType.setText(Html.fromHtml("Filter Type: <B>" + CTools.getValueFromResourceArray(mView, R.array.arrayFilter, defaultFilterSetting) + "</B>"));
        tvFilterType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainScreenActivity mainScreenActivity = ((MainScreenActivity) getActivity());
                mainScreenActivity.showFilterTypeMenu("defaultFilter");
            }
        });

        // The header is added only when the list has none, so calling this method again does not
        // stack headers.
        if (billsListView.getHeaderViewsCount() == 0) {
            billsListView.addHeaderView(header, null, false);
        }

        // The header is added before setAdapter, which older Android versions require for header
        // views.
        billsListView.setAdapter(listViewAdapter);

        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                MainScreenActivity mainScreenActivity = (MainScreenActivity) getActivity();
                mainScreenActivity.showCategoryMenu("defaultCategory");
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onSelectedTagDrag(int position, String text) {

            }

            // Dropping a tag rewrites the defaultCategory setting and refreshes the list. If no
            // tag remains, the selection falls back to "0" and the all-categories tag returns, so
            // the filter is never left empty.
            @Override
            public void onTagCrossClick(int position) {
                // The tag position is used as an index into the selection list.
                arrayListDefaultCategorySelection.remove(position);
                mTagContainerLayout.removeTag(position);

                if (!arrayListDefaultCategorySelection.isEmpty()) {
                    // The ids are joined by prefixing each with a comma and deleting the first
                    // character. For example, ["2", "5"] becomes ",2,5" and then "2,5".
                    StringBuilder stringBuilder = new StringBuilder();

                    for (String key : arrayListDefaultCategorySelection) {
                        stringBuilder.append(",").append(key);
                    }
                    String defaultCategory = stringBuilder.deleteCharAt(0).toString();

                    app.getConfig(mView.getContext()).SetSettings("defaultCategory", defaultCategory);
                } else {
                    arrayListDefaultCategorySelection.add("0");
                    app.getConfig(mView.getContext()).SetSettings("defaultCategory", "0");
                    mTagContainerLayout.addTag(allCategory);
                }

                // The refresh reloads with the new category setting; nothing extra is needed once
                // it is done.
                refresh(new OnRefresh() {
                    @Override
                    public void OnRefreshDone(ArrayList<Item> items) {

                    }
                });
            }
        });
    }

    /**
     * Opens the entry screen for the reminder. If its recurrence has other occurrences, a dialog
     * first asks whether to open this occurrence (last argument false) or the series (true).
     * Pressing OK with neither option checked does nothing.
     */
    public void showBillsAlertEntry(final Item item){
        checkReminderIfHasRecurrences(item, new OnGetRemindersByRecurrenceId() {
            @Override
            public void onSuccess(boolean hasRecurrences) {
                if (!hasRecurrences) {
                    CIntents.showBillsAlertEntryScreen(mView.getContext(),
                            item.reminder.id, null, false);
                } else {
                    View checkBoxView = LayoutInflater.from(mView.getContext()).inflate(R.layout.dialog_confirm_recurring, null);
                    TextView tvMessage = (TextView) checkBoxView.findViewById(R.id.tvMessage);
                    tvMessage.setText(String.format(mView.getResources().getString(R.string.str_dlg_open_recurring_message), item.reminder.payTo, item.reminder.type));

                    AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
                    builder.setView(checkBoxView);

                    final RadioButton rbOpenThisOccurrence = (RadioButton) checkBoxView.findViewById(R.id.rbOpenThisOccurrence);
                    final RadioButton rbOpenTheSeries = (RadioButton) checkBoxView.findViewById(R.id.rbOpenTheSeries);

                    builder.setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {

                                    if (rbOpenThisOccurrence.isChecked()) {
                                        CIntents.showBillsAlertEntryScreen(mView.getContext(),
                                                item.reminder.id, null, false);
                                    } else if (rbOpenTheSeries.isChecked()) {
                                        CIntents.showBillsAlertEntryScreen(mView.getContext(),
                                                item.reminder.id, null, true);
                                    }

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {

                                    dialog.cancel();

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.setTitle("View/Edit Reminder");
                    alert.show();


                    // The soft input mode is applied to the dialog's window after show().
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

            }
        });
    }

    private interface OnGetTotal{
        void onTotalPayment(Double totalPayment);
    }

    /**
     * Sums the payments recorded for the reminder on a background task and passes the total to the
     * callback on completion. Unlike getReminders, it does not notify the OnBillsReminder
     * listener.
     */
    private void getTotalPay(final Item item, final OnGetTotal onGetTotal){
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), mView.getResources().getString(R.string.str_Checking),
                mView.getResources().getString(R.string.str_Checking_for_payments),
                new YELAsyncTasks.OnSimpleAysncTask() {

                    double totalPayment = 0;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        totalPayment = app.getPaymentDataAccess(mView.getContext()).getTotalPaymentByReminderId(item.reminder.id);
                        return null;
                    }

                    @Override
                    public void onPostExecute(String result) {
                        onGetTotal.onTotalPayment(totalPayment);
                    }

                });

    }

    private interface OnGetRemindersByRecurrenceId {
        void onSuccess(boolean has);
    }

    /**
     * Asks the data access whether the reminder's recurrence id has recurrences, then reports the
     * flag on completion. A new task object is made per call, so each check gets its own flag.
     */
    private void checkReminderIfHasRecurrences(final Item item, final OnGetRemindersByRecurrenceId onGetReminder){
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), mView.getResources().getString(R.string.str_Checking), mView.getResources().getString(R.string.str_Checking_for_recurrences), new YELAsyncTasks.OnSimpleAysncTask() {
            boolean hasRecurrences = false;
            @Override
            public void onPreExecute() {
                hasRecurrences = false;
            }

            @Override
            public String onDoInBackground(String... params) {
                hasRecurrences = app.getReminderDataAccess(mView.getContext()).isReminderHasRecurrences(item.reminder.recurrenceId);
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                onGetReminder.onSuccess(hasRecurrences);
            }
        });
    }

    /**
     * Series removal. Every occurrence with the reminder's recurrence id and a zero payment total
     * is deleted. Only when all were deleted are the recurrence record removed and an update
     * message logged. A null result means success, and any other string is shown to the user. For
     * example, in a series of 4 with one paid, 3 are deleted, 3 ≠ 4, and the recurrence and paid
     * occurrence stay.
     */
    private void removeReminders(final Item item) {
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), mView.getResources().getString(R.string.str_Processing), mView.getResources().getString(R.string.str_Processing_Request), new YELAsyncTasks.OnSimpleAysncTask() {

            @Override
            public void onPreExecute() {
                ;
            }

            @Override
            public String onDoInBackground(String... params) {

                try {
                    ArrayList<Reminder> reminders = app.getReminderDataAccess(mView.getContext()).getRemindersByRecurrenceId(item.reminder.recurrenceId);

                    int removedReminders = 0;
                    for (int i=0; i < reminders.size(); i++) {
                        Reminder reminder = reminders.get(i);

                        double totalPayment = app.getPaymentDataAccess(mView.getContext()).getTotalPaymentByReminderId(reminder.id);


                        if (totalPayment == 0) {
                            app.getReminderDataAccess(mView.getContext()).removeByReminderId(reminder.id);
                            removedReminders++;
                        }
                    }

                    // By this point the unpaid occurrences are already deleted, whichever branch
                    // follows.
                    if (reminders.size() == removedReminders) {
                        app.getRecurrenceDataAccess(mView.getContext()).removeByRecurrenceID(item.reminder.recurrenceId);

                        String message = "Reminder " + item.reminder.payTo + " " + app.doubleToCurrency(item.reminder.amount) + " has been removed.";
                        app.getUpdateDataAccess(mView.getContext()).insert(message);

                        return null;
                    } else {
                        return mView.getResources().getString(R.string.str_payment_exists_and_not_remove);
                    }

                } catch (Exception e) {
                    // The exception message, or its name when it has none, becomes the dialog text.
                    return Objects.toString(e.getMessage(), e.toString());
                }

            }

            @Override
            public void onPostExecute(String result) {

                // On success the list reloads and OnRemoved gets the refreshed rows. On failure
                // the list still reloads after the dialog, so rows deleted before the failure
                // disappear too.
                if (result == null) {
                    refresh(new OnRefresh() {
                        @Override
                        public void OnRefreshDone(ArrayList<Item> items) {
                            mBillsReminder.OnRemoved(items);
                        }
                    });
                } else {
                    YELDialogs.ShowDialog(mView.getContext(), "Oops!", result, new YELDialogs.OnDialogResponse() {
                        @Override
                        public void onOK(DialogInterface dialog) {
                            refresh(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes just this occurrence when it has no payments and logs an update message. The
     * recurrence record and other occurrences are left alone. It uses the same null-means-success
     * result as removeReminders.
     */
    private void removeReminder(final Item item){
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(),
                mView.getResources().getString(R.string.str_Processing),
                mView.getResources().getString(R.string.str_Processing_Request),
                new YELAsyncTasks.OnSimpleAysncTask() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try {
                            double totalPayment = app.getPaymentDataAccess(mView.getContext()).getTotalPaymentByReminderId(item.reminder.id);

                            if (totalPayment == 0) {
                                app.getReminderDataAccess(mView.getContext()).removeByReminderId(item.reminder.id);

                                String message = "Reminder " + item.reminder.payTo + " " + app.doubleToCurrency(item.reminder.amount) + " has been removed.";
                                app.getUpdateDataAccess(mView.getContext()).insert(message);
                                return null;
                            } else {

                                return mView.getResources().getString(R.string.str_payment_exists);
                            }

                        } catch (Exception e) {
                            return Objects.toString(e.getMessage(), e.toString());
                        }
                    }

                    @Override
                    public void onPostExecute(String result) {
                        if (result == null) {
                            refresh(new OnRefresh() {
                                @Override
                                public void OnRefreshDone(ArrayList<Item> items) {
                                    mBillsReminder.OnRemoved(items);
                                }
                            });
                        } else {
                            YELDialogs.ShowDialog(mView.getContext(), "Oops!", result, new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialog) {
                                    refresh(null);
                                }
                            });
                        }
                    }

                });
    }

    /**
     * Confirmation for a reminder without recurrences. Yes runs the series removal,
     * removeReminders, which works through the reminder's recurrence id and also deletes the
     * recurrence record once every occurrence found is gone.
     */
    private void showRemoveSingleReminder(final Item item) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mView.getContext());

        alert.setTitle(item.reminder.payTo)
                .setMessage(mView.getResources().getString(R.string.str_dlg_open_remove_account_reminder_remove))
                .setPositiveButton(mView.getResources().getString(R.string.str_Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        removeReminders(item);

                    }
                })
                .setNegativeButton(mView.getResources().getString(R.string.str_No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Reuses the recurring-confirmation layout with removal wording. The first option removes only
     * this occurrence and the second removes the series. Pressing OK with neither checked does
     * nothing.
     */
    private void showRemoveMultipleReminder(final Item item) {
        View checkBoxView = LayoutInflater.from(mView.getContext()).inflate(R.layout.dialog_confirm_recurring, null);
        TextView tvMessage = (TextView) checkBoxView.findViewById(R.id.tvMessage);
        tvMessage.setText(String.format(mView.getResources().getString(R.string.str_dlg_open_remove_account_message), item.reminder.payTo));

        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
        builder.setView(checkBoxView);

        final RadioButton rbOpenThisOccurrence = (RadioButton) checkBoxView.findViewById(R.id.rbOpenThisOccurrence);
        rbOpenThisOccurrence.setText(mView.getResources().getString(R.string.str_dlg_open_remove_account_occurrence));
        final RadioButton rbOpenTheSeries = (RadioButton) checkBoxView.findViewById(R.id.rbOpenTheSeries);
        rbOpenTheSeries.setText(mView.getResources().getString(R.string.str_dlg_open_remove_account_series));

        builder.setCancelable(false)
                .setTitle(mView.getResources().getString(R.string.str_dlg_open_remove_account_title))
                .setPositiveButton(mView.getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        if (rbOpenThisOccurrence.isChecked()) {
                            removeReminder(item);
                        } else if (rbOpenTheSeries.isChecked()) {
                            removeReminders(item);
                        }

                    }
                })
                .setNegativeButton(mView.getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();


        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Two background checks run in order. Any recorded payment on this reminder stops removal with
     * an information dialog. Otherwise the recurrence check picks the single or multiple removal
     * dialog.
     */
    public void performRemoveReminders(final Item item) {

        getTotalPay(item, new OnGetTotal() {
            @Override
            public void onTotalPayment(Double totalPayment) {

                if (totalPayment > 0) {
                    YELDialogs.ShowDialog(mView.getContext(),
                            mView.getResources().getString(R.string.str_Information),
                            mView.getResources().getString(R.string.str_dlg_open_remove_account_cannot_remove_message), null);
                    return;
                }

                checkReminderIfHasRecurrences(item, new OnGetRemindersByRecurrenceId() {
                    @Override
                    public void onSuccess(boolean has) {
                        if (!has) {
                            showRemoveSingleReminder(item);
                        } else {
                            showRemoveMultipleReminder(item);
                        }
                    }
                });
            }
        });

    }

    /**
     * The flag given to CMarkAsPaid is the opposite of isPaid: "Mark as paid" passes false and
     * partial payment passes true. A recorded payment reloads the list, and cancelling does
     * nothing.
     */
    private void performPayment(Item item, boolean isPaid) {
       new CMarkAsPaid(getActivity(), item.reminder.id, !isPaid).show(new CMarkAsPaid.OnMarkAsPaid() {
           @Override
           public void paid(Payment payment) {
               refresh(null);

           }

           @Override
           public void cancel() {

           }
       });
    }

    private void viewBillsPayment(Item item){
        CIntents.showBillsPaymentScreen(mView.getContext(), item.reminder.id);
    }

    /**
     * "View partial payments" appears only when something has been paid. Because that entry shifts
     * later positions, the selection is matched by the item's text rather than by its index. Each
     * icon colour is colorAccent as a hex string.
     */
    private void showMenu(final Item item){
        final ArrayList<YELMenu.YELMenuItem> menuItems = new ArrayList<>();

        menuItems.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_alerts_MarkAsPaid), R.mipmap.paid, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));
        menuItems.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_alerts_MarkPartialPayment), R.mipmap.ic_attach_money_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));

        if (item.reminder.totalPaid > 0) {
            menuItems.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_alerts_ViewPartialPayments), R.mipmap.ic_account_balance_wallet_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));
        }

        menuItems.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_alerts_ViewEdit), R.mipmap.ic_edit_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));
        menuItems.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_alerts_Remove), R.mipmap.ic_notifications_off_black_48dp, Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));

        YELMenu.showMenuWithIcons(mView.getContext(), null, menuItems, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (menuItems.get(which).text.equals(mView.getResources().getString(R.string.str_alerts_MarkAsPaid))) {
                    performPayment(item, true);
                } else if (menuItems.get(which).text.equals(mView.getResources().getString(R.string.str_alerts_MarkPartialPayment))) {
                    performPayment(item, false);
                } else if (menuItems.get(which).text.equals(mView.getResources().getString(R.string.str_alerts_ViewEdit))) {
                    //Edit Screen.
                    showBillsAlertEntry(item);
                }  else if (menuItems.get(which).text.equals(mView.getResources().getString(R.string.str_alerts_Remove))) {
                    performRemoveReminders(item);
                } else if (menuItems.get(which).text.equals(mView.getResources().getString(R.string.str_alerts_ViewPartialPayments))) {
                    viewBillsPayment(item);
                }
            }
        });

    }

    /**
     * Requires displayReminders to have created the adapter.
     */
    public void refreshAdapter() {
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads from current settings without advancing the page. defaultType 0 or 1 picks the
     * payables or receivable type, and any other value passes null. An unset category setting also
     * passes null. The formatted rows replace the contents of the reminders list, the adapter is
     * notified, and onRefresh, if given, receives that same list.
     */
    public void refresh(final OnRefresh onRefresh){
        int defaultType = app.getConfig(mView.getContext()).GetInteger("defaultType", 0);
        String type = null;

        switch (defaultType) {
            case 0: {
                type = mView.getResources().getString(R.string.AccountType_Payables);
                break;
            }
            case 1: {
                type = mView.getResources().getString(R.string.AccountType_Receivable);
                break;
            }
        }

        String filterType;
        int reminderType;

        int defaultFilterSetting = app.getConfig(mView.getContext()).GetInteger("defaultFilter", 0);
        String defaultCategory = app.getConfig(mView.getContext()).GetString("defaultCategory", null);

        filterType = type;
        reminderType = defaultFilterSetting;

        int displaySetting = app.getConfig(mView.getContext()).GetInteger("defaultDisplay", 0);

        getReminders(filterType, reminderType, displaySetting, defaultCategory, false, new OnProcessItem() {
            @Override
            public void onFinished(final ArrayList<Item> items) {
                formatReminders(items, new OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<Item> items) {
                        // Both branches clear the list and notify the adapter; an empty result
                        // simply leaves it empty.
                        if (items.size() > 0) {
                            reminders.clear();

                            reminders.addAll(items);
                            listViewAdapter.notifyDataSetChanged();

                            if (onRefresh != null)
                                onRefresh.OnRefreshDone(reminders);

                        } else {
                            reminders.clear();
                            listViewAdapter.notifyDataSetChanged();

                            if (onRefresh != null)
                                onRefresh.OnRefreshDone(reminders);
                        }
                    }
                });

            }
        });
    }

    /**
     * Same settings and flow as refresh, but it uses the paging overload, so the query asks for
     * LIMIT_LINES more rows, and there is no completion callback. The scroll listener calls it on
     * reaching the end of the list.
     */
    public void loadNext(){
        int defaultType = app.getConfig(mView.getContext()).GetInteger("defaultType", 0);
        String type = null;

        switch (defaultType) {
            case 0: {
                type = mView.getResources().getString(R.string.AccountType_Payables);
                break;
            }
            case 1: {
                type = mView.getResources().getString(R.string.AccountType_Receivable);
                break;
            }
        }

        String filterType;
        int reminderType;

        int defaultFilterSetting = app.getConfig(mView.getContext()).GetInteger("defaultFilter", 0);
        String defaultCategory = app.getConfig(mView.getContext()).GetString("defaultCategory", null);

        filterType = type;
        reminderType = defaultFilterSetting;

        int displaySetting = app.getConfig(mView.getContext()).GetInteger("defaultDisplay", 0);

        getReminders(filterType, reminderType, displaySetting, defaultCategory, new OnProcessItem() {
            @Override
            public void onFinished(final ArrayList<Item> items) {
                formatReminders(items, new OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<Item> items) {
                        if (items.size() > 0) {
                            reminders.clear();

                            reminders.addAll(items);
                            listViewAdapter.notifyDataSetChanged();

                        } else {
                            reminders.clear();
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        });
    }
    /**
     * Row count at which paging last fired. It starts at 0 and is updated only by the scroll
     * listener.
     */
    int preLast;

    /**
     * Host callbacks. OnStart and OnEnd wrap each load and format task. OnScroll(true) is sent
     * when the list leaves the top without a held finger and false when back at the top. OnRemoved
     * follows a successful removal and refresh.
     */
    public interface OnBillsReminder {
        void OnStart();
        void OnEnd();
        void OnScroll(boolean hide);
        void OnRemoved(ArrayList<Item> reminders);
    }

    public interface OnProcessItem {
        void onFinished(ArrayList<Item> reminders);
    }

    public interface OnRefresh {
        void OnRefreshDone(ArrayList<Item> reminders);
    }

    /**
     * One list row. type picks the header, item or footer layout, and index fixes its place when
     * formatReminders sorts. Items are even and headers and footers odd. Every constructor reads
     * reminder.dueDateTime for the day badge, so reminder must not be null even for headers and
     * footers.
     */
    public static class Item {
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_HEADER = 1;
        public static final int TYPE_FOOTER = 2;

        public int type = TYPE_ITEM;
        public String day;
        public String month;
        public int color;
        public String title;
        /**
         * Holds the group sum as a string of a double. The list parses it back before formatting
         * it as currency.
         */
        public String totalAmount;
        public String total;
        public String displayDate;
        public int index;
        /**
         * Default to empty so the list's isEmpty check works for rows never given a header's
         * descriptions.
         */
        public String subDescription = "";
        public String thirdDescription = "";

        public Reminder reminder;

        /**
         * Header constructor, used by the format builders with a title that acts as the group key.
         */
        public Item(int index, int color, String title, String displayDate, Reminder reminder) {
            this.type = TYPE_HEADER;
            this.index = index;
            this.title = title;
            this.color = color;
            this.displayDate = displayDate;
            this.reminder = reminder;
            this.day = CTools.getDayString(reminder.dueDateTime);
            this.month = CTools.getMonthShortString(reminder.dueDateTime);
        }

        public Item(int index, Reminder reminder) {
            this.type = TYPE_ITEM;
            this.index = index;
            this.reminder = reminder;
            this.day = CTools.getDayString(reminder.dueDateTime);
            this.month = CTools.getMonthShortString(reminder.dueDateTime);
        }

        public Item(Reminder reminder) {
            this.type = TYPE_ITEM;
            this.reminder = reminder;
            this.day = CTools.getDayString(reminder.dueDateTime);
            this.month = CTools.getMonthShortString(reminder.dueDateTime);
        }

        /**
         * Footer constructor. total is the display text such as "Total (2)", and title stays null.
         */
        public Item(int index, String total, String totalAmount, Reminder reminder){
            this.type = TYPE_FOOTER;
            this.index = index;
            this.total = total;
            this.totalAmount = totalAmount;
            this.reminder = reminder;
            this.day = CTools.getDayString(reminder.dueDateTime);
            this.month = CTools.getMonthShortString(reminder.dueDateTime);
        }

    }
}
