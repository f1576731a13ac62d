/*
 * Tests the drawer's categories screen: the list of categories of the shown type with what was
 * paid in the current year, and adding, renaming and removing a category. Each test stores data
 * first, with `billIn` and the base class's `pay`, and only then calls `open`, so the screen is
 * built from that data. Dialog steps use the `choose` and `newCategory` helpers from
 * `BillEntryTest`, and lookups by description go through its `category` helper. After each step
 * the test reads both the stored category and the rows of `R.id.lvCategories`.
 */
package com.zalratra.SmartBillsReminder;

import android.widget.ListView;
import android.widget.TextView;

import com.zalratra.SmartBillsReminder.activity.BillsCategoryActivity;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.zalratra.SmartBillsReminder.BillEntryTest.category;
import static com.zalratra.SmartBillsReminder.BillEntryTest.choose;
import static com.zalratra.SmartBillsReminder.BillEntryTest.newCategory;
import static com.zalratra.SmartBillsReminder.BillEntryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The categories screen of the drawer: its list with what was paid this year, and adding, editing and removing
 * a category through the CBillsCategory dialog.
 */
public class CategoriesTest extends AppTestCase {

    /**
     * Built afresh by each test's call to `open`; it is null until then.
     */
    private BillsCategoryActivity screen;

    /**
     * Utilities gets two payments this year, 50 and 25, so its row shows 75.00. The 30 paid last
     * year on the same bill is left out of the total. Food has no bills and shows 0.00. The screen
     * lists 25 payable categories, and the name Salary is not among them.
     */
    @Test
    public void listsTheCategoriesOfTheTypeWithWhatWasPaidThisYear() throws Exception {
        Reminder power = billIn("Utilities");
        pay(power, 50, new Date());
        pay(billIn("Utilities"), 25, new Date());
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        pay(power, 30, lastYear.getTime());
        open();

        assertEquals("Categories (Payables)", screen.getSupportActionBar().getTitle().toString());
        List<String> rows = rows(screen, R.id.lvCategories);
        assertEquals(25, rows.size());
        assertTrue(rows.toString(), rows.contains("Utilities | Total Paid: 75.00"));
        assertTrue(rows.contains("Food | Total Paid: 0.00"));
        assertFalse(rows.toString().contains("Salary"));
    }

    /**
     * Setting `defaultType` to 1 makes the screen show Receivables, so the new category takes that
     * type and its row reads "Total Received". Colour choice 3 is expected to be stored as
     * `#8C3DF8`.
     */
    @Test
    public void addsACategoryOfTheTypeShown() throws Exception {
        app().getConfig(app()).SetSettings("defaultType", 1);
        open();
        assertEquals("Categories (Receivables)", screen.getSupportActionBar().getTitle().toString());

        screen.findViewById(R.id.fab).performClick();
        newCategory("Lottery", 3);
        assertTrue(rows(screen, R.id.lvCategories).contains("Lottery | Total Received: 0.00"));
        Category lottery = category("Lottery");
        assertEquals(app().getString(R.string.AccountType_Receivable), lottery.type);
        assertEquals("#8C3DF8", lottery.color);
    }

    /**
     * The update dialog opens already filled with the old description. Saving keeps the category's
     * id, so this is a rename rather than a remove and add. Colour choice 17 is expected to be
     * stored as `#000000`.
     */
    @Test
    public void editsACategorysNameAndColour() throws Exception {
        open();
        String id = category("Food").id;
        tapRow("Food");
        choose("Update");
        TextView description = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etCategoryDescription);
        assertEquals("Food", description.getText().toString());
        newCategory("Dining", 17);

        assertEquals(id, category("Dining").id);
        assertEquals("#000000", category("Dining").color);
        assertNull(category("Food"));
        assertTrue(rows(screen, R.id.lvCategories).contains("Dining | Total Paid: 0.00"));
    }

    /**
     * Food has no reminders, so it is deleted from both the store and the list. The reminder made
     * by `billIn` uses Utilities, so removing it only shows a message, and the category stays in
     * both places.
     */
    @Test
    public void removesACategoryNoBillUsesAndRefusesOneInUse() throws Exception {
        billIn("Utilities");
        open();

        tapRow("Food");
        choose("Remove");
        assertNull(category("Food"));
        assertFalse(rows(screen, R.id.lvCategories).toString().contains("Food"));

        tapRow("Utilities");
        choose("Remove");
        assertEquals("This category is used by one or more reminders and cannot be removed.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(category("Utilities") != null);
        assertTrue(rows(screen, R.id.lvCategories).toString().contains("Utilities"));
    }

    // Helpers

    private void open() throws Exception {
        // The activity is built only after the test has stored its data, so it reads that data
        // when it is created.
        screen = Robolectric.buildActivity(BillsCategoryActivity.class).setup().get();
        settle();
    }

    // A payable bill in the category with this description, stored
    private Reminder billIn(String description) {
        // Each call builds and inserts a new reminder, so calling it twice for one description
        // gives two separate bills. The `category` lookup fails the test if no category has this
        // description.
        app().getCategoryDataAccess(app());
        Reminder reminder = app().resetReminder();
        reminder.payTo = "Bill";
        reminder.amount = 100;
        reminder.recurrenceId = YELTools.GenerateUniqueUID();
        reminder.categoryId = category(description).id;
        app().getReminderDataAccess(app()).insert(reminder);
        return reminder;
    }

    /**
     * Matching on the description followed by " |" keeps a short name such as "Food" from matching
     * a longer name that starts with it. Each row view is built anew from the adapter, and the
     * same view is passed to the click. The test fails if no row matches.
     */
    private void tapRow(String description) throws Exception {
        ListView list = screen.findViewById(R.id.lvCategories);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).startsWith(description + " |")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + description);
    }
}
