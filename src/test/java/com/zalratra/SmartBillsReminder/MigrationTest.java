/*
 * Checks that a version 1 SQLite database of the old app is carried into the app's current stores.
 * createLegacyDatabase writes the four old tables with one payable bill that has a monthly
 * recurrence and a part payment, and one receivable. Building the main screen migrates it, after
 * which the old file must be gone and oldSmartBillsReminder.db must exist beside it. Each migrated
 * row is read back through the app's data access objects, and the drawer must offer the migration
 * only while the old file is there. Migrating a restored file a second time must not duplicate
 * rows.
 */
package com.zalratra.SmartBillsReminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.SmartBillsReminder.model.Recurrence;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MigrationTest extends AppTestCase {

    private File legacy() {
        // Path of the old database under the app's databases folder; whether it exists is what the
        // tests watch.
        return app().getDatabasePath("smartbillsreminder.db");
    }

    private File renamed() {
        // The name the migrated file ends up under, in the same folder as the old one.
        return new File(legacy().getParentFile(), "oldSmartBillsReminder.db");
    }

    // A version 1 database of the old app: one payable bill with a monthly recurrence and a part payment,
    // one receivable
    private void createLegacyDatabase() {
        // openOrCreateDatabase does not create missing folders, so the databases folder is made
        // first.
        legacy().getParentFile().mkdirs();
        // Dates are stored as SQLite datetime text built by the same library helper.
        String due = YELUtilsSQLite.DateToSQLiteDateTimeString(dueDate());
        String now = YELUtilsSQLite.DateToSQLiteDateTimeString(new Date());
        // try-with-resources closes the database before the activity is built and opens the file.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacy(), null)) {
            // Column order matters: the accounts and payments inserts below give their values by
            // position.
            db.execSQL("CREATE TABLE accounts (accountsID TEXT PRIMARY KEY, categoryID TEXT, recurrenceID TEXT, accountsPayTo TEXT,"
                    + " accountsAmount NUMERIC, updateDate DATETIME, accountsDueDate DATETIME, accountsType INTEGER,"
                    + " accountsActive INTEGER, accountsNotes TEXT, accountsNotifyReminder INTEGER)");
            db.execSQL("CREATE TABLE recurrence (recurrenceID TEXT PRIMARY KEY, recurrenceType INTEGER,"
                    + " recurrenceDailySelection1 INTEGER, recurrenceDailySelection2 INTEGER, recurrenceDailyEveryXDaysValue INTEGER,"
                    + " recurrenceWeeklyEveryXWeeksValue INTEGER, recurrenceWeeklyOnMonday INTEGER, recurrenceWeeklyOnTuesday INTEGER,"
                    + " recurrenceWeeklyOnWednesday INTEGER, recurrenceWeeklyOnThursday INTEGER, recurrenceWeeklyOnFriday INTEGER,"
                    + " recurrenceWeeklyOnSaturday INTEGER, recurrenceWeeklyOnSunday INTEGER, recurrenceMonthlySelection1 INTEGER,"
                    + " recurrenceMonthlySelection2 INTEGER, recurrenceMonthlyEveryXDay INTEGER, recurrenceMonthlyEveryXMonth INTEGER,"
                    + " recurrenceMonthlyTheNthWeekday INTEGER, recurrenceMonthlyOfXWeekday INTEGER, recurrenceMonthlyOfEveryXMonths INTEGER,"
                    + " recurrenceYearlySelection1 INTEGER, recurrenceYearlySelection2 INTEGER, recurrenceYearlyRecurEveryXYears INTEGER,"
                    + " recurrenceYearlyOnXMonth INTEGER, recurrenceYearlyOnXDay INTEGER, recurrenceYearlyTheNthWeekday INTEGER,"
                    + " recurrenceYearlyOfXWeekday INTEGER, recurrenceYearlyOfEveryXMonths INTEGER, recurrenceRangeSelection1 INTEGER,"
                    + " recurrenceRangeSelection2 INTEGER, recurrenceRangeStartDate DATETIME, recurrenceRangeEndByDate DATETIME,"
                    + " recurrenceRangeEndAfterXOccurrences INTEGER, updateDate DATETIME)");
            db.execSQL("CREATE TABLE category (categoryID TEXT PRIMARY KEY, categoryName TEXT, categoryType INTEGER, categoryColor TEXT, updateDate DATETIME)");
            db.execSQL("CREATE TABLE payments (paymentsID TEXT PRIMARY KEY, accountsID TEXT, paymentsAmount NUMERIC, paymentsDate DATETIME,"
                    + " paymentsNotes TEXT, updateDate DATETIME)");

            // The migrated lists below expect category type 0 among payables and type 1 among
            // receivables.
            db.execSQL("INSERT INTO category VALUES (?, ?, ?, ?, ?)", new Object[]{"C1", "Rent", 0, "#FF0000", now});
            db.execSQL("INSERT INTO category VALUES (?, ?, ?, ?, ?)", new Object[]{"C2", "Salary", 1, "#00FF00", now});
            // A1 is type 0, active 1 and notify 0; A2 is type 1 with notify 2. Its recurrence R2
            // has no row.
            db.execSQL("INSERT INTO accounts VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{"A1", "C1", "R1", "Landlord", 500, now, due, 0, 1, "flat 2", 0});
            db.execSQL("INSERT INTO accounts VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{"A2", "C2", "R2", "Employer", 2000, now, due, 1, 1, "", 2});
            // Only the monthly and range columns are set, the others stay NULL: type 2, monthly
            // selection 1 with day 15 and month 1, range selection 2 set, 12 occurrences, and both
            // range dates at the due date.
            db.execSQL("INSERT INTO recurrence (recurrenceID, recurrenceType, recurrenceMonthlySelection1, recurrenceMonthlySelection2,"
                            + " recurrenceMonthlyEveryXDay, recurrenceMonthlyEveryXMonth, recurrenceRangeSelection1, recurrenceRangeSelection2,"
                            + " recurrenceRangeStartDate, recurrenceRangeEndByDate, recurrenceRangeEndAfterXOccurrences, updateDate)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{"R1", 2, 1, 0, 15, 1, 0, 1, due, due, 12, now});
            // P1 pays 200 of A1's 500, which leaves 300 to show on the list.
            db.execSQL("INSERT INTO payments VALUES (?, ?, ?, ?, ?, ?)", new Object[]{"P1", "A1", 200, now, "first half", now});
            // Sets the file's user_version to 1.
            db.setVersion(1);
        }
    }

    /**
     * Five days ahead at exactly 09:00:00.000; zeroing seconds and milliseconds makes calls on the
     * same day return equal Dates, so migrated values can be compared with a fresh call.
     */
    private static Date dueDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 5);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static ArrayList<String> descriptions(ArrayList<Category> categories) {
        ArrayList<String> names = new ArrayList<>();
        // Keeps only the description of each category, in list order.
        for (Category category : categories) names.add(category.description);
        return names;
    }

    @Test
    public void theMainScreenMigratesAnOldDatabaseWhenItOpens() throws Exception {
        createLegacyDatabase();
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // The renamed file appearing is the wait condition; the old name must then be gone.
        waitUntil(() -> renamed().exists());
        assertFalse(legacy().exists());
        settle();

        Reminder bill = app().getReminderDataAccess(app()).getReminderById("A1");
        assertEquals("Landlord", bill.payTo);
        assertEquals(500, bill.amount, 0.001);
        // The due date keeps its time: 09:00 five days on.
        assertEquals(dueDate(), bill.dueDateTime);
        // Old type 0 becomes the payables string.
        assertEquals(app().getString(R.string.AccountType_Payables), bill.type);
        // The description comes from category C1.
        assertEquals("Rent", bill.categoryDescription);
        assertEquals("R1", bill.recurrenceId);
        assertEquals("flat 2", bill.comment);
        // Old notify value 0 comes out as 1, and for A2 below 2 comes out as 3.
        assertEquals(1, bill.notifyReminder);
        // P1's 200 is the only payment, so it is the whole total paid.
        assertEquals(200, bill.totalPaid, 0.001);
        Reminder receivable = app().getReminderDataAccess(app()).getReminderById("A2");
        assertEquals(app().getString(R.string.AccountType_Receivable), receivable.type);
        assertEquals("Salary", receivable.categoryDescription);
        assertEquals(3, receivable.notifyReminder);

        Recurrence monthly = app().getRecurrenceDataAccess(app()).getRecurrenceById("R1");
        // Old recurrence type 2 is kept as the pattern.
        assertEquals(2, monthly.recurrencePattern);
        assertEquals(15, monthly.recurrenceMonthlyEveryXDay);
        assertEquals(12, monthly.recurrenceRangeEndAfterXOccurrences);
        assertEquals(dueDate(), monthly.recurrenceRangeStartDate);
        // The old two range options move one place on, behind the new first one
        assertFalse(monthly.recurrenceRangeSelection1);
        assertFalse(monthly.recurrenceRangeSelection2);
        // The old row had selection 2 set, so selection 3 is the one set now.
        assertTrue(monthly.recurrenceRangeSelection3);

        // Each category lands in the list for its type.
        assertTrue(descriptions(app().getCategoryDataAccess(app()).getCategories(app().getString(R.string.AccountType_Payables))).contains("Rent"));
        assertTrue(descriptions(app().getCategoryDataAccess(app()).getCategories(app().getString(R.string.AccountType_Receivable))).contains("Salary"));

        ArrayList<Payment> payments = app().getPaymentDataAccess(app()).getPaymentsByReminderId("A1");
        assertEquals(1, payments.size());
        assertEquals(200, payments.get(0).amount, 0.001);
        // The payment keeps its amount and its notes as the comment.
        assertEquals("first half", payments.get(0).comment);

        // The bill is on the list with what is left to pay, and the drawer no longer offers the migration
        waitUntil(() -> DrawerSettingsTest.screen(main).contains("Landlord") && DrawerSettingsTest.screen(main).contains("300.00"));
        // drawerOffers reopens the drawer, so the menu is read after migration has run.
        assertFalse(DrawerSettingsTest.drawerOffers(main, R.id.nav_migrate_legacy));
    }

    @Test
    public void whileAnOldDatabaseIsThereTheDrawerOffersTheMigrationAgain() throws Exception {
        createLegacyDatabase();
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // Both conditions in one wait, so it passes only once the old file is moved.
        waitUntil(() -> renamed().exists() && !legacy().exists());
        settle();
        assertFalse(DrawerSettingsTest.drawerOffers(main, R.id.nav_migrate_legacy));

        // The old file comes back (a copy restored): the drawer offers the item, asks, and migrates again
        assertTrue(renamed().renameTo(legacy()));
        assertTrue(DrawerSettingsTest.drawerOffers(main, R.id.nav_migrate_legacy));
        DrawerSettingsTest.drawerItem(main, R.id.nav_migrate_legacy);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The latest recorded dialog is the confirmation; its positive button starts the
        // migration.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> renamed().exists() && !legacy().exists());
        settle();
        assertFalse(DrawerSettingsTest.drawerOffers(main, R.id.nav_migrate_legacy));

        // Migrating twice leaves one copy of each row
        String payables = app().getString(R.string.AccountType_Payables);
        // One payable after two migrations shows A1 was not inserted a second time.
        assertEquals(1, app().getReminderDataAccess(app()).getReminders(payables, null, 0, "", 50, 0).size());
        // P1 is also there only once.
        assertEquals(1, app().getPaymentDataAccess(app()).getPaymentsByReminderId("A1").size());
    }
}
