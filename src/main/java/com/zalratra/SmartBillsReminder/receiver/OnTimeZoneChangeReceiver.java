/*
 * Calls refreshAllReminders on a new CNotificationService whenever a broadcast arrives; the intent
 * and its action are ignored.
 */
package com.zalratra.SmartBillsReminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalratra.SmartBillsReminder.classes.CNotificationService;

public class OnTimeZoneChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        new CNotificationService(context).refreshAllReminders();
    }
}
