/*
 * Subclass of RecurrenceFactory whose constructor forwards the Context and whose getRecurrenceById
 * override only returns the parent result for the same id.
 */
package com.zalratra.SmartBillsReminder.datamanager;

import android.content.Context;

import com.zalratra.SmartBillsReminder.factory.RecurrenceFactory;
import com.zalratra.SmartBillsReminder.model.Recurrence;

public class RecurrenceDataManager extends RecurrenceFactory {

    public RecurrenceDataManager(Context context) {
        super(context);
    }

    @Override
    public Recurrence getRecurrenceById(String id) {
        return super.getRecurrenceById(id);
    }
}
