/*
 * Subclass of UpdateFactory whose constructor forwards the Context. Each override calls the parent
 * method with the same arguments and returns its result where there is one, so inserts, updates,
 * cleanup and lookups all run in the factory.
 */
package com.zalratra.SmartBillsReminder.datamanager;

import android.content.Context;

import com.zalratra.SmartBillsReminder.factory.UpdateFactory;
import com.zalratra.SmartBillsReminder.model.Update;

import java.util.ArrayList;

public class UpdateDataManager extends UpdateFactory {
    public UpdateDataManager(Context context) {
        super(context);
    }

    @Override
    public void update(Update update) {
        super.update(update);
    }

    @Override
    public void insert(Update update) {
        super.insert(update);
    }

    /**
     * This String overload sits beside insert(Update), and both forward unchanged, so the overload
     * a caller picks decides which parent method runs.
     */
    @Override
    public void insert(String description) {
        super.insert(description);
    }

    @Override
    public void insertOrUpdate(Update update) {
        super.insertOrUpdate(update);
    }

    /**
     * dayCount reaches the parent as given, with no range check here.
     */
    @Override
    public void removeOlderThan(int dayCount) {
        super.removeOlderThan(dayCount);
    }

    @Override
    public ArrayList<Update> getTodaysUpdate() {
        return super.getTodaysUpdate();
    }

    @Override
    public Update getUpdateById(String id) {
        return super.getUpdateById(id);
    }
}
