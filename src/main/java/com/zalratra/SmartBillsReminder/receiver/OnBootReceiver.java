/*
 * Calls refreshAllReminders on a new CNotificationService for any received broadcast, without
 * checking the intent's action.
 */
package com.zalratra.SmartBillsReminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalratra.SmartBillsReminder.classes.CNotificationService;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        new CNotificationService(context).refreshAllReminders();
    }
}
