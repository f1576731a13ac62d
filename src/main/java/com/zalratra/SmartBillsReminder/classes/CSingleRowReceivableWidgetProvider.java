/*
 * Drives a home-screen widget that summarises receivable reminders in boxes. On each update it
 * puts the boxes into a loading state and loads receivable reminders in a background task, bounded
 * by the last day of next month. Then, for each widget and each box, it counts the reminders with
 * an open balance that match the box's configured filter and writes back the title, count and
 * currency total. Loading and counting run as chained asynchronous tasks, so results arrive
 * through the OnGetReminder and OnCreateBoxDisplay callbacks rather than as return values. Each
 * filled box also gets a click broadcast whose action encodes the box and widget id, and onReceive
 * decodes it to open the box selection screen.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.activity.WidgetBoxSelectionReceivableActivity;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class CSingleRowReceivableWidgetProvider extends AppWidgetProvider {
    /**
     * Extra key that carries the widget id to the selection activity, and is also put on the box
     * click intents.
     */
    public static final String EXTRA_WIDGET_ID = "widgetId";
    /**
     * Extra key that carries the box number (1-based) alongside the widget id.
     */
    public static final String EXTRA_WHICH_BOX = "whichBox";
    /**
     * Action prefixes for box clicks; each is four characters long, which is what the substring(4)
     * in onReceive relies on to cut the widget id off the action.
     */
    public static final String BOX1 = "Box1";
    public static final String BOX2 = "Box2";
    public static final String BOX3 = "Box3";
    public static final String BOX4 = "Box4";
    public static final String BOX5 = "Box5";
    public static final String BOX6 = "Box6";

    /**
     * Routes box clicks: the action is "BoxN" followed by the widget id, so "Box342" gives widget
     * id 42 and box 3, and opens the selection activity with both as extras. Standard widget
     * broadcasts are handled by super.onReceive first, and their actions do not start with "Box",
     * so none of the branches fire for them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Intent selectionIntent = new Intent(context, WidgetBoxSelectionReceivableActivity.class);
        // Needed because the activity is started from a broadcast receiver's context, which has no
        // task of its own.
        selectionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getAction().startsWith(BOX1)) {
            selectionIntent.putExtra(EXTRA_WIDGET_ID, Integer.parseInt(action.substring(4)));
            selectionIntent.putExtra(EXTRA_WHICH_BOX, 1);
            context.startActivity(selectionIntent);
        } else if (intent.getAction().startsWith(BOX2)) {
            selectionIntent.putExtra(EXTRA_WIDGET_ID, Integer.parseInt(action.substring(4)));
            selectionIntent.putExtra(EXTRA_WHICH_BOX, 2);
            context.startActivity(selectionIntent);
        } else if (intent.getAction().startsWith(BOX3)) {
            selectionIntent.putExtra(EXTRA_WIDGET_ID, Integer.parseInt(action.substring(4)));
            selectionIntent.putExtra(EXTRA_WHICH_BOX, 3);
            context.startActivity(selectionIntent);
        }
    }

    /**
     * Starts the full refresh cycle for every listed widget; the extra argument is not used by
     * update.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetManager, appWidgetIds, null);
    }

    /**
     * Shows a progress bar in place of the count, a zero amount and the loading title for boxes 1
     * to 3, then pushes the views. Any other box number changes nothing but still pushes whatever
     * has been set on the shared views so far.
     */
    private void setupDisplay(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int whichBox, int appWidgetId)
    {
        switch (whichBox) {
            case 1:
                views.setViewVisibility(R.id.tvBox1Value, View.GONE);
                views.setViewVisibility(R.id.pbBox1, View.VISIBLE);
                views.setTextViewText(R.id.tvBox1Amount, "0.00");
                views.setTextViewText(R.id.tvBox1Title, context.getResources().getString(R.string.str_Loading));
                break;
            case 2:
                views.setViewVisibility(R.id.tvBox2Value, View.GONE);
                views.setViewVisibility(R.id.pbBox2, View.VISIBLE);
                views.setTextViewText(R.id.tvBox2Amount, "0.00");
                views.setTextViewText(R.id.tvBox2Title, context.getResources().getString(R.string.str_Loading));
                break;
            case 3:
                views.setViewVisibility(R.id.tvBox3Value, View.GONE);
                views.setViewVisibility(R.id.pbBox3, View.VISIBLE);
                views.setTextViewText(R.id.tvBox3Amount, "0.00");
                views.setTextViewText(R.id.tvBox3Title, context.getResources().getString(R.string.str_Loading));
                break;
            default:
                break;
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Fills one box with its result, swaps the progress bar back to the count, attaches the click
     * broadcast and pushes the views for this widget only. Box numbers with no case here just push
     * the views unchanged.
     */
    private void refreshDisplay(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int whichBox, int[] appWidgetIds, int appWidgetId, String displayName, int itemCount, Double amount) {
        // Used only for doubleToCurrency, which formats the total shown in the amount field.
        SmartBillsReminderApplication myApplication = (SmartBillsReminderApplication) context.getApplicationContext();

        switch (whichBox) {
            case 1:
                views.setTextViewText(R.id.tvBox1Title, displayName);
                views.setTextViewText(R.id.tvBox1Value, String.valueOf(itemCount));
                views.setTextViewText(R.id.tvBox1Amount, myApplication.doubleToCurrency(amount));
                views.setViewVisibility(R.id.tvBox1Value, View.VISIBLE);
                views.setViewVisibility(R.id.pbBox1, View.GONE);

                Intent intent1 = new Intent(context, CSingleRowReceivableWidgetProvider.class);
                intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                intent1.putExtra(EXTRA_WHICH_BOX,whichBox);
                intent1.putExtra(EXTRA_WIDGET_ID,appWidgetId);
                // This action replaces the update action set above, and onReceive takes both box
                // and widget id from it rather than from the extras. It also makes each box and
                // widget's intent distinct, because PendingIntent matching ignores extras and
                // every request code here is 0.
                intent1.setAction(BOX1 + String.valueOf(appWidgetId));
                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, 0);
                // The same broadcast goes on the box layout and on its count text, so a tap on
                // either opens the selection screen.
                views.setOnClickPendingIntent(R.id.llBox1, pendingIntent1);
                views.setOnClickPendingIntent(R.id.tvBox1Value, pendingIntent1);
                break;
            case 2:
                views.setTextViewText(R.id.tvBox2Title, displayName);
                views.setTextViewText(R.id.tvBox2Value, String.valueOf(itemCount));
                views.setTextViewText(R.id.tvBox2Amount, myApplication.doubleToCurrency(amount));
                views.setViewVisibility(R.id.tvBox2Value, View.VISIBLE);
                views.setViewVisibility(R.id.pbBox2, View.GONE);

                Intent intent2 = new Intent(context, CSingleRowReceivableWidgetProvider.class);
                intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                intent2.putExtra(EXTRA_WHICH_BOX,whichBox);
                intent2.putExtra(EXTRA_WIDGET_ID,appWidgetId);
                intent2.setAction(BOX2 + String.valueOf(appWidgetId));
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, 0);
                views.setOnClickPendingIntent(R.id.llBox2, pendingIntent2);
                views.setOnClickPendingIntent(R.id.tvBox2Value, pendingIntent2);
                break;
            case 3:
                views.setTextViewText(R.id.tvBox3Title, displayName);
                views.setTextViewText(R.id.tvBox3Value, String.valueOf(itemCount));
                views.setTextViewText(R.id.tvBox3Amount, myApplication.doubleToCurrency(amount));
                views.setViewVisibility(R.id.tvBox3Value, View.VISIBLE);
                views.setViewVisibility(R.id.pbBox3, View.GONE);

                Intent intent3 = new Intent(context, CSingleRowReceivableWidgetProvider.class);
                intent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                intent3.putExtra(EXTRA_WHICH_BOX,whichBox);
                intent3.putExtra(EXTRA_WIDGET_ID,appWidgetId);
                intent3.setAction(BOX3 + String.valueOf(appWidgetId));
                PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0, intent3, 0);
                views.setOnClickPendingIntent(R.id.llBox3, pendingIntent3);
                views.setOnClickPendingIntent(R.id.tvBox3Value, pendingIntent3);
                break;
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Runs the whole cycle: show loading for all widgets, fetch reminders once, then compute and
     * refresh each box of each widget. Boxes 1 to 5 are processed, while setupDisplay and
     * refreshDisplay only change views for 1 to 3.
     */
    private void update(final Context context, final AppWidgetManager appWidgetManager,
                        final int[] appWidgetIds, Object object) {
        // The loading state is set on a single RemoteViews for every widget id. Each widget then
        // fills its own copy, and each updateAppWidget call pushes everything set on that copy so
        // far, so later boxes carry the earlier boxes' changes of the same widget only.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_single_row_receivable);

        for (int appWidgetId : appWidgetIds) {
            for (int whichBox = 1; whichBox <= 5; whichBox++)
            {
                setupDisplay(context, views, appWidgetManager, whichBox, appWidgetId);
            }
        }

        // The reminder list is fetched once and shared by every widget and box count.
        getReminders(context, new OnGetReminder() {
            @Override
            public void OnGetReminderDone(ArrayList<Reminder> reminders) {
                for (int appWidgetId : appWidgetIds) {
                    // Each widget gets its own copy, so one widget's box results never leak into
                    // another widget's push.
                    final RemoteViews widgetViews = views.clone();
                    for (int whichBox = 1; whichBox <= 5; whichBox++)
                    {
                        createBoxDisplay(context, whichBox,appWidgetId, reminders, new OnCreateBoxDisplay() {
                            @Override
                            public void OnDone(int whichBox, String displayName, int itemCount, Double amount) {
                                refreshDisplay(context, widgetViews, appWidgetManager, whichBox, appWidgetIds, appWidgetId, displayName, itemCount, amount);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Callback from getReminders, called only when loading succeeded.
     */
    private interface OnGetReminder {
        void OnGetReminderDone(ArrayList<Reminder> reminders);
    }

    /**
     * Loads receivable reminders in a background task and hands the list to the callback. On
     * failure it shows the error as a toast instead, so the callback is skipped and the boxes stay
     * in the loading state.
     */
    private void getReminders(final Context context, final OnGetReminder onGetReminder) {
        final SmartBillsReminderApplication myApplication = (SmartBillsReminderApplication) context.getApplicationContext();
        final String accountType = context.getString(R.string.AccountType_Receivable);

        YELAsyncTasks.executeSimpleAsyncTask(context,"","",false,new YELAsyncTasks.OnSimpleAysncTask()
        {
            // Set in onPreExecute, so the callback receives an empty list rather than null if the
            // query returns nothing new.
            ArrayList<Reminder> reminders;

            @Override
            public void onPreExecute() {
                reminders = new ArrayList<>();
            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    // Builds the end bound as the last day of next month, keeping the current time
                    // of day. For example, 31 January plus one month gives 28 or 29 February, and
                    // 15 March gives 15 April and then 30 April.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.MONTH,1);
                    int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DATE,dayOfMonth);
                    reminders = myApplication.getReminderDataAccess(context).getRemindersBetweenDates(accountType,null,calendar.getTime());
                } catch (Exception ex) {
                    // Uses the exception's own string when it has no message, so the non-null
                    // result always signals failure to onPostExecute.
                    return Objects.toString(ex.getMessage(), ex.toString());
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                if (result == null) {
                    onGetReminder.OnGetReminderDone(reminders);
                } else {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Callback from createBoxDisplay with the box's title, matching count and summed open balance.
     */
    private interface OnCreateBoxDisplay {
        void OnDone(int whichBox, String displayName, int itemCount,Double amount);
    }

    /**
     * Counts the reminders with an open balance that fall into the filter chosen for this box on
     * this widget, then reports the result through the callback.
     */
    private void createBoxDisplay(final Context context, final int whichBox ,final int appWidgetId, final ArrayList<Reminder> reminders, final OnCreateBoxDisplay onCreateBoxDisplay) {
        final SmartBillsReminderApplication myApplication = (SmartBillsReminderApplication) context.getApplicationContext();
        final String accountType = context.getString(R.string.AccountType_Receivable);

        YELAsyncTasks.executeSimpleAsyncTask(context,"","",false,new YELAsyncTasks.OnSimpleAysncTask()
        {
            int defaultDisplay;
            int totalCount;
            double totalAmount;

            // Resets the totals and reads the filter index for this box. The config key joins the
            // account type, box number and widget id, so each widget keeps its own choice. Until
            // one is stored, box N defaults to filter N-1, so box 1 shows filter 0 and box 4 shows
            // filter 3, and any other box number defaults to 0.
            @Override
            public void onPreExecute() {
                totalCount = 0;
                totalAmount = 0;

                switch (whichBox)
                {
                    case 1:
                        defaultDisplay = myApplication.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,0);
                        break;
                    case 2:
                        defaultDisplay = myApplication.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,1);
                        break;
                    case 3:
                        defaultDisplay = myApplication.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,2);
                        break;
                    case 4:
                        defaultDisplay = myApplication.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,3);
                        break;
                    case 5:
                        defaultDisplay = myApplication.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,4);
                        break;
                    case 6:
                        defaultDisplay = myApplication.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,5);
                        break;
                    default:
                        defaultDisplay = myApplication.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,0);
                        break;
                }
            }

            @Override
            public String onDoInBackground(String... params) {
                Date dateToday = CTools.dateNoTime(new Date());
                for (int i = 0; i < reminders.size(); i++) {
                    Reminder reminder = reminders.get(i);
                    // Only a positive remaining amount counts; for example, amount 100 with 40
                    // paid adds 60 to the total and 1 to the count, while a fully paid reminder
                    // adds nothing.
                    double balance = reminder.amount - reminder.totalPaid;
                    // Time is stripped from both dates so the before and equals checks compare
                    // calendar days.
                    Date dueDate = CTools.dateNoTime(reminder.dueDateTime);

                    // Filter indexes 0 to 6 select the due-date test; any other value counts
                    // nothing.
                    switch (defaultDisplay)
                    {
                        case 0:     // Overdue
                            if (balance > 0 && dueDate.before(dateToday)) {
                                totalCount++;
                                totalAmount += balance;
                            }

                            break;
                        case 1:     // Today
                            if (balance > 0 && dueDate.equals(dateToday)) {
                                totalCount++;
                                totalAmount += balance;
                            }
                            break;
                        case 2:     // Tomorrow
                            // Counted only when CTools reports a day difference of exactly 1 from
                            // today to the due date.
                            long tmpDiffDays = CTools.diffBetweenDays(dateToday,dueDate);

                            if (balance > 0 && tmpDiffDays == 1) {
                                totalCount++;
                                totalAmount += balance;
                            }

                            break;
                        case 3:     // This Week
                            // The week and month cases use CTools differences of 0 for the current
                            // period and 1 for the next; the same local is reused by the following
                            // case.
                            long tmpDiffWeeks = CTools.diffBetweenWeeks(dateToday,dueDate);

                            if (balance > 0 && tmpDiffWeeks == 0) {
                                totalCount++;
                                totalAmount += balance;
                            }
                            break;
                        case 4:     // Next Week
                            tmpDiffWeeks = CTools.diffBetweenWeeks(dateToday,dueDate);

                            if (balance > 0 && tmpDiffWeeks == 1) {
                                totalCount++;
                                totalAmount += balance;
                            }
                            break;
                        case 5:     // This Month
                            int tmpDiffMonths = (int)CTools.diffBetweenMonths(dateToday,dueDate);

                            if (balance > 0 && tmpDiffMonths == 0) {
                                totalCount++;
                                totalAmount += balance;
                            }
                            break;
                        case 6:     // Next Month
                            tmpDiffMonths = (int)CTools.diffBetweenMonths(dateToday,dueDate);

                            if (balance > 0 && tmpDiffMonths == 1) {
                                totalCount++;
                                totalAmount += balance;
                            }
                            break;
                    }

                }
                return null;
            }

            // The filter index also selects the box title from the summary string array, so stored
            // indexes must stay within that array's bounds.
            @Override
            public void onPostExecute(String result) {
                String tmpDescription = context.getResources().getStringArray(R.array.arrayDashboardSummaryList)[defaultDisplay];

                onCreateBoxDisplay.OnDone(whichBox,tmpDescription,totalCount,totalAmount);
            }
        });
    }
}
