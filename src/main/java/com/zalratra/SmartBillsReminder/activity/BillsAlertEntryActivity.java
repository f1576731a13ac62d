package com.zalratra.SmartBillsReminder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.manager.BillsAlertEntryPage1Manager;
import com.zalratra.SmartBillsReminder.manager.BillsAlertEntryPage2Manager;
import com.zalratra.SmartBillsReminder.manager.BillsAlertEntryPage3Manager;
import com.zalratra.SmartBillsReminder.model.Recurrence;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * Adds a bill or edits one, started by CIntents.showBillsAlertEntryScreen with EXTRA_REMINDER_ID
 * (null for a new bill), EXTRA_IS_SERIES and EXTRA_DEFAULT_DATE. The pages edit the app-wide
 * draft Reminder and Recurrence, which are prepared here before the pages bind to them. Saving
 * returns RESULT_OK. Page 1 starts its image picker from the fragment, so FragmentActivity hands
 * that result to the page itself.
 */
public class BillsAlertEntryActivity extends SmartBillsReminderActivity {

    public static final String EXTRA_REMINDER_ID = "reminderID";
    public static final String EXTRA_IS_SERIES = "isSeries";
    public static final String EXTRA_DEFAULT_DATE = "defaultDate";

    private static BillsAlertEntryActivity instance;

    /**
     * True for a new bill or a whole series: the due dates come from the recurrence, and all three
     * pages are shown. False when one bill is edited alone: page 1 shows its due date and is the
     * only page.
     */
    public boolean isSeries;
    private String reminderID;
    private ProgressBar pbWait;

    public static BillsAlertEntryActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the pages reach onActivityCreated, which reads both.
        instance = this;
        reminderID = getIntent().getStringExtra(EXTRA_REMINDER_ID);
        isSeries = getIntent().getBooleanExtra(EXTRA_IS_SERIES, true);

        setContentView(R.layout.activity_bills_alert_entry);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(reminderID == null ? R.string.entry_title_new : R.string.entry_title_edit);

        pbWait = (ProgressBar) findViewById(R.id.pbWait);

        // The drafts live in static fields, so they are prepared again after a restart too.
        prepareDrafts(getIntent().getStringExtra(EXTRA_DEFAULT_DATE));

        ViewPager vpBillsAlertEntry = (ViewPager) findViewById(R.id.vpBillsAlertEntry);
        // Keep every page alive: refreshValues() on save needs each page's views.
        vpBillsAlertEntry.setOffscreenPageLimit(2);
        // This adapter delivers setUserVisibleHint, which the pages use to copy their fields into
        // the drafts when hidden and to rebuild the preview when shown.
        vpBillsAlertEntry.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 1:
                        return new BillsAlertEntryPage2Manager();
                    case 2:
                        return new BillsAlertEntryPage3Manager();
                    default:
                        return new BillsAlertEntryPage1Manager();
                }
            }

            @Override
            public int getCount() {
                return isSeries ? 3 : 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 1:
                        return getResources().getString(R.string.entry_page_recurrence);
                    case 2:
                        return getResources().getString(R.string.entry_page_preview);
                    default:
                        return getResources().getString(R.string.entry_page_details);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bills_alert_entry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save_bill) {
            performSave();
            return true;
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides the busy bar under the toolbar, while page 3 builds its preview.
     */
    public void setTheProgressBarVisibility(boolean visible) {
        pbWait.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A new bill starts from fresh drafts due on defaultDate and tied to the new recurrence. An
     * existing bill loads its reminder and, for a series, its recurrence.
     */
    private void prepareDrafts(String defaultDate) {
        if (reminderID == null) {
            resetReminder();
            resetRecurrence();
            Date date = CTools.stringToDate(defaultDate);
            if (date != null) {
                getRecurrence().reminderDate = date;
                getRecurrence().recurrenceRangeStartDate = date;
                getReminder().dueDateTime = date;
            }
            getReminder().recurrenceId = getRecurrence().id;
        } else {
            setReminder(getReminderDataAccess().getReminderById(reminderID));
            if (isSeries) {
                Recurrence recurrence = getRecurrenceDataAccess().getRecurrenceById(getReminder().recurrenceId);
                if (recurrence == null) {
                    recurrence = createRecurrence();
                }
                setRecurrence(recurrence);
            }
        }
    }

    /**
     * Returns the page of the given class that the pager has added, or null.
     */
    private Fragment getPage(Class<? extends Fragment> pageClass) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (pageClass.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private void performSave() {
        // The page on screen has not copied its fields into the drafts yet.
        Fragment page1 = getPage(BillsAlertEntryPage1Manager.class);
        if (page1 != null && page1.getView() != null) {
            ((BillsAlertEntryPage1Manager) page1).refreshValues();
        }
        Fragment page2 = getPage(BillsAlertEntryPage2Manager.class);
        if (page2 != null && page2.getView() != null) {
            ((BillsAlertEntryPage2Manager) page2).refreshValues();
        }

        if (!isSeries) {
            // One bill alone: its reminder date follows its due date by the rule page 3 uses for
            // every occurrence.
            getReminder().reminderDate = new BillsAlertEntryPage3Manager.NotificationReminders(getReminder().dueDateTime, getReminder()).reminderDate;
            saveReminders(null);
        } else {
            BillsAlertEntryPage3Manager page3 = (BillsAlertEntryPage3Manager) getPage(BillsAlertEntryPage3Manager.class);
            page3.createReminder(new BillsAlertEntryPage3Manager.OnCreateReminderResponse() {
                @Override
                public void onFinished(int totalCount, double totalAmount, ArrayList<BillsAlertEntryPage3Manager.NotificationReminders> data) {
                    saveReminders(data);
                }
            });
        }
    }

    /**
     * With occurrences null the draft reminder is updated alone. Otherwise one reminder per
     * occurrence is inserted, all tied to the draft recurrence, which is saved too; an edited
     * series first loses its unpaid occurrences, and keeps its paid ones in place of the
     * occurrences due on the same day. Runs off the UI thread; on success the alarms
     * are re-armed and the screen closes with RESULT_OK.
     */
    private void saveReminders(final ArrayList<BillsAlertEntryPage3Manager.NotificationReminders> occurrences) {
        YELAsyncTasks.executeSimpleAsyncTask(this, getResources().getString(R.string.str_Processing), getResources().getString(R.string.str_Processing_Request), new YELAsyncTasks.OnSimpleAysncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    Reminder draft = getReminder();
                    if (occurrences == null) {
                        getReminderDataAccess().update(draft);
                    } else {
                        ArrayList<Date> paidDueDates = new ArrayList<>();
                        if (reminderID != null) {
                            getReminderDataAccess().removeByRecurrenceIDForNoPayments(draft.recurrenceId);
                            // The occurrences left are the paid ones; their due dates are not
                            // added a second time.
                            for (Reminder paid : getReminderDataAccess().getRemindersByRecurrenceId(draft.recurrenceId)) {
                                paidDueDates.add(paid.dueDateTime);
                            }
                        }
                        for (BillsAlertEntryPage3Manager.NotificationReminders occurrence : occurrences) {
                            if (paidDueDates.contains(occurrence.dueDateTime)) {
                                continue;
                            }
                            Reminder reminder = copyReminder(draft);
                            reminder.id = occurrence.id;
                            reminder.dueDateTime = occurrence.dueDateTime;
                            reminder.reminderDate = occurrence.reminderDate;
                            reminder.recurrenceId = getRecurrence().id;
                            getReminderDataAccess().insert(reminder);
                        }
                        getRecurrenceDataAccess().insertOrUpdate(getRecurrence());
                    }
                    if (reminderID == null) {
                        getUpdateDataAccess().insert("New reminder has been added " + draft.payTo + " " + doubleToCurrency(draft.amount));
                    } else {
                        getUpdateDataAccess().insert("Reminder has been updated " + draft.payTo + " " + doubleToCurrency(draft.amount));
                    }
                    return null;
                } catch (Exception ex) {
                    return Objects.toString(ex.getMessage(), ex.toString());
                }
            }

            @Override
            public void onPostExecute(String error) {
                if (error == null) {
                    refreshNotificationReminders();
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    YELDialogs.ShowDialog(BillsAlertEntryActivity.this, "Oops!", error, null);
                }
            }
        });
    }

    /**
     * Copies the stored fields of a reminder into a new one.
     */
    private static Reminder copyReminder(Reminder source) {
        Reminder copy = new Reminder();
        copy.accountID = source.accountID;
        copy.active = source.active;
        copy.amount = source.amount;
        copy.categoryId = source.categoryId;
        copy.comment = source.comment;
        copy.dueDateTime = source.dueDateTime;
        copy.id = source.id;
        copy.imageUri = source.imageUri;
        copy.notificationID = source.notificationID;
        copy.notificationTitle = source.notificationTitle;
        copy.notifyReminder = source.notifyReminder;
        copy.payTo = source.payTo;
        copy.recurrenceId = source.recurrenceId;
        copy.reminderDate = source.reminderDate;
        copy.timeOfReminder = source.timeOfReminder;
        copy.type = source.type;
        return copy;
    }
}
