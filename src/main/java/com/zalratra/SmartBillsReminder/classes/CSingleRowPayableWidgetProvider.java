/*
 * Drives a home-screen widget that summarises payables in boxes, each showing a count and an
 * unpaid total for a chosen period. update first pushes loading placeholders, then getReminders
 * loads payables due up to the end of next month in one background task. createBoxDisplay runs one
 * more task per box and widget to filter and sum that list, and refreshDisplay writes the result
 * and wires click intents. A box click comes back to onReceive as an action of "Box" plus box
 * number plus widget id, which opens WidgetBoxSelectionPayableActivity for that box. The period
 * shown in each box is an index read from config per account type, box and widget.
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
import com.zalratra.SmartBillsReminder.activity.WidgetBoxSelectionPayableActivity;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class CSingleRowPayableWidgetProvider extends AppWidgetProvider {

    /**
     * These are prefixes of the click broadcast action. Each is four characters long, which
     * onReceive relies on when it cuts the widget id off with substring(4).
     */
    public final static String BOX1 = "Box1";
    public final static String BOX2 = "Box2";
    public final static String BOX3 = "Box3";
    public final static String BOX4 = "Box4";
    public final static String BOX5 = "Box5";
    public final static String BOX6 = "Box6";
    public final static String EXTRA_WIDGET_ID = "widgetId";
    public final static String EXTRA_WHICH_BOX = "whichBox";

    /**
     * Called once per box with the period title, the number of matching reminders and the sum of
     * their unpaid amounts.
     */
    private interface OnCreateBoxDisplay{
        void OnDone(int whichBox,String boxTitle,int totalCount,Double totalAmount);
    }

    private interface OnGetReminder{
        void OnGetReminderDone(ArrayList<Reminder> remindersBetweenDates);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Passes every id in appWidgetIds; the extra argument is not read by update.
        update(context,appWidgetManager,appWidgetIds,null);
    }

    //This is about the initial display setup
    private void setupDisplay(Context context,RemoteViews views,AppWidgetManager appWidgetManager, int whichBox, int appWidgetId) {
        // Only boxes 1 to 3 have views here. For any other box the switch changes nothing, and the
        // same views are pushed again.
        switch (whichBox){
            case 1:
                //Box 1
                views.setViewVisibility(R.id.tvBox1Value,View.GONE);
                views.setViewVisibility(R.id.pbBox1,View.VISIBLE);
                views.setTextViewText(R.id.tvBox1Amount, "0.00");
                views.setTextViewText(R.id.tvBox1Title, context.getResources().getString(R.string.str_Loading));
                break;
            case 2:
                //Box 2
                views.setViewVisibility(R.id.tvBox2Value,View.GONE);
                views.setViewVisibility(R.id.pbBox2,View.VISIBLE);
                views.setTextViewText(R.id.tvBox2Amount, "0.00");
                views.setTextViewText(R.id.tvBox2Title, context.getResources().getString(R.string.str_Loading));
                break;
            case 3:
                //Box 3
                views.setViewVisibility(R.id.tvBox3Value,View.GONE);
                views.setViewVisibility(R.id.pbBox3,View.VISIBLE);
                views.setTextViewText(R.id.tvBox3Amount, "0.00");
                views.setTextViewText(R.id.tvBox3Title, context.getResources().getString(R.string.str_Loading));
                break;

        }
        // Pushes after each box, so the widget shows the placeholders at once.
        appWidgetManager.updateAppWidget(appWidgetId,views);
    }

    //This is about the actual display results display
    private void refreshDisplay(Context context, RemoteViews views, AppWidgetManager appWidgetManager,int whichBox, int[] all_appWidgetIds,int appWidgetId,String boxTitle,int totalCount, Double totalAmount){

        SmartBillsReminderApplication app = (SmartBillsReminderApplication)context.getApplicationContext();
        Intent broadcastIntent;
        PendingIntent broadcastPendingIntent;

        switch (whichBox){
            case 1:
                //Box 1
                views.setTextViewText(R.id.tvBox1Title, boxTitle);
                views.setTextViewText(R.id.tvBox1Value, String.valueOf(totalCount));
                views.setTextViewText(R.id.tvBox1Amount, app.doubleToCurrency(totalAmount));
                views.setViewVisibility(R.id.tvBox1Value,View.VISIBLE);
                views.setViewVisibility(R.id.pbBox1,View.GONE);

                // The intent targets this provider, so the click returns to onReceive.
                broadcastIntent = new Intent(context, CSingleRowPayableWidgetProvider.class);
                broadcastIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, all_appWidgetIds);
                broadcastIntent.putExtra(EXTRA_WHICH_BOX, whichBox);
                broadcastIntent.putExtra(EXTRA_WIDGET_ID, appWidgetId);
                // This second setAction replaces ACTION_APPWIDGET_UPDATE, so the broadcast carries
                // "Box1" plus the widget id, e.g. "Box157" for widget 57. The extras travel with
                // it, but onReceive reads only the action.
                broadcastIntent.setAction(BOX1 + String.valueOf(appWidgetId));
                // Request code 0 is shared by every box and widget. The differing action keeps
                // each PendingIntent separate, so widgets do not overwrite each other's click
                // targets.
                broadcastPendingIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, 0);
                // Both the box container and its count text trigger the same broadcast.
                views.setOnClickPendingIntent(R.id.llBox1, broadcastPendingIntent);
                views.setOnClickPendingIntent(R.id.tvBox1Value, broadcastPendingIntent);
                break;
            case 2:
                //Box 2
                views.setTextViewText(R.id.tvBox2Title, boxTitle);
                views.setTextViewText(R.id.tvBox2Value, String.valueOf(totalCount));
                views.setTextViewText(R.id.tvBox2Amount, app.doubleToCurrency(totalAmount));
                views.setViewVisibility(R.id.tvBox2Value,View.VISIBLE);
                views.setViewVisibility(R.id.pbBox2,View.GONE);

                broadcastIntent = new Intent(context, CSingleRowPayableWidgetProvider.class);
                broadcastIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, all_appWidgetIds);
                broadcastIntent.putExtra(EXTRA_WHICH_BOX, whichBox);
                broadcastIntent.putExtra(EXTRA_WIDGET_ID, appWidgetId);
                broadcastIntent.setAction(BOX2 + String.valueOf(appWidgetId));
                broadcastPendingIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, 0);
                views.setOnClickPendingIntent(R.id.llBox2, broadcastPendingIntent);
                views.setOnClickPendingIntent(R.id.tvBox2Value, broadcastPendingIntent);
                break;
            case 3:
                //Box 3
                views.setTextViewText(R.id.tvBox3Title, boxTitle);
                views.setTextViewText(R.id.tvBox3Value, String.valueOf(totalCount));
                views.setTextViewText(R.id.tvBox3Amount, app.doubleToCurrency(totalAmount));
                views.setViewVisibility(R.id.tvBox3Value,View.VISIBLE);
                views.setViewVisibility(R.id.pbBox3,View.GONE);

                broadcastIntent = new Intent(context, CSingleRowPayableWidgetProvider.class);
                broadcastIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, all_appWidgetIds);
                broadcastIntent.putExtra(EXTRA_WHICH_BOX, whichBox);
                broadcastIntent.putExtra(EXTRA_WIDGET_ID, appWidgetId);
                broadcastIntent.setAction(BOX3 + String.valueOf(appWidgetId));
                broadcastPendingIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, 0);
                views.setOnClickPendingIntent(R.id.llBox3, broadcastPendingIntent);
                views.setOnClickPendingIntent(R.id.tvBox3Value, broadcastPendingIntent);
                break;
        }

        // Called once per finished box, so each box appears as soon as its own task completes, in
        // whatever order the tasks finish.
        appWidgetManager.updateAppWidget(appWidgetId,views);

    }

    /**
     * Loading placeholders are pushed first on one RemoteViews, reminders are then fetched once,
     * and each box's totals are computed by its own task. Each widget fills its own copy of the
     * placeholders, so no widget is pushed another's boxes.
     */
    private void update(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds, Object extra){

        // This single RemoteViews collects the placeholders for every widget and box before any
        // reminder data arrives.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_single_row_payable);

        //Do one time initialisation here
        for (int appWidgetId : appWidgetIds) {
            // Each of boxes 1 to 5 triggers an updateAppWidget call, though only boxes 1 to 3
            // change views.
            for (int whichBox = 1; whichBox <= 5; whichBox++) {
                setupDisplay(context, views, appWidgetManager, whichBox, appWidgetId);
            }
        }

        // Reminders are fetched once, and the same list is shared by every box task of every
        // widget. If the fetch fails, no callback runs and the placeholders stay.
        getReminders(context,new OnGetReminder() {
            @Override
            public void OnGetReminderDone(final ArrayList<Reminder> remindersBetweenDates) {
                //Display for multi widget
                for (int appWidgetId : appWidgetIds) {
                    final RemoteViews widgetViews = views.clone();
                    for (int whichBox = 1; whichBox <= 5; whichBox++) {
                        // Copies into final locals so the anonymous callback captures this
                        // iteration's values.
                        final int finalWhichBox = whichBox;
                        final int finalAppWidgetId = appWidgetId;
                        final int[] finalAppWidgetIds = appWidgetIds;

                        createBoxDisplay(context, finalWhichBox, finalAppWidgetId,remindersBetweenDates,new OnCreateBoxDisplay() {
                            @Override
                            public void OnDone(int whichBox, String boxTitle, int totalCount, Double totalAmount) {
                                refreshDisplay(context, widgetViews, appWidgetManager, whichBox, finalAppWidgetIds,finalAppWidgetId,boxTitle,totalCount,totalAmount);
                            }
                        });
                    }
                }
            }
        });


    }

    /**
     * Loads payables from no start date (null) to the end of next month and hands the list to the
     * callback on the post-execute side. A failure shows its message in a toast instead.
     */
    private void getReminders(final Context context,final OnGetReminder onGetReminder){

        final SmartBillsReminderApplication app = ((SmartBillsReminderApplication)context.getApplicationContext());
        final String accountType = context.getString(R.string.AccountType_Payables);
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "",false, new YELAsyncTasks.OnSimpleAysncTask() {
            ArrayList<Reminder> remindersBetweenDates;

            @Override
            public void onPreExecute() {
                remindersBetweenDates = new ArrayList<>();
            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    //up to the end of next month
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.MONTH,1);
                    calendar.set(Calendar.DATE,calendar.getActualMaximum(Calendar.DATE)); //go to end of month
                    Date endDate = calendar.getTime();
                    remindersBetweenDates = app.getReminderDataAccess(context).getRemindersBetweenDates(accountType,null, endDate);
                }
                catch (Exception ex)
                {
                    // ex.toString() covers a null message, so a failure never reaches
                    // onPostExecute as a null, success-like result.
                    return Objects.toString(ex.getMessage(), ex.toString());
                }
                return null;
            }

            @Override
            public void onPostExecute(String errorDescription) {
                if(errorDescription == null){
                    onGetReminder.OnGetReminderDone(remindersBetweenDates);
                }else{
                    Toast.makeText(context,errorDescription,Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void createBoxDisplay(final Context context, final int whichBox, final int appWidgetId, final ArrayList<Reminder> remindersBetweenDates , final OnCreateBoxDisplay onCreateBoxDisplay){

        final SmartBillsReminderApplication app = ((SmartBillsReminderApplication)context.getApplicationContext());
        final String accountType = context.getString(R.string.AccountType_Payables);

        YELAsyncTasks.executeSimpleAsyncTask(context, "", "",false, new YELAsyncTasks.OnSimpleAysncTask() {
            // These fields are set in onPreExecute, added to in onDoInBackground and read in
            // onPostExecute, one set per box task.
            int defaultDisplay;
            int totalCount;
            double totalAmount;

            @Override
            public void onPreExecute() {
                totalCount = 0;
                totalAmount = 0;

                switch (whichBox){
                    case 1:
                        //Default to OverDue
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,0);
                        break;
                    case 2:
                        //Default to Due Today
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,1);
                        break;
                    case 3:
                        //Default to Due Tomorrow
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,2);
                        break;
                    case 4:
                        //Default to Due This Week
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,3);
                        break;
                    case 5:
                        //Default to Due Next Week
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,4);
                        break;
                    case 6:
                        //Default to Due This Month
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,5);
                        break;
                    // Any other box number defaults to period 0, overdue.
                    default:
                        defaultDisplay = app.getConfig(context).GetInteger("defaultDashboardBox" + accountType + whichBox + appWidgetId,0);
                        break;
                }

            }

            @Override
            public String onDoInBackground(String... params) {
                //Calculate data
                Date today = CTools.dateNoTime(new Date());
                for(int i = 0 ; i < remindersBetweenDates.size(); i++){
                    Reminder reminder = remindersBetweenDates.get(i);

                    // Only reminders with an unpaid balance above zero are counted in any period.
                    // The total adds these balances, not the full amounts.
                    double remainingAmount = reminder.amount - reminder.totalPaid;
                    Date dueDate = CTools.dateNoTime(reminder.dueDateTime);

                    // Index 6, next month, is no box's default and is reached only through a
                    // stored config value. An index outside 0 to 6 matches nothing and leaves the
                    // totals at zero.
                    switch (defaultDisplay){
                        case 0:
                            //Overdue
                            if(remainingAmount > 0 && dueDate.before(today)){
                                totalCount++;
                                totalAmount += remainingAmount;
                            }
                            break;
                        case 1:
                            //Due Today
                            if(remainingAmount > 0 && dueDate.equals(today)){
                                totalCount++;
                                totalAmount += remainingAmount;
                            }
                            break;
                        case 2:
                            //Due Tomorrow
                            long daysBetween = CTools.diffBetweenDays(today,dueDate);
                            if(remainingAmount > 0 && daysBetween == 1){
                                totalCount++;
                                totalAmount += remainingAmount;
                            }
                            break;
                        case 3:
                            //Due This Week
                            long weeksBetween = CTools.diffBetweenWeeks(today,dueDate);
                            if(remainingAmount > 0 && weeksBetween==0){
                                totalCount++;
                                totalAmount += remainingAmount;
                            }
                            break;
                        case 4:
                            //Due Next Week
                            weeksBetween = CTools.diffBetweenWeeks(today,dueDate);
                            if(remainingAmount > 0 && weeksBetween == 1){
                                totalCount++;
                                totalAmount += remainingAmount;
                            }
                            break;
                        case 5:
                            //Due This Month
                            int monthsBetween = (int) CTools.diffBetweenMonths(today,dueDate);
                            if(remainingAmount > 0 && monthsBetween == 0){
                                totalCount++;
                                totalAmount += remainingAmount;
                            }
                            break;
                        case 6:
                            //Due Next Month
                            monthsBetween = (int) CTools.diffBetweenMonths(today,dueDate);
                            if(remainingAmount > 0 && monthsBetween == 1){
                                totalCount++;
                                totalAmount += remainingAmount;
                            }
                            break;

                    }
                }
                return null;
            }
            @Override
            public void onPostExecute(String errorDescription) {
                //Update UI
                String[] rs = context.getResources().getStringArray(R.array.arrayDashboardSummaryList);
                // The stored index also selects the title from arrayDashboardSummaryList, so it
                // must lie within that array's length.
                String boxTitle = rs[defaultDisplay];
                onCreateBoxDisplay.OnDone(whichBox,boxTitle,totalCount,totalAmount);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive still dispatches standard widget broadcasts, such as updates, to
        // onUpdate. The box checks below only match actions starting with "Box".
        super.onReceive(context, intent);

        String newAppWidgetId;
        Intent broadcastIntent;
        String action = intent.getAction();
        // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from a receiver's context,
        // not from an activity.
        broadcastIntent = new Intent(context, WidgetBoxSelectionPayableActivity.class);
        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Example: action "Box257" fails BOX1 and matches BOX2. substring(4) drops "Box2" and
        // leaves "57", which is parsed as the widget id and sent to the activity with box 2.
        if (intent.getAction().startsWith(BOX1)) {
            newAppWidgetId = action.substring(4);
            broadcastIntent.putExtra(EXTRA_WIDGET_ID,Integer.parseInt(newAppWidgetId));
            broadcastIntent.putExtra(EXTRA_WHICH_BOX,1);
            context.startActivity(broadcastIntent);
        } else if (intent.getAction().startsWith(BOX2)) {
            newAppWidgetId = action.substring(4);
            broadcastIntent.putExtra(EXTRA_WIDGET_ID,Integer.parseInt(newAppWidgetId));
            broadcastIntent.putExtra(EXTRA_WHICH_BOX,2);
            context.startActivity(broadcastIntent);
        } else if (intent.getAction().startsWith(BOX3)) {
            newAppWidgetId = action.substring(4);
            broadcastIntent.putExtra(EXTRA_WIDGET_ID,Integer.parseInt(newAppWidgetId));
            broadcastIntent.putExtra(EXTRA_WHICH_BOX,3);
            context.startActivity(broadcastIntent);
        }
    }
}
