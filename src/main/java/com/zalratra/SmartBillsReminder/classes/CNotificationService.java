/*
 * Rebuilds the stored notification list and the scheduled reminder tasks. refreshAllReminders
 * first cancels the scheduled tasks of stored ids whose PendingIntent no longer exists, then
 * empties the notification table. It then records and schedules each of today's active reminders
 * with notifyReminder above zero, and finally refreshes the app badge.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.model.Notification;
import com.zalratra.SmartBillsReminder.model.Reminder;

import java.util.ArrayList;

public class CNotificationService {

    private Context context;
    private SmartBillsReminderApplication app;

    public CNotificationService(Context a_Context){
        this.context = a_Context;
        this.app = (SmartBillsReminderApplication) context.getApplicationContext();
    }

    /**
     * Queries with FLAG_NO_CREATE, which returns an existing matching PendingIntent or null and
     * never creates one; the request code is the notification id. FLAG_IMMUTABLE is added from API
     * 31, where a mutability flag is required.
     */
    private boolean isNotificationExists(int notificationID){
        Intent theIntent = new Intent(context,CNotificationService.class);
        PendingIntent exists;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            exists = PendingIntent.getActivity(context, notificationID,theIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);  // API 31+
        }else {
            exists = PendingIntent.getActivity(context, notificationID, theIntent, PendingIntent.FLAG_NO_CREATE);  // API < 31
        }
        if(exists != null)return true;//the notification was already set, no amendment needed
        else return false;
    }

    public void refreshAllReminders(){

        ArrayList<Notification> oldNotifications = app.getNotificationDataAccess(context).getNotifications();
        for(int i=0 ; i < oldNotifications.size() ; i++){
            if(!isNotificationExists(oldNotifications.get(i).id)){
                //Notification was removed, cancel pending scheduled notification task
                YELScheduledTask.cancelPendingTask(context, CNotificationReceiver.class, oldNotifications.get(i).id);
            }
        }
        this.app.getNotificationDataAccess(this.context).empty();

        ArrayList<Reminder> reminders = this.app.getReminderDataAccess(this.context).getActiveRemindersToday(null);

        // One Notification instance is reused for every insert; only its id changes on each pass.
        Notification notification = new Notification();
        for (int i = 0; i < reminders.size(); i++) {
            Reminder reminder = reminders.get(i);
            if(!(reminder.active == true && reminder.notifyReminder > 0))continue; //the account is dormant or no reminder needed

            // The finally block schedules the task even when insert throws. The exception then
            // still leaves the method, and the remaining reminders are skipped.
            try
            {
                notification.id = reminder.notificationID;
                app.getNotificationDataAccess(context).insert(notification);
            }
            finally {

                YELScheduledTask.setTask(context,CNotificationReceiver.class,reminder.notificationID,reminder.reminderDate);
            }
        }

        app.updateBadgeNumber();
    }
}
