/*
 * Checks the app from a clean start. Launching the main screen must create the database file with
 * all its tables, seed the categories and open the bills-alert screen inside a drawer layout. The
 * reminder data access must report how much of an unpaid bill has been paid, and drop the bill
 * once it is paid in full. Both tests rely on the fresh Application, database folder and settings
 * the base class gives each test.
 */
package com.zalratra.SmartBillsReminder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.classes.CDatabase;
import com.zalratra.SmartBillsReminder.fragment.BillsAlertFragment;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestCase {

    @Test
    public void startCreatesTheDatabaseSeedsCategoriesAndOpensBillsAlert() throws Exception {
        // setup() drives the activity through create, start and resume, and settle() then lets the
        // start-up work queued in the background run out before anything is checked.
        MainScreenActivity activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        settle();

        // The database lives in the app's own folder, not the default databases folder, so the
        // test looks for the file there by name.
        File db = new File(app().getAppFolderFile(), CDatabase.DATABASE_NAME);
        assertTrue(db.exists());
        Set<String> tables = new HashSet<>();
        // A separate read-only connection reads sqlite_master straight from the file, so the table
        // check does not go through the app's helper; try-with-resources closes the cursor, then
        // the database.
        try (SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = sqlite.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        for (String table : new String[]{"Reminder", "Recurrence", "Payment", "Category", "Account", "Notification", "UpdateHistory"}) {
            assertTrue(table, tables.contains(table));
        }

        // 24 payable categories + Others, 7 receivable + Others
        ArrayList<Category> payables = app().getCategoryDataAccess(activity).getCategories(app().getString(R.string.AccountType_Payables));
        ArrayList<Category> receivables = app().getCategoryDataAccess(activity).getCategories(app().getString(R.string.AccountType_Receivable));
        assertEquals(25, payables.size());
        assertEquals(8, receivables.size());

        // The start screen: the bills-alert fragment fills the content frame, and the title view
        // shows the same text as that screen's drawer menu item.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof BillsAlertFragment);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertEquals(navigation.getMenu().findItem(R.id.nav_bills_alert).getTitle().toString(), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertNotNull(((AppCompatActivity) activity).getSupportActionBar());
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void unpaidBillsComeBackWithThePaidTotalAndTheRemainingAmount() throws Exception {
        String payables = app().getString(R.string.AccountType_Payables);
        // The first use of the categories seeds them, "Others" (-1) among them
        app().getCategoryDataAccess(app());
        // The bill is built by hand with fresh ids, due now and filed under the Others category
        // (-1), then stored through the app's data access.
        Reminder reminder = new Reminder();
        reminder.id = YELTools.GenerateUniqueUID();
        reminder.recurrenceId = YELTools.GenerateUniqueUID();
        reminder.payTo = "Power company";
        reminder.amount = 120;
        reminder.type = payables;
        reminder.categoryId = "-1";
        reminder.dueDateTime = new Date();
        reminder.reminderDate = new Date();
        reminder.timeOfReminder = new Date();
        reminder.active = true;
        app().getReminderDataAccess(app()).insert(reminder);

        pay(reminder, 45, new Date());

        ArrayList<Reminder> unpaid = app().getReminderDataAccess(app()).getReminders(payables, null, 0, "", 50, 0);
        assertEquals(1, unpaid.size());
        assertEquals("Power company", unpaid.get(0).payTo);
        // totalPaid adds up the bill's payments: one payment of 45 against an amount of 120 leaves
        // 120 - 45 = 75 owed.
        assertEquals(45, unpaid.get(0).totalPaid, 0.001);
        assertEquals(75, unpaid.get(0).amount - unpaid.get(0).totalPaid, 0.001);

        // Paid in full, it leaves the unpaid list
        pay(reminder, 75, new Date());
        // After the second payment totalPaid is 45 + 75 = 120, the whole amount, so the bill no
        // longer counts as unpaid and the list comes back empty.
        assertEquals(0, app().getReminderDataAccess(app()).getReminders(payables, null, 0, "", 50, 0).size());
    }
}
