/*
 * Handles a scheduled reminder broadcast. It looks up the reminder by the notification id carried
 * in the intent extra "ID" and posts a notification with Dismiss, Later and Paid actions aimed at
 * CNotificationActionService. When the reminder has notifyReminder above zero, it also moves
 * reminderDate to the same clock time on the next day. The notification text and icon come from
 * getReminderDescription, which classes the due date against today. The reschedule runs as two
 * chained background tasks, getReminder then updateReminder, while a one-minute partial wake lock
 * is held.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELCurrency;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class CNotificationReceiver extends BroadcastReceiver {

    /**
     * Each action name is both the button label and the prefix of the service intent's action,
     * which is suffixed with the reminder id, e.g. "Paid" plus the id.
     */
    public final static String ACTION_PAID = "Paid";
    public final static String ACTION_LATER = "Later";
    public final static String ACTION_DISMISS = "Dismiss";

    /**
     * Callback for getReminder: OnDone gets the freshly loaded reminder on the post-execute side,
     * and OnError is called when loading threw.
     */
    private interface OnGetReminder{
        void OnDone(Reminder a_Reminder);
        void OnError();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        SmartBillsReminderApplication app = ((SmartBillsReminderApplication) context.getApplicationContext());

        int notificationId = intent.getIntExtra("ID",0);
        Reminder reminder = app.getReminderDataAccess(context).getReminderByNotificationID(String.valueOf(notificationId));
        // Nothing is posted or rescheduled when no reminder matches, or the record lacks an id or
        // due date. A missing "ID" extra defaults to 0 and is looked up as "0".
        if(reminder == null || reminder.id == null || reminder.dueDateTime == null) return;
        CNotificationAlert.SoundItem soundItem = CNotificationAlert.getNotificationSearchByTitle(context,reminder.notificationTitle);

        // All three intents below use request code 0, so their actions (name plus reminder id) are
        // what keep the PendingIntents distinct. With equal actions, FLAG_UPDATE_CURRENT would
        // collapse them into one PendingIntent.
        Intent intentAlert = new Intent(context,CNotificationActionService.class)
                .setAction(ACTION_DISMISS+reminder.id);

        Intent intentLater = new Intent(context,CNotificationActionService.class)
                .setAction(ACTION_LATER+reminder.id);

        Intent intentPaid = new Intent(context,CNotificationActionService.class)
                .setAction(ACTION_PAID+reminder.id);

        PendingIntent pendingIntentAlert = PendingIntent.getService(context, 0, intentAlert, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentLater = PendingIntent.getService(context,0,intentLater,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentPaid = PendingIntent.getService(context, 0, intentPaid, PendingIntent.FLAG_UPDATE_CURRENT);

        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();

        actions.add(new NotificationCompat.Action(R.drawable.ic_notifications_off_white_24dp,ACTION_DISMISS,pendingIntentAlert));
        actions.add(new NotificationCompat.Action(R.drawable.ic_notifications_paused_white_24dp,ACTION_LATER,pendingIntentLater));
        actions.add(new NotificationCompat.Action(R.drawable.ic_attach_money_white_24dp,ACTION_PAID,pendingIntentPaid));

        //Show Notification Alert
        Bitmap iconLarge = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo48x);
        ReminderDisplay display = getReminderDescription(context,reminder);
        // pendingIntentPaid is passed here and is also the Paid entry in actions.
        CNotificationAlert.NotificationItem itemResult = new CNotificationAlert.NotificationItem(reminder.notificationID, display.icon,display.title,display.description,soundItem.UriFile,pendingIntentPaid,actions);
        itemResult.iconLarge = iconLarge;
        CNotificationAlert.createNotification(context,itemResult);

        //Keep the CPU awake for a minute, while the reminder is moved on below
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The timed acquire releases itself after 60 seconds, so there is no matching release
        // call.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire(60 * 1000L);

        //Reschedule the reminder for the same time on the next day
        if(reminder.notifyReminder > 0) {
            // Reloads the reminder by id in the background rather than reusing the one above; only
            // the reloaded copy is changed and saved.
            getReminder(context, reminder.id, new OnGetReminder() {
                @Override
                public void OnDone(Reminder a_Reminder) {
                    if(a_Reminder.timeOfReminder == null)
                        return;
                    // Worked example: timeOfReminder 09:30 and the receiver firing at 22:00 on the
                    // 5th gives reminderDate 09:30:00.000 on the 6th. Only the hour and minute of
                    // timeOfReminder are used.
                    Calendar calTime = Calendar.getInstance();
                    calTime.setTime(a_Reminder.timeOfReminder);

                    Calendar calDue = Calendar.getInstance();
                    calDue.setTime(new Date());
                    calDue.set(Calendar.HOUR_OF_DAY,calTime.get(Calendar.HOUR_OF_DAY)); //run at this time
                    calDue.set(Calendar.MINUTE,calTime.get(Calendar.MINUTE)); //run at this time
                    calDue.set(Calendar.SECOND,0);
                    calDue.set(Calendar.MILLISECOND,0);
                    calDue.add(Calendar.DATE,1); //run next day
                    a_Reminder.reminderDate = calDue.getTime();

                    updateReminder(context,a_Reminder);
                }

                // A failed load leaves the stored reminder unchanged, and no reschedule happens
                // for this broadcast.
                @Override
                public void OnError() {

                }
            });
        }
    }

    /**
     * Holds the title, text and small-icon resource computed for one notification.
     */
    private class ReminderDisplay{
        String title;
        String description;
        int icon;

        public ReminderDisplay(String a_Title,String a_Description,int a_Icon){
            this.title = a_Title;
            this.description = a_Description;
            this.icon = a_Icon;
        }
    }

    private ReminderDisplay getReminderDescription(final Context context, Reminder reminder) {

        // Both dates are stripped of time, so diff counts calendar days rather than 24-hour spans.
        Date now = CTools.removeTime(new Date());

        // dueDateTime takes precedence over reminderDate, with the current date as the last
        // fallback.
        Date dueDate = reminder.dueDateTime != null ? reminder.dueDateTime : reminder.reminderDate;

        if(dueDate == null)
            dueDate = new Date();
        dueDate = CTools.removeTime(dueDate);

        // A negative diff is read as overdue. For example, -3 gives "<amount> 3 days overdue!", -1
        // "due yesterday", 0 "due today", 1 "due tomorrow" and 5 "due in 5 days"; the amount shown
        // is amount minus totalPaid.
        int diff = (int) CTools.diffBetweenDays(now,dueDate);

        if(diff < -1) {
            // Overdue icons are used for a diff of 0 or less and plain reminder icons from 1 up.
            // The receivable variant is picked whenever type is not the Payables string.
            int icon = reminder.type.equals(context.getResources().getString(R.string.AccountType_Payables)) ? R.drawable.overdue32px : R.drawable.overduereceivable32px;
            return new ReminderDisplay(reminder.payTo, "" + YELCurrency.toString(reminder.amount - reminder.totalPaid) + " " + Math.abs(diff) + " days overdue!", icon);
        }else if(diff == -1){
            int icon = reminder.type.equals(context.getResources().getString(R.string.AccountType_Payables)) ? R.drawable.overdue32px : R.drawable.overduereceivable32px;
            return new ReminderDisplay(reminder.payTo, YELCurrency.toString(reminder.amount - reminder.totalPaid) + " due yesterday", icon);
        }else if(diff == 0) {
            int icon = reminder.type.equals(context.getResources().getString(R.string.AccountType_Payables)) ? R.drawable.overdue32px : R.drawable.overduereceivable32px;
            return new ReminderDisplay(reminder.payTo, YELCurrency.toString(reminder.amount - reminder.totalPaid) + " due today", icon);
        }else if(diff == 1){
            int icon = reminder.type.equals(context.getResources().getString(R.string.AccountType_Payables)) ? R.drawable.reminder32px : R.drawable.reminderreceivable32px;
            return new ReminderDisplay(reminder.payTo,  YELCurrency.toString(reminder.amount - reminder.totalPaid)+ " due tomorrow", icon);
        }else {
            int icon = reminder.type.equals(context.getResources().getString(R.string.AccountType_Payables)) ? R.drawable.reminder32px : R.drawable.reminderreceivable32px;
            return new ReminderDisplay(reminder.payTo,  YELCurrency.toString(reminder.amount - reminder.totalPaid)+ " due in " + Math.abs(diff) + " days", icon);
        }
    }

    /**
     * Loads by id in onDoInBackground and reports in onPostExecute: a null result calls OnDone,
     * and anything else calls OnError.
     */
    public void getReminder(final Context context, final String reminderID, final OnGetReminder onGetReminder){
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "",false, new YELAsyncTasks.OnSimpleAysncTask() {
            Reminder reminder;

            @Override
            public void onPreExecute() {
            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    reminder = ((SmartBillsReminderApplication) context.getApplicationContext()).getReminderDataAccess(context).getReminderById(reminderID);
                }
                catch (Exception ex)
                {
                    // Falls back to ex.toString() when the message is null, so any exception
                    // yields a non-null result and takes the OnError path.
                    return Objects.toString(ex.getMessage(), ex.toString());
                }
                return null;
            }

            @Override
            public void onPostExecute(String errorDescription) {
                if(errorDescription == null){
                    onGetReminder.OnDone(reminder);
                }else{
                    onGetReminder.OnError();
                }
            }
        });
    }


    /**
     * Saves the reminder in the background. onPostExecute does nothing, so callers get no
     * completion signal.
     */
    private void updateReminder(final Context context, final Reminder reminder){
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "",false, new YELAsyncTasks.OnSimpleAysncTask() {

            @Override
            public void onPreExecute() {
            }
            @Override
            public String onDoInBackground(String... params) {
                ((SmartBillsReminderApplication) context.getApplicationContext()).getReminderDataAccess(context).update(reminder);
                return null;
            }
            @Override
            public void onPostExecute(String errorDescription) {
            }
        });
    }
}
