/*
 * Loads the recorded payments for one month in growing pages on a background task and groups them
 * into header, payment and footer rows. Each header's title and color come from how far the
 * payment date lies from today, bucketed daily, weekly or monthly by the "defaultDisplayPaidBills"
 * setting. The rows feed a ListView that also carries a category tag bar, display and filter
 * selectors, a per-row action menu and scroll-driven paging. Data flows getPayments →
 * formatReminders → the shared payments list, which the adapter built in displayReminders reads;
 * refresh and loadNext chain those two steps. refresh and loadNext call listViewAdapter, so
 * displayReminders must run before them.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Payment;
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

public class CBillsPayment {

    /**
     * Callbacks that frame the background work: getPayments and formatReminders call OnStart
     * before their work and OnEnd after their result is delivered.
     */
    public interface OnBillsReminder {
        public void OnStart();
        public void OnEnd();
        public void OnRemoved(ArrayList<Item> payments);
    }

    /**
     * Hands back a list of rows when a background step finishes; getPayments passes raw payment
     * rows and formatReminders passes grouped rows.
     */
    public interface OnProcessItem {
        public void onFinished(ArrayList<Item> items);
    }

    private interface OnGetPayments {
        void OnGetPaymentsDone(ArrayList<Payment> payments);
    }

    /**
     * Receives the shared payments list after refresh has rebuilt it and notified the adapter.
     */
    public interface OnRefresh {
        void OnRefreshDone(ArrayList<Item> payments);
    }

    /**
     * Page size for scroll paging: each next-page load raises limit by this amount, so successive
     * queries ask for 50, 100, 150 rows and so on.
     */
    private static final int LIMIT_LINES = 50;

    private SmartBillsReminderApplication app;
    /**
     * Rows backing the list adapter. The same list object is cleared and refilled, never replaced
     * once it exists, so the adapter built over it sees every reload. It stays null until
     * formatReminders finishes or displayReminders creates it.
     */
    ArrayList<Item> payments;
    private View mView;
    /**
     * Month passed to the payment query; public, so callers can change it before the next refresh.
     */
    public Date mDate;
    /**
     * Wording placed in front of row texts, taken from str_paid or str_received. It is read once
     * in the constructor, so a later change to "defaultType" is not reflected until a new instance
     * is made.
     */
    private String mType;
    private Activity activity;

    /**
     * Amount sum of the group being built in formatReminders; reset at each new header and written
     * into that group's footer.
     */
    private double totalAmount;
    /**
     * Row count of the group being built in formatReminders; reset at each new header and written
     * into that group's footer as "Total (n)".
     */
    private int total;
    /**
     * Number of rows requested from the data access. Only next-page loads raise it; refresh reuses
     * it, so a refreshed list keeps the pages already loaded.
     */
    private int limit = 0;
    /**
     * Row count at which the scroll listener last fired, so reaching the same list end repeatedly
     * triggers only one page load.
     */
    int preLast = 0;

    private OnBillsReminder mBillsReminder;
    private YELListViewAdapter listViewAdapter;

    private Activity getActivity() {
        return activity;
    }

    /**
     * The view is the root holding the list; its application context is cast to
     * SmartBillsReminderApplication, so it must belong to that application.
     */
    public CBillsPayment(Activity activity, View view, Date yearMonthDate, OnBillsReminder billsReminder) {
        this.activity = activity;
        mView = view;
        mDate = yearMonthDate;
        mBillsReminder = billsReminder;

        app = (SmartBillsReminderApplication) view.getContext().getApplicationContext();
        // A "defaultType" of 0 selects the paid wording; any other value selects the received
        // wording.
        int type = app.getConfig(view.getContext()).GetInteger("defaultType",0);
        if(type ==0)
            mType = view.getResources().getString(R.string.str_paid);
        else
            mType = view.getResources().getString(R.string.str_received);
    }

    /**
     * Overload that always asks for the next page, so each call adds LIMIT_LINES to limit before
     * querying.
     */
    public void getPayments(String type, int filterType, int displayType, String categoryId, OnProcessItem response) {
        getPayments(type, filterType, displayType, categoryId, true, response);
    }

    /**
     * Queries on a background task and wraps each Payment in a plain row whose index is still 0;
     * formatReminders assigns indices and headers later. With nextPage false the current limit is
     * reused, which is how refresh reloads without growing the page.
     */
    public void getPayments(String type, int filterType, int displayType, String categoryId, boolean nextPage, OnProcessItem response) {

        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), "", "Please wait, Loading...", false, new YELAsyncTasks.OnSimpleAysncTask() {
            // Task fields: filled on the background thread and read in onPostExecute once the
            // background step has returned.
            ArrayList<Payment> payments = new ArrayList<Payment>();
            ArrayList<Item> items = new ArrayList<Item>();

            @Override
            public void onPreExecute() {
                mBillsReminder.OnStart();
            }

            @Override
            public String onDoInBackground(String... params) {
                // Changes the shared limit from the background thread, before the query reads it.
                if (nextPage)
                    limit += LIMIT_LINES;

                payments = app.getPaymentDataAccess(mView.getContext()).getPayments(type, mDate, filterType, displayType, categoryId, limit, 0);
                int index;
                for (index = 0; index < payments.size(); index++) {
                    Item item = new Item(payments.get(index));
                    items.add(item);
                }

                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // The caller gets the rows before OnEnd is signalled.
                response.onFinished(items);
                mBillsReminder.OnEnd();
            }
        });
    }

    /**
     * Picks a row color from the distance between today and datePaid under the
     * "defaultDisplayPaidBills" setting, using the same thresholds as the matching formatFor
     * method so header colors line up with their titles. For example, a daily setting and a
     * diffDays of -3, which formatForDaily titles "3 days ago", yields colorPaid.
     */
    public static int getColor(View view, Date datePaid) {

        SmartBillsReminderApplication app = (SmartBillsReminderApplication)view.getContext().getApplicationContext();
        int displayType = app.getConfig(view.getContext()).GetInteger("defaultDisplayPaidBills", 0);

        Date currentDate = new Date();
        // Both dates have their time removed first, so the differences count whole calendar units
        // and a payment earlier today still gives 0.
        int diffWeeks = (int)CTools.diffBetweenWeeks(CTools.removeTime(currentDate), CTools.removeTime(datePaid));
        int diffDays = (int)CTools.diffBetweenDays(CTools.removeTime(currentDate), CTools.removeTime(datePaid));
        int diffMonths = (int)CTools.diffBetweenMonths(CTools.removeTime(currentDate), CTools.removeTime(datePaid));
        int color;
        switch(displayType) {
            case 0: // Daily
                // Daily buckets: up to -7, -6 to -2, -1 and 0 (both colorPaidToday), 1 to 13, 14
                // to 20, and 21 or more.
                if(diffDays <= -7) {
                    color = view.getResources().getColor(R.color.colorPaidOlderRecords);
                }else if(diffDays > -7 && diffDays < -1)
                {
                    color = view.getResources().getColor(R.color.colorPaid);
                }
                else if(diffDays == -1)
                {
                    color = view.getResources().getColor(R.color.colorPaidToday);
                }
                else if(diffDays == 0)
                {
                    color = view.getResources().getColor(R.color.colorPaidToday);
                }
                else if(diffDays > 0 && diffDays < 14) {
                    color = view.getResources().getColor(R.color.colorPaidNextReminder);
                }
                else if(diffDays >= 14 && diffDays < 21) {
                    color = view.getResources().getColor(R.color.colorPaidWeeksReminder);
                }
                else
                {
                    color = view.getResources().getColor(R.color.colorPaidAwayReminder);
                }
                break;
            case 1: // Weekly
                // Weekly buckets: below -1, -1, 0, 1, 2 to 4, and above 4.
                if(diffWeeks < -1) {
                    color = view.getResources().getColor(R.color.colorPaidOlderRecords);
                }
                else if (diffWeeks == -1) {
                    color = view.getResources().getColor(R.color.colorPaid);
                }
                else if (diffWeeks == 0) {
                    color = view.getResources().getColor(R.color.colorPaidToday);
                }
                else if(diffWeeks == 1) {
                    color = view.getResources().getColor(R.color.colorPaidNextReminder);
                }
                else if(diffWeeks > 1 && diffWeeks <= 4) {
                    color = view.getResources().getColor(R.color.colorPaidAwayReminder);
                }
                else if(diffWeeks > 4) {
                    color = view.getResources().getColor(R.color.colorPaidFutureReminder);
                }
                else
                {
                    color = view.getResources().getColor(R.color.colorPaidFutureReminder);
                }
                break;
            case 2: // Monthly
                // Monthly buckets: below -1, -1, 0, 1, and 2 or more.
                if(diffMonths < -1) {
                    color = view.getResources().getColor(R.color.colorPaidOlderRecords);
                } else if (diffMonths == -1) {
                    color = view.getResources().getColor(R.color.colorPaid);
                } else if (diffMonths == 0) {
                    color = view.getResources().getColor(R.color.colorPaidToday);
                }
                else if(diffMonths == 1) {
                    color = view.getResources().getColor(R.color.colorPaidNextReminder);
                } else {
                    color = view.getResources().getColor(R.color.colorPaidAwayReminder);
                }
                break;
            default:
                // Any setting value other than 0, 1 or 2 falls through to colorPaidFutureReminder.
                color = view.getResources().getColor(R.color.colorPaidFutureReminder);
                break;
        }

        return color;
    }
    /**
     * One list row; type decides whether it is drawn as a group header, a payment line or a group
     * footer. index is the sort key that formatReminders uses to put headers above and footers
     * below their payments.
     */
    public static class Item {
        public final static int TYPE_ITEM = 0;
        public final static int TYPE_HEADER = 1;
        public final static int TYPE_FOOTER = 2;
        public int  index;
        public int  type;
        public String day;
        public String month;
        public String title;
        public String displayDate;
        public String total;
        public String totalAmount;
        /**
         * Both descriptions start empty so the display code can test isEmpty on rows whose
         * formatter set nothing.
         */
        public String subDescription = "";
        public String thirdDescription  ="";
        public int  color;
        public Payment payment;

        /**
         * Header row. Every constructor reads payment.datePaid, so the payment must not be null.
         */
        public Item(int displayIndex, int displayColor, String displayTitle, String displayDate
                , Payment payment) {
            type = TYPE_HEADER;
            this.index = displayIndex;
            this.title = displayTitle;
            this.color = displayColor;
            this.displayDate = displayDate;
            this.payment = payment;
            day = CTools.getDayString(payment.datePaid);
            month = CTools.getMonthShortString(payment.datePaid);

        }

        /**
         * Payment row with an explicit sort index.
         */
        public Item(int displayIndex, Payment payment) {
            type = TYPE_ITEM;
            this.index = displayIndex;
            this.payment = payment;
            day = CTools.getDayString(payment.datePaid);
            month = CTools.getMonthShortString(payment.datePaid);
        }

        /**
         * Footer row. totalAmount is kept as text and parsed back with Double.parseDouble when
         * drawn, so it must hold a number.
         */
        public Item(int displayIndex, String total, String totalAmount, Payment payment) {
            type = TYPE_FOOTER;
            this.index = displayIndex;
            this.total = total;
            this.totalAmount = totalAmount;
            this.payment = payment;
            day = CTools.getDayString(payment.datePaid);
            month = CTools.getMonthShortString(payment.datePaid);
        }

        /**
         * Used by getPayments for unformatted rows; index keeps its default 0 until
         * formatReminders sets it.
         */
        public Item(Payment payment) {
            type = TYPE_ITEM;
            this.payment = payment;
            day = CTools.getDayString(payment.datePaid);
            month = CTools.getMonthShortString(payment.datePaid);
        }
    }

    /**
     * Builds a header row for a payment under daily grouping. The title is the grouping key: rows
     * with the same title share one header. Dates -7 or earlier and 21 or more ahead carry month
     * and year in the title, so they group by calendar month, while nearer past days each get
     * their own title. For example, diffDays -10 gives "Older records : <month> <year>", an empty
     * day and thirdDescription "(<type> 10 days ago)".
     */
    private Item formatForDaily(int index, Item item) {

        // Fallback color; every branch below overwrites it through getColor.
        int color = mView.getResources().getColor(R.color.colorPrimary);
        Date currentDate = new Date();
        // day becomes the header's displayDate; the far buckets clear it and move the date into
        // subDescription instead.
        String day = CTools.dateToString(item.payment.datePaid);
        int diffDays = (int)CTools.diffBetweenDays(CTools.removeTime(currentDate), CTools.removeTime(item.payment.datePaid));
        String title = "";
        String subDescription = "";
        String thirdDescription = "";

        if(diffDays <= -7) {
            title = "Older records : "+CTools.getMonthString(item.payment.datePaid)+" "+ CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            day = "";
            thirdDescription = "("+mType+" "+ Math.abs(diffDays)+" days ago)";
            color = getColor(mView, item.payment.datePaid);
        }else if(diffDays > -7 && diffDays < -1)
        {
            title = mType+" "+ Math.abs(diffDays)+" days ago";
            color = getColor(mView, item.payment.datePaid);
        }
        else if(diffDays == -1)
        {
            title = mType+" yesterday";
            color = getColor(mView, item.payment.datePaid);
        }
        else if(diffDays == 0)
        {
            title = mType+" today";
            color = getColor(mView, item.payment.datePaid);
        }
        else if(diffDays > 0 && diffDays < 14) {
            // From 1 to 13 days ahead all rows share one "advance" title, and the exact count
            // moves to thirdDescription.
            day = "";
            title = mType+" advance";
            color = getColor(mView, item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "("+mType+" advance"+" : "+diffDays +" days)";
        }
        else if(diffDays >= 14 && diffDays < 21) {
            day = "";
            title = "("+mType+" for future date : 2 weeks)";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "("+mType+" advance : "+diffDays +" days)";
            color = getColor(mView, item.payment.datePaid);
        }
        else
        {
            day = "";
            title = "Advance Payments : "+CTools.getMonthString(item.payment.datePaid)+" "+ CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "("+mType+" advance : "+diffDays +" days)";
            color = getColor(mView, item.payment.datePaid);
        }

        Item newItem = new Item(index, color, title, day, item.payment);
        newItem.subDescription = subDescription;
        newItem.thirdDescription = thirdDescription;
        return newItem;
    }

    /**
     * Builds a header row under weekly grouping; its displayDate is always empty. Past weeks
     * beyond last week carry the week count in the title, so each such week forms its own group.
     * For example, diffWeeks -3 with diffDays -19 gives "Older records : <type> 3 weeks ago!" and
     * "(<type> 19 days ago)".
     */
    private Item formatForWeekly(int index, Item item) {

        int color= mView.getResources().getColor(R.color.colorPrimary);
        Date currentDate = new Date();
        int diffWeeks = (int)CTools.diffBetweenWeeks(CTools.removeTime(currentDate), CTools.removeTime(item.payment.datePaid));
        int diffDays = (int)CTools.diffBetweenDays(CTools.removeTime(currentDate), CTools.removeTime(item.payment.datePaid));
        String title = "";
        String subDescription = "";
        String thirdDescription = "";

        if(diffWeeks < -1) {
            title = "Older records : "+mType+" "+ Math.abs(diffWeeks)+" weeks ago!";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "("+mType+" "+ Math.abs(diffDays)+" days ago)";
            color = getColor(mView, item.payment.datePaid);
        } else if (diffWeeks == -1) {
            title = mType+" last week";
            String date = CTools.dateToString(item.payment.datePaid);
            // Only diffDays of 0, -1 or less set a third line here; any other value leaves it
            // empty, which hides that line in the list.
            if(diffDays == 0)
                thirdDescription = "("+mType+" today)";
            else if(diffDays == -1) {
                thirdDescription = "("+mType+" Yesterday)";
            }
            else if(diffDays < -1) {
                thirdDescription = "("+mType+" "+ Math.abs(diffDays)+" days ago)";
            }
            color = getColor(mView, item.payment.datePaid);
            subDescription = date;
        }
        else if (diffWeeks == 0) {
            // The current week covers both past and future days, so this branch also handles the
            // advance texts.
            title = "Just "+mType.toLowerCase()+" this week";
            String date = CTools.dateToString(item.payment.datePaid);
            if(diffDays == 0)
                thirdDescription = "("+mType+" today)";
            else if(diffDays == -1) {
                thirdDescription = "("+mType+" Yesterday)";
            }
            else if(diffDays < -1) {
                thirdDescription = "("+mType+" "+ Math.abs(diffDays)+" days ago)";
            }
            else if(diffDays == 1) {
                thirdDescription = "("+mType+" advance)";
            }
            else if(diffDays > 1) {
                thirdDescription = "("+mType+" advance : "+ Math.abs(diffDays)+" days)";
            }
            color = getColor(mView, item.payment.datePaid);
            subDescription = date;
        }
        else if(diffWeeks == 1) {
            title = mType+" advance : for next week";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "("+mType+" advance : "+diffDays +" days)";
            color = getColor(mView, item.payment.datePaid);
        }
        else if(diffWeeks > 1 && diffWeeks <= 4) {
            // Two to four weeks ahead: the week count is in the title, so each of those weeks is a
            // separate group.
            title = mType+" advance : "+diffWeeks+" weeks";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "("+mType+" advance : "+diffDays+" days)";
            color = getColor(mView, item.payment.datePaid);
        }
        else if(diffWeeks > 4) {
            title = "Advance Payments : "+mType + " advance : "+diffWeeks+" weeks";
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "("+mType+" advance : "+diffDays+" days)";
            color = getColor(mView, item.payment.datePaid);
        }

        Item newItem = new Item(index, color, title, "", item.payment);
        newItem.subDescription = subDescription;
        newItem.thirdDescription = thirdDescription;
        return newItem;
    }

    /**
     * Builds a header row under monthly grouping. Every title includes the payment's month and
     * year, so groups follow calendar months even within the "several months ago" and "Advance
     * Payments" buckets. For example, diffMonths 0 with diffDays 1 gives "<type> this month :
     * <month> <year>" and "(<type> advance for tomorrow)".
     */
    private Item formatForMonthly(int index, Item item) {

        int color = mView.getResources().getColor(R.color.colorPrimary);
        Date currentDate = new Date();
        int diffWeeks = (int) CTools.diffBetweenWeeks(CTools.removeTime(currentDate), CTools.removeTime(item.payment.datePaid));
        int diffDays = (int) CTools.diffBetweenDays(CTools.removeTime(currentDate), CTools.removeTime(item.payment.datePaid));
        int diffMonths = (int) CTools.diffBetweenMonths(CTools.removeTime(currentDate), CTools.removeTime(item.payment.datePaid));
        String title = "";
        String subDescription = "";
        String thirdDescription = "";

        if (diffMonths < -1) {
            title = "Older records : "+mType+" several months ago! "+ CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "("+mType+" "+ Math.abs(diffDays) + " days ago)";

            color = getColor(mView, item.payment.datePaid);
        } else if (diffMonths == -1) {
            title = mType+" last month : " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            if(diffDays == 0)
                thirdDescription = "("+mType+" today)";
            else if(diffDays == -1) {
                thirdDescription = "("+mType+" Yesterday)";
            }
            else if(diffDays < -1) {
                thirdDescription = "("+mType+" "+ Math.abs(diffDays)+" days ago)";
            }
           color = getColor(mView, item.payment.datePaid);
        } else if (diffMonths == 0) {
            title = mType+" this month : " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            if(diffDays == 0)
                thirdDescription = "("+mType+" today)";
            else if(diffDays == -1) {
                thirdDescription = "("+mType+" Yesterday)";
            }
            else if(diffDays < -1) {
                thirdDescription = "("+mType+" "+ Math.abs(diffDays)+" days ago)";
            }
            else if(diffDays == 1) {
                thirdDescription = "("+mType+" advance for tomorrow)";
            }
            else if(diffDays > 1) {
                thirdDescription = "("+mType+" advance : "+ Math.abs(diffDays)+" days)";
            }
            color = getColor(mView, item.payment.datePaid);
        } else if (diffMonths == 1) {
            title = mType+" advance : next month " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            // In next month only the future day counts set a third line; other values leave it
            // empty.
            if (diffDays == 1) {
                thirdDescription = "("+mType+" for tomorrow)";
            }
            else if(diffDays > 1) {
                thirdDescription = "("+mType+" advance : "+ Math.abs(diffDays)+" days)";
            }
            color = getColor(mView, item.payment.datePaid);
        } else {
            title = "Advance Payments : " + CTools.getMonthString(item.payment.datePaid) + " " + CTools.getYearString(item.payment.datePaid);
            subDescription = CTools.dateToString(item.payment.datePaid);
            thirdDescription = "("+mType+" advance : "+diffDays+" days)";
            color = getColor(mView, item.payment.datePaid);
        }

        Item newItem = new Item(index, color, title, "", item.payment);
        newItem.subDescription = subDescription;
        newItem.thirdDescription = thirdDescription;

        return newItem;
    }

    /**
     * Chooses the formatter from "defaultDisplayPaidBills". Unknown values use the daily titles,
     * while getColor's default branch still supplies colorPaidFutureReminder for them.
     */
    private Item getNotificationTitle(int index, Item item) {
        switch (app.getConfig(mView.getContext()).GetInteger("defaultDisplayPaidBills", 0)) {
            case 0: //"Daily"
                return formatForDaily(index, item);

            case 1: //"Weekly":
                return formatForWeekly(index, item);

            case 2: //"Monthly":
                return formatForMonthly(index, item);

            default:
                return formatForDaily(index, item);
        }
    }

    /**
     * Orders rows by index, ascending. Collections.sort is stable, so rows with equal indices keep
     * the order in which they were added.
     */
    public final class ItemIndexComparator implements Comparator<Item> {
        @Override
        public int compare(Item a, Item b) {
            if (a.index < b.index) {
                return -1;
            } else if (a.index == b.index) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Groups rows in the background. Input row n gets the even index 2n+2, its header gets index-1
     * and its footer index+1, so sorting places headers above and footers below. A header is added
     * when the title differs from the previous header's title. A footer is added when the next
     * row's title differs or the row is the last. Input rows are changed in place and reused.
     */
    public void formatReminders(ArrayList<Item> items, OnProcessItem response) {
        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            ArrayList<Item> formattedItems = new ArrayList<Item>();

            @Override
            public void onPreExecute() {
                mBillsReminder.OnStart();
            }

            @Override
            public String onDoInBackground(String... params) {
                Item notificationTitle;
                String previousTitle = "";
                String afterTitle = "";
                // Titles A, A, B give header A 1, rows 2 and 4, footer 5 "Total (2)", header B 5,
                // row 6, footer 7 "Total (1)". Footer 5 and header 5 tie, and the stable sort
                // keeps the footer first because it was added first.
                int index = 0;

                for(int itemLoop =0 ; itemLoop < items.size(); itemLoop++) {
                    index+=2;
                    Item itemCur = items.get(itemLoop);
                    // For the last row itemNext stays the row itself; its title is computed but
                    // unused because the last-row branch always adds a footer.
                    Item itemNext = itemCur;
                    if(itemLoop < items.size()-1)
                        itemNext = items.get(itemLoop + 1);

                    notificationTitle = getNotificationTitle(index, itemCur);
                    if(!previousTitle.equals(notificationTitle.title)) {

                        notificationTitle.index = index-1;

                        formattedItems.add(notificationTitle);
                        previousTitle = notificationTitle.title;

                        // The first header seeds afterTitle, the title of the group currently
                        // open, which the footer test below compares against.
                        if(itemLoop == 0) {
                            afterTitle = notificationTitle.title;
                        }

                        // Object fields, not locals: they accumulate across loop passes and reset
                        // only when a new group starts.
                        total = 0;
                        totalAmount = 0;
                    }

                    itemCur.index = index;
                    // The payment row copies the header's texts and color, so its date badge and
                    // third line match its group.
                    itemCur.subDescription = notificationTitle.subDescription;
                    itemCur.thirdDescription = notificationTitle.thirdDescription;
                    itemCur.color = notificationTitle.color;
                    formattedItems.add(itemCur);
                    total++;
                    totalAmount+=itemCur.payment.amount;

                    // Only the title of this result is used, to see whether the next row starts a
                    // new group.
                    notificationTitle = getNotificationTitle(index, itemNext);
                    if(itemLoop == items.size() -1) {
                        // The footer borrows the current payment because every Item constructor
                        // reads payment.datePaid; the amount text is a Java double string such as
                        // "150.0".
                        formattedItems.add(new Item(index+1, "Total ("+ total+")", ""+totalAmount, itemCur.payment));
                    } else {
                        if(!afterTitle.equals(notificationTitle.title)) {
                            formattedItems.add(new Item(index+1, "Total ("+ total+")", ""+totalAmount, itemCur.payment));
                        }
                        afterTitle = notificationTitle.title;
                    }
                }

                ItemIndexComparator itemIndexComparator = new ItemIndexComparator();
                Collections.sort(formattedItems, itemIndexComparator);

                return null;
            }

            @Override
            public void onPostExecute(String result) {

                // Refills the existing list instead of replacing it, so an adapter already built
                // over it keeps seeing the same object. Empty input leaves it empty.
                if(payments == null)
                    payments = new ArrayList<Item>();
                else
                    payments.clear();

                payments.addAll(formattedItems);

                response.onFinished(formattedItems);
                mBillsReminder.OnEnd();
            }
        });
    }

    /**
     * Shows the picture only for a non-empty path to an existing file; otherwise the view keeps
     * the GONE state set when the row was drawn.
     */
    private void showImage(ImageView ivPhoto, String photoUri) {
        if (photoUri != null && !photoUri.isEmpty()) {
            if (new File(photoUri).exists()) {
                app.getImageLoader().displayImage(YELTools.toFilename(photoUri), ivPhoto);
                ivPhoto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the adapter over the shared payments list and wires the list's header view: category
     * tags from "defaultCategoryPaidBills", labels for display and filter type, row clicks, and
     * scroll paging. viewId must name a ListView inside mView.
     */
    public void displayReminders(int viewId) {
        if(payments == null)
            payments = new ArrayList<Item>();

        listViewAdapter = new YELListViewAdapter(mView.getContext(),
                R.layout.item_bills_payment,
                payments,
                new YELListViewAdapter.OnSFUtilsListViewAdapter() {

                    @Override
                    public void OnGetView(int position, View convertView
                            , final ArrayList objectList) {
                        // Row views are recycled across row types, so every optional part is
                        // hidden first and only the parts for this row's type are shown again.
                        final Item item = (Item)objectList.get(position);

                        TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
                        TextView tvCategory = (TextView) convertView.findViewById(R.id.tvCategory);
                        TextView tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
                        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                        TextView tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
                        TextView tvTotalAmount = (TextView) convertView.findViewById(R.id.tvTotalAmount);
                        TextView tvSubDescription = (TextView) convertView.findViewById(R.id.tvSubDescription);
                        TextView tvThirdDescription = (TextView) convertView.findViewById(R.id.tvThirdDescription);
                        TextView tvDay = (TextView) convertView.findViewById(R.id.tvDayDisplay);
                        TextView tvMonth = (TextView) convertView.findViewById(R.id.tvMonthDisplay);
                        TextView tvNotes = (TextView) convertView.findViewById(R.id.tvNotes);

                        LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.llHeader);
                        LinearLayout llFooter = (LinearLayout) convertView.findViewById(R.id.llFooter);
                        LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
                        LinearLayout llSpacer = (LinearLayout) convertView.findViewById(R.id.llSpacer);
                        LinearLayout llDayBackground = (LinearLayout) convertView.findViewById(R.id.llDayBackground);
                        ImageView ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);

                        tvSubDescription.setVisibility(View.GONE);
                        tvThirdDescription.setVisibility(View.GONE);
                        tvNotes.setVisibility(View.GONE);

                        llHeader.setVisibility(View.GONE);
                        llFooter.setVisibility(View.GONE);
                        llSpacer.setVisibility(View.GONE);
                        llSpacer.setEnabled(false);
                        llItem.setVisibility(View.GONE);
                        ivPicture.setVisibility(View.GONE);

                        switch (item.type) {
                            case Item.TYPE_HEADER:
                                llHeader.setEnabled(false);
                                llHeader.setVisibility(View.VISIBLE);
                                llHeader.setBackgroundColor(item.color);
                                tvTitle.setText(item.title);
                                tvDate.setText(item.displayDate);
                                break;
                            case Item.TYPE_ITEM:
                                llItem.setVisibility(View.VISIBLE);
                                tvDescription.setText(item.payment.payTo);
                                tvCategory.setText(item.payment.categoryDescription);
                                tvAmount.setText(app.doubleToCurrency(item.payment.amount));
                                // Status line: a datePaid after dueDate is late if that date has
                                // already passed, otherwise advance; the same instant is on time;
                                // earlier is advance. The dates are compared with their times. A
                                // gap of 3 days adds " (3 days)", a gap of 0 or 1 adds the
                                // singular "day".
                                if (item.payment.type.equals(mView.getResources().getString(R.string.AccountType_Payables))) {
                                    if (item.payment.datePaid.after(item.payment.dueDate)) {
                                        if (new Date().after(item.payment.datePaid)) {
                                            String status = mView.getResources().getString(R.string.str_Late_Payment);
                                            int diffDays = Math.abs((int) CTools.diffBetweenDays(item.payment.datePaid, item.payment.dueDate));
                                            if (diffDays > 1)
                                                status += " (" + diffDays + " days)";
                                            else
                                                status += " (" + diffDays + " day)";
                                            tvSubDescription.setText(status);
                                            tvSubDescription.setTextColor(mView.getResources().getColor(R.color.colorOverdue));
                                        } else {
                                            tvSubDescription.setText(mView.getResources().getString(R.string.str_Advance_Payment));
                                            tvSubDescription.setTextColor(mView.getResources().getColor(R.color.colorFutureReminder));
                                        }
                                    } else if (item.payment.datePaid.equals(item.payment.dueDate)) {
                                        tvSubDescription.setText(mView.getResources().getString(R.string.str_Paid_OnTime));
                                        tvSubDescription.setTextColor(mView.getResources().getColor(R.color.colorFewWeeksReminder));
                                    } else {
                                        tvSubDescription.setText(mView.getResources().getString(R.string.str_Advance_Payment));
                                        tvSubDescription.setTextColor(mView.getResources().getColor(R.color.colorFutureReminder));
                                    }
                                } else {
                                    // Same rules with the collected wording for accounts that are
                                    // not payables.
                                    if (item.payment.datePaid.after(item.payment.dueDate)) {

                                        if (new Date().after(item.payment.datePaid)) {
                                            String status = mView.getResources().getString(R.string.str_Late_Collected);
                                            int diffDays = Math.abs((int) CTools.diffBetweenDays(item.payment.datePaid, item.payment.dueDate));
                                            if (diffDays > 1)
                                                status += " (" + diffDays + " days)";
                                            else
                                                status += " (" + diffDays + " day)";
                                            tvSubDescription.setText(status);
                                            tvSubDescription.setTextColor(mView.getResources().getColor(R.color.colorOverdue));
                                        } else {
                                            tvSubDescription.setText(mView.getResources().getString(R.string.str_Advance_Collected));
                                            tvSubDescription.setTextColor(mView.getResources().getColor(R.color.colorFutureReminder));
                                        }
                                    } else if (item.payment.datePaid.equals(item.payment.dueDate)) {
                                        tvSubDescription.setText(mView.getResources().getString(R.string.str_Collected_OnTime));
                                        tvSubDescription.setTextColor(mView.getResources().getColor(R.color.colorFewWeeksReminder));
                                    } else {
                                        tvSubDescription.setText(mView.getResources().getString(R.string.str_Advance_Collected));
                                        tvSubDescription.setTextColor(mView.getResources().getColor(R.color.colorFutureReminder));
                                    }
                                }
                                tvSubDescription.setVisibility(View.VISIBLE);

                                // The third line joins the date from subDescription with the
                                // relative text, and appears only when the relative text is set.
                                if(!item.thirdDescription.isEmpty()) {
                                    tvThirdDescription.setText(item.subDescription+" "+item.thirdDescription);
                                    tvThirdDescription.setVisibility(View.VISIBLE);
                                }

                                // The comment field must be non-null here; empty notes stay
                                // hidden.
                                if(!item.payment.comment.isEmpty()) {
                                    tvNotes.setText(item.payment.comment);
                                    tvNotes.setVisibility(View.VISIBLE);
                                }

                                llDayBackground.setBackgroundColor(item.color);
                                tvDay.setText(item.day);
                                tvMonth.setText(item.month);
                                showImage(ivPicture, item.payment.imageUri);
                                break;
                            case Item.TYPE_FOOTER:
                                llFooter.setVisibility(View.VISIBLE);
                                llSpacer.setVisibility(View.VISIBLE);
                                tvTotal.setText(item.total);
                                // Turns the footer's stored amount text back into a number so it
                                // can be shown as currency.
                                tvTotalAmount.setText(app.doubleToCurrency(Double.parseDouble(item.totalAmount)));

                                llFooter.setEnabled(false);
                                llSpacer.setEnabled(false);
                                llFooter.setClickable(false);
                                llSpacer.setClickable(false);
                                break;
                        }

                        // Set on every row, but the picture is visible only on payment rows whose
                        // image file exists.
                        ivPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CIntents.showBillsImagePreviewScreen(mView.getContext(), null, item.payment.imageUri, false);
                            }
                        });
                    }
                });

        ListView listView = (ListView)mView.findViewById(viewId);

        View v = View.inflate(mView.getContext(), R.layout.item_header_bills_payment, null);
        // The header view is added only when the list has none, so repeated calls do not stack
        // headers.
        if(listView.getHeaderViewsCount() == 0)
            listView.addHeaderView(v, null, false);

        final TagContainerLayout mTagContainerLayout = (TagContainerLayout)v.findViewById(R.id.tagViewFilter);
        mTagContainerLayout.removeAllTags();

        final String paramDefaultCategoryPaidBills = "defaultCategoryPaidBills";
        // "0" is the id of the "all categories" entry added below, so a missing setting shows that
        // single tag.
        final String categoryPaidBillsIds = app.getConfig(mView.getContext()).GetString(paramDefaultCategoryPaidBills, "0");
        final String allCategoryDescription = mView.getResources().getString(R.string.str_all_category);
        final int accountType = app.getConfig(mView.getContext()).GetInteger("defaultType", 0);
        final String[] accountTypes = app.getResources().getStringArray(R.array.AccountType);
        // Categories for the current account type; "defaultType" indexes the AccountType array.
        final ArrayList<Category> categories = app.getCategoryDataAccess(mView.getContext())
                .getCategories(accountTypes[accountType]);
        final ArrayList<String> categoryIds = new ArrayList<String>();
        for( int index = 0; index < categories.size(); index++)
        {
            categoryIds.add(categories.get(index).id);
        }
        // The "all" entry goes to position 0 of both lists, so categoryIds and categories stay
        // index-aligned.
        Category allCategories = new Category();
        allCategories.description = allCategoryDescription;
        allCategories.id = "0";
        categories.add(0, allCategories);
        categoryIds.add(0, allCategories.id);

        // The setting is a comma-separated id list, for example "3,7". Ids that match no loaded
        // category get no tag and are dropped, so each tag's position is its id's index.
        String[] categoryPaidBillsIdList = categoryPaidBillsIds.split(",");
        final ArrayList<String> categoryDefaults = new ArrayList<String>(Arrays.asList(categoryPaidBillsIdList));

        int defaultPos;
        for( int index = 0; index < categoryDefaults.size(); index++) {

            defaultPos = categoryIds.indexOf(categoryDefaults.get(index));
            if(defaultPos < 0) {
                // The post-decrement undoes the loop step, so the element that slides into this
                // slot is not skipped.
                categoryDefaults.remove(index--);
                continue;
            }

            mTagContainerLayout.addTag(categories.get(defaultPos).description);
        }

        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(final int position, String text) {

                ((MainScreenActivity)getActivity()).showCategoryMenu(paramDefaultCategoryPaidBills);
            }

            @Override
            public void onTagLongClick(final int position, final String text) {

            }

            @Override
            public void onSelectedTagDrag(int position, String text) {

            }

            // Tag positions match categoryDefaults positions, so the same index removes both. The
            // remaining ids are rejoined: ["3","7"] builds ",3,7" and deleteCharAt(0) strips the
            // leading comma to give "3,7". Removing the last tag restores "0" and the "all" tag,
            // so the setting is never empty.
            @Override
            public void onTagCrossClick(int position) {
                categoryDefaults.remove(position);
                mTagContainerLayout.removeTag(position);

                if(!categoryDefaults.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (String s : categoryDefaults) {
                        builder.append(",");
                        builder.append(s);
                    }
                    String param = builder.deleteCharAt(0).toString();
                    app.getConfig(mView.getContext()).SetSettings(paramDefaultCategoryPaidBills, param);
                } else {
                    categoryDefaults.add("0");
                    app.getConfig(mView.getContext()).SetSettings(paramDefaultCategoryPaidBills, "0");
                    mTagContainerLayout.addTag(allCategoryDescription);
                }

                // Reloads with the changed category setting; the callback needs no extra work
                // because refresh already updates the adapter.
                refresh(new OnRefresh() {
                    @Override
                    public void OnRefreshDone(ArrayList<Item> payments) {

                    }
                });
            }
        });

        final String paramDefaultDisplayPaidBills = "defaultDisplayPaidBills";
        int displayType = app.getConfig(mView.getContext()).GetInteger(paramDefaultDisplayPaidBills, 0);
        TextView tvDisplay = (TextView)v.findViewById(R.id.tvDisplay);
        // The label shows the current entry of arrayDisplay for the stored display type, in bold.
        tvDisplay.setText(Html.fromHtml("Display Type: " + "<B>" +
                CTools.getValueFromResourceArray(mView, R.array.arrayDisplay, displayType) + "</B>"));

        tvDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainScreenActivity)getActivity()).showDisplayMenu(paramDefaultDisplayPaidBills);
            }
        });

        final String paramDefaultFilterPaidBills = "defaultFilterPaidBills";
        int filterType = app.getConfig(mView.getContext()).GetInteger(paramDefaultFilterPaidBills, 0);
        TextView tvFilterType = (TextView)v.findViewById(R.id.tvFilterType);
        tvFilterType.setText(Html.fromHtml("Filter Type: " + "<B>" +
                CTools.getValueFromResourceArray(mView, R.array.arrayPaymentFilter, filterType) + "</B>"));

        tvFilterType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainScreenActivity)getActivity()).showPaymentFilterTypeMenu(paramDefaultFilterPaidBills);
            }
        });

        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // Position 0 is the list's header view, so list position p maps to row p-1 of
                // payments.
                final Item item = payments.get(position - 1);
                showMenu(item);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {

                // Slides the add button down 300 pixels while the finger drags the list and moves
                // it back when the drag ends. The view's context must be a MainScreenActivity for
                // this cast.
                FloatingActionButton fabAddPayment = ((MainScreenActivity)mView.getContext()).getFloatingActionButton();
                int lastY = fabAddPayment.getScrollY();
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    fabAddPayment.animate().cancel();
                    fabAddPayment.animate().translationYBy(300);
                }else {
                    fabAddPayment.animate().cancel();
                    fabAddPayment.animate().translationY(lastY);
                }

            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Load the next page once the last row becomes visible
                int lastItem = firstVisibleItem + visibleItemCount;
                // Fires once per distinct end-of-list count. Requiring more than 10 keeps short
                // lists from paging; for example, reaching the end of a 51-entry list sets preLast
                // to 51 and loads the next page, and the larger list after that load can fire
                // again.
                if (lastItem == totalItemCount && preLast != lastItem) {
                    preLast = lastItem;
                    if (preLast > 10)
                        loadNext();
                }
            }

        });
    }

    /**
     * Opens the mark-as-paid dialog for an existing payment; saving it reloads the list.
     */
    private void performUpdatePayment(Payment payment) {
        CMarkAsPaid cMarkAsPaid = new CMarkAsPaid(getActivity(), payment, true);
        cMarkAsPaid.show(new CMarkAsPaid.OnMarkAsPaid() {
            @Override
            public void paid(Payment payment) {
                refresh(new OnRefresh() {
                    @Override
                    public void OnRefreshDone(ArrayList<Item> reminders) {

                    }
                });
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Asks for confirmation, showing the amount and date. On yes it deletes the payment and logs
     * an update entry on a background task, then reloads the list.
     */
    private void performRemovePayment(Payment payment) {
        String msg = "\n\n" +
                "Paid " +
                app.doubleToCurrency(payment.amount) +
                " on " +
                CTools.dateToString(payment.datePaid);
        YELDialogs.showYesNoDialog(mView.getContext(), mView.getResources().getString(R.string.str_warning),
                mView.getResources().getString(R.string.str_remove_this_payment)+msg,
                new YELDialogs.OnYesNoDialogResponse() {
                    @Override
                    public void onYes(DialogInterface dialog, int which) {

                        YELAsyncTasks.executeSimpleAsyncTask(mView.getContext() ,
                                mView.getResources().getString(R.string.str_Processing),
                                mView.getResources().getString(R.string.str_Processing_Request),
                                new YELAsyncTasks.OnSimpleAysncTask() {

                                    @Override
                                    public void onPreExecute() {

                                    }

                                    @Override
                                    public String onDoInBackground(String... params) {

                                        app.getPaymentDataAccess(mView.getContext()).removeByPaymentId(payment.id);
                                        app.getUpdateDataAccess(mView.getContext())
                                                .insert("Payment for "+payment.payTo+" "+
                                                        app.doubleToCurrency(payment.amount)+" was removed.");
                                        return null;
                                    }

                                    @Override
                                    public void onPostExecute(String result) {
                                        refresh(new OnRefresh() {
                                            @Override
                                            public void OnRefreshDone(ArrayList<Item> reminders) {

                                            }
                                        });
                                    }
                                });
                    }

                    @Override
                    public void onNo(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Row actions: open the payment screen for the bill, edit, or remove. The chosen entry is
     * matched by its display text against the same string resources, so those texts must stay
     * distinct.
     */
    private void showMenu(final Item item) {
        final ArrayList<YELMenu.YELMenuItem> menuItems = new ArrayList<YELMenu.YELMenuItem>();
        menuItems.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_view_payments)
                , R.mipmap.ic_account_balance_wallet_black_48dp
                , Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));
        menuItems.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_Update)
                , R.mipmap.ic_edit_black_48dp
                , Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));
        menuItems.add(new YELMenu.YELMenuItem(mView.getResources().getString(R.string.str_Remove)
                , R.mipmap.ic_delete_black_48dp
                , Integer.toHexString(mView.getResources().getColor(R.color.colorAccent))));

        YELMenu.showMenuWithIcons(mView.getContext(), null,
                menuItems, new YELMenu.OnShowSelection() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        if (menuItems.get(position).text
                                .equals(mView.getResources().getString(R.string.str_view_payments))) {
                            CIntents.showBillsPaymentScreen(mView.getContext(), item.payment.reminderId);
                        } else if (menuItems.get(position).text
                                .equals(mView.getResources().getString(R.string.str_Update))) {
                            performUpdatePayment(item.payment);
                        } else if (menuItems.get(position).text
                                .equals(mView.getResources().getString(R.string.str_Remove))) {
                            performRemovePayment(item.payment);
                        }
                    }
                });
    }

    /**
     * Reloads the current pages without growing limit, regroups them and refills the shared list
     * in place. A "defaultType" other than 0 or 1 leaves type null for the query. Requires
     * displayReminders to have run, because listViewAdapter is used here.
     */
    public void refresh(final OnRefresh response) {

        int accountType = app.getConfig(mView.getContext()).GetInteger("defaultType", 0);
        String type = null;
        switch(accountType) {
            case 0:
                type = mView.getResources().getString(R.string.AccountType_Payables);
                break;
            case 1:
                type = mView.getResources().getString(R.string.AccountType_Receivable);
                break;
        }

        int filterType = app.getConfig(mView.getContext()).GetInteger("defaultFilterPaidBills", 0);
        String categoryId = app.getConfig(mView.getContext()).GetString("defaultCategoryPaidBills", "0");
        getPayments(type, filterType, app.getConfig(mView.getContext()).GetInteger("defaultDisplayPaidBills", 0)
                , categoryId, false, new OnProcessItem() {

                    @Override
                    public void onFinished(ArrayList<Item> items) {

                        formatReminders(items, new OnProcessItem() {
                            @Override
                            public void onFinished(ArrayList<Item> formattedItems) {
                                if(formattedItems.size() > 0) {

                                    // Clears and refills the shared list; formatReminders has just
                                    // done the same, so the list ends up holding the formatted
                                    // rows once.
                                    payments.clear();
                                    payments.addAll(formattedItems);
                                    listViewAdapter.notifyDataSetChanged();
                                    if(response != null)
                                        response.OnRefreshDone(payments);
                                } else {
                                    payments.clear();
                                    listViewAdapter.notifyDataSetChanged();
                                    if(response != null)
                                        response.OnRefreshDone(payments);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Same chain as refresh, but through the overload that adds LIMIT_LINES to limit first. The
     * query returns every row up to the new limit, so the list is rebuilt whole rather than
     * appended to. Callers get no completion callback.
     */
    public void loadNext() {

        int accountType = app.getConfig(mView.getContext()).GetInteger("defaultType", 0);
        String type = null;
        switch(accountType) {
            case 0:
                type = mView.getResources().getString(R.string.AccountType_Payables);
                break;
            case 1:
                type = mView.getResources().getString(R.string.AccountType_Receivable);
                break;
        }

        int filterType = app.getConfig(mView.getContext()).GetInteger("defaultFilterPaidBills", 0);
        String categoryId = app.getConfig(mView.getContext()).GetString("defaultCategoryPaidBills", "0");
        getPayments(type, filterType, app.getConfig(mView.getContext()).GetInteger("defaultDisplayPaidBills", 0)
                , categoryId, new OnProcessItem() {

                    @Override
                    public void onFinished(ArrayList<Item> items) {

                        formatReminders(items, new OnProcessItem() {
                        @Override
                            public void onFinished(ArrayList<Item> formattedItems) {
                                if(formattedItems.size() > 0) {

                                    payments.clear();
                                    payments.addAll(formattedItems);
                                    listViewAdapter.notifyDataSetChanged();
                                } else {
                                    payments.clear();
                                    listViewAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
    }
}
