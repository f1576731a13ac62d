/*
 * Adds nothing to NotificationFactory beyond a constructor that hands the Context to the parent.
 */
package com.zalratra.SmartBillsReminder.datamanager;

import android.content.Context;

import com.zalratra.SmartBillsReminder.factory.NotificationFactory;

public class NotificationDataManager extends NotificationFactory {


    public NotificationDataManager(Context context) {
        super(context);
    }

}
