/*
 * Base fragment that gives its subclasses one-line access to the services and shared objects held
 * by the app's Application object. Each method takes the application context, casts it to
 * SmartBillsReminderApplication and calls that object's matching method. Many of them also pass
 * the fragment's context. No state is kept in the fragment itself, so every call reaches the
 * application again.
 */
package com.zalratra.SmartBillsReminder.fragment;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.classes.CDashboard;
import com.zalratra.SmartBillsReminder.classes.CNotificationService;
import com.zalratra.SmartBillsReminder.datamanager.AccountDataManager;
import com.zalratra.SmartBillsReminder.datamanager.CategoryDataManager;
import com.zalratra.SmartBillsReminder.datamanager.NotificationDataManager;
import com.zalratra.SmartBillsReminder.datamanager.PaymentDataManager;
import com.zalratra.SmartBillsReminder.datamanager.RecurrenceDataManager;
import com.zalratra.SmartBillsReminder.datamanager.ReminderDataManager;
import com.zalratra.SmartBillsReminder.datamanager.UpdateDataManager;
import com.zalratra.SmartBillsReminder.model.Account;
import com.zalratra.SmartBillsReminder.model.Recurrence;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibmyapps.YELLibMyApps;

import java.io.File;

/**
 * Every method uses getContext(), which returns null when the fragment is not attached, so they
 * must only be called between attach and detach. The cast throws ClassCastException if the
 * application class is a different type.
 */
public class SmartBillsReminderFragment extends Fragment {
    public YELLibMyApps getMyApps() {
        // The context is passed on each call, so the object is built from or tied to whichever
        // context this fragment has at the time.
        return ((SmartBillsReminderApplication)getContext().getApplicationContext()).getMyApps(getContext());
    }

    public ImageLoader getImageLoader() {
        return ((SmartBillsReminderApplication)getContext().getApplicationContext()).getImageLoader();
    }

    /**
     * Subclasses use this for every saved setting, through GetInteger, GetString, GetBoolean and
     * SetSettings.
     */
    public YELTools getConfig() {
        return ((SmartBillsReminderApplication)getContext().getApplicationContext()).getConfig(getContext());
    }

    /**
     * Each data-manager getter below follows the same two steps: fetch the application, then ask
     * it for the manager, passing the fragment's context.
     */
    public NotificationDataManager getNotificationDataAccess() {
        SmartBillsReminderApplication application = (SmartBillsReminderApplication)getContext().getApplicationContext();

        return application.getNotificationDataAccess(getContext());
    }

    public AccountDataManager getAccountDataAccess() {
        SmartBillsReminderApplication application = (SmartBillsReminderApplication)getContext().getApplicationContext();

        return application.getAccountDataAccess(getContext());
    }

    public CategoryDataManager getCategoryDataAccess() {
        SmartBillsReminderApplication application = (SmartBillsReminderApplication)getContext().getApplicationContext();

        return application.getCategoryDataAccess(getContext());
    }

    public PaymentDataManager getPaymentDataAccess() {
        SmartBillsReminderApplication application = (SmartBillsReminderApplication)getContext().getApplicationContext();

        return application.getPaymentDataAccess(getContext());
    }

    public RecurrenceDataManager getRecurrenceDataAccess() {
        SmartBillsReminderApplication application = (SmartBillsReminderApplication)getContext().getApplicationContext();

        return application.getRecurrenceDataAccess(getContext());
    }

    public ReminderDataManager getReminderDataAccess() {
        SmartBillsReminderApplication application = (SmartBillsReminderApplication)getContext().getApplicationContext();

        return application.getReminderDataAccess(getContext());
    }

    public UpdateDataManager getUpdateDataAccess() {
        SmartBillsReminderApplication application = (SmartBillsReminderApplication)getContext().getApplicationContext();

        return application.getUpdateDataAccess(getContext());
    }

    /**
     * The current reminder, recurrence and account are read and written on the application object,
     * not in fields here, so they stay valid after this fragment instance is gone.
     */
    public Reminder getReminder() {
        return ((SmartBillsReminderApplication)getContext().getApplicationContext()).getReminder();
    }

    public Recurrence getRecurrence() {
        return ((SmartBillsReminderApplication)getContext().getApplicationContext()).getRecurrence();
    }

    public Account getAccount() {
        return ((SmartBillsReminderApplication)getContext().getApplicationContext()).getAccount();
    }

    public void setReminder(Reminder reminder) {
        ((SmartBillsReminderApplication)getContext().getApplicationContext()).setReminder(reminder);
    }

    public void setRecurrence(Recurrence recurrence) {
        ((SmartBillsReminderApplication)getContext().getApplicationContext()).setRecurrence(recurrence);
    }

    public void setAccount(Account account) {
        ((SmartBillsReminderApplication)getContext().getApplicationContext()).setAccount(account);
    }

    /**
     * Unlike getRecurrence, this goes through the application's factory method, so the result is
     * not the one stored by setRecurrence.
     */
    public Recurrence createRecurrence() {
        return ((SmartBillsReminderApplication)getContext().getApplicationContext()).createRecurrence();
    }

    /**
     * This passes the host activity rather than the context, so it needs the fragment to be
     * attached to an activity.
     */
    public void resetSqlite() {
        ((SmartBillsReminderApplication)getContext().getApplicationContext()).resetSqlite(getActivity());
    }

    public File getAppFolderFile() {
        return ((SmartBillsReminderApplication)getContext().getApplicationContext()).getAppFolderFile();
    }

    /**
     * Formatting is done by the application, so every screen formats amounts the same way.
     */
    public String doubleToCurrency(Double amount) {
        return ((SmartBillsReminderApplication) getContext().getApplicationContext()).doubleToCurrency(amount);
    }

    /**
     * Builds a new CNotificationService on each call, using the application context so the service
     * is not tied to this fragment's lifetime.
     */
    public void refreshNotificationReminders() {
        new CNotificationService(getContext().getApplicationContext()).refreshAllReminders();
    }

    public void updateBadgeNumber() {
        ((SmartBillsReminderApplication) getContext().getApplicationContext()).updateBadgeNumber();
    }

    public void removeBadgeNumber() {
        ((SmartBillsReminderApplication) getContext().getApplicationContext()).removeBadgeNumber();
    }

    /**
     * Returns the dashboard object from the application, built or found for this fragment's
     * context.
     */
    public CDashboard getDashboard() {
        return ((SmartBillsReminderApplication) getContext().getApplicationContext()).getDashboard(getContext());
    }
}
