/*
 * Handles taps on reminder notification actions on the IntentService worker thread, so the
 * database lookup runs off the main thread. The intent's action string carries both the command
 * and the reminder id. onHandleIntent strips a command prefix to get the id and loads the
 * reminder. It then dismisses the reminder in place, or opens BillsPayActivity with a "snooze" or
 * "paid" action. Nothing happens when no reminder matches the id.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalratra.SmartBillsReminder.activity.BillsPayActivity;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.model.Reminder;

public class CNotificationActionService extends IntentService {

    public CNotificationActionService() {
        super(CNotificationActionService.class.getSimpleName());
    }

    public CNotificationActionService(String name) {
        super(name);
    }

    public void showPaidScreen(Reminder reminder)
    {
        final Intent intent = new Intent(this, BillsPayActivity.class);
        intent.putExtra("reminderId", reminder.id);
        intent.putExtra("action","paid");
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also
        // removes any activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void performSnooze(Reminder reminder)
    {
        final Intent intent = new Intent(this, BillsPayActivity.class);
        intent.putExtra("reminderId", reminder.id);
        intent.putExtra("action","snooze");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void performDismiss(Reminder reminder)
    {
        try{
            // The finally block removes the shown notification even when saving the cleared flag
            // throws.
            reminder.notifyReminder = 0;
            SmartBillsReminderApplication app = (SmartBillsReminderApplication) getApplicationContext();
            app.getReminderDataAccess(this).update(reminder);
        }finally {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(reminder.notificationID);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        String actionReminder = intent.getAction();

        String reminderId;
        // The id is whatever follows the prefix. Seven characters, the length of "Dismiss", are
        // removed when the action contains that word, five for "Later", and four otherwise. Any
        // other action therefore falls through to the paid screen.
        if (actionReminder.contains("Dismiss"))
        {
            reminderId = actionReminder.substring(7, actionReminder.length());
        }else
        if  (actionReminder.contains("Later"))
        {
            reminderId = actionReminder.substring(5, actionReminder.length());
        }else
        {
            reminderId = actionReminder.substring(4, actionReminder.length());
        }

        SmartBillsReminderApplication app = (SmartBillsReminderApplication) getApplicationContext();
        Reminder reminder = app.getReminderDataAccess(CNotificationActionService.this).getReminderById(reminderId);

        if (reminder != null)
        {
            // These are the same tests in the same order as above, so each action is matched to
            // the prefix length that was used to extract its id.
            if (actionReminder.contains("Dismiss"))
            {
                performDismiss(reminder);
            }else
            if (actionReminder.contains("Later"))
            {
                performSnooze(reminder);
            }else
            {
                showPaidScreen(reminder);
            }
        }
    }
}
