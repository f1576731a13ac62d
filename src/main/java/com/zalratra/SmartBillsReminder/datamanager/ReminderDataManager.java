/*
 * Subclass of ReminderFactory that forwards the Context and overrides getReminders and
 * getRemindersByCategoryId only to return the parent results, so the queries run in the factory.
 */
package com.zalratra.SmartBillsReminder.datamanager;

import android.content.Context;

import com.zalratra.SmartBillsReminder.factory.ReminderFactory;
import com.zalratra.SmartBillsReminder.model.Reminder;

import java.util.ArrayList;

public class ReminderDataManager extends ReminderFactory {


    public ReminderDataManager(Context context) {
        super(context);
    }

    /**
     * typeName, limit and offset go to the parent unchanged, so paging behaviour is decided by the
     * factory.
     */
    @Override
    public ArrayList<Reminder> getReminders(String typeName, int limit, int offset) {
        return super.getReminders(typeName, limit, offset);
    }

    @Override
    public ArrayList<Reminder> getRemindersByCategoryId(String categoryId) {
        return super.getRemindersByCategoryId(categoryId);
    }


}
