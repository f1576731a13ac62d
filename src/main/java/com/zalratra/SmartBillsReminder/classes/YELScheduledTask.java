package com.zalratra.SmartBillsReminder.classes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;

/**
 * Schedules broadcasts to a receiver class with AlarmManager. Each task is a broadcast
 * PendingIntent for new Intent(context, receiver) with the int extra "ID" and the id as request
 * code, so a task is identified by its receiver class and id.
 */
public class YELScheduledTask {

    // Broadcast PendingIntent of the task; the flags do not take part in matching, so the same
    // receiver class and id always address the same task.
    private static PendingIntent getPendingIntent(Context context, Class<?> receiver, int id, int flags) {
        Intent intent = new Intent(context, receiver);
        intent.putExtra("ID", id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    /**
     * Exact one-time alarm at date, replacing an earlier task with the same receiver and id.
     */
    public static void setTask(Context context, Class<?> receiver, int id, Date date) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, receiver, id, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
        }
    }

    /**
     * Alarm repeating every day at hour:minute:second, starting with the next time that comes.
     */
    public static void setDailyTask(Context context, Class<?> receiver, int id, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, receiver, id, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Cancels the task set for this receiver class and id; nothing happens when there is none.
     */
    public static void cancelPendingTask(Context context, Class<?> receiver, int id) {
        PendingIntent pendingIntent = getPendingIntent(context, receiver, id, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
