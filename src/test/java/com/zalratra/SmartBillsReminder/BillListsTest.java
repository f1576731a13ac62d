/*
 * Seeds bills, receivables and payments through the app's data managers, then builds the main
 * screen or a one-bill payments preview under Robolectric and checks the Bills Alert, Bills
 * Overview and Paid Bills pages. Bills are stored with bill, receivable, inSeries and pay before
 * openMain or openPaymentsOf builds the screen, and those two also set the screen field that the
 * row helpers read. Each interaction goes through the latest AlertDialog with choose, press and
 * calculator, and settle runs after each step. Results are checked against rows as the list
 * adapters draw them, against data read back from storage, and against the intents the main screen
 * started for a result.
 */
package com.zalratra.SmartBillsReminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.zalratra.SmartBillsReminder.activity.BillsAlertEntryActivity;
import com.zalratra.SmartBillsReminder.activity.BillsImagePreviewActivity;
import com.zalratra.SmartBillsReminder.activity.BillsPaymentPreviewActivity;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.classes.CNotificationReceiver;
import com.zalratra.SmartBillsReminder.classes.CNotificationService;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.fragment.BillsOverviewFragment;
import com.zalratra.SmartBillsReminder.datamanager.PaymentDataManager;
import com.zalratra.SmartBillsReminder.fragment.CalendarFragment;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.SmartBillsReminder.model.Recurrence;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.SmartBillsReminder.model.Update;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three bill pages of the main screen (Bills Alert, Bills Overview, Paid Bills) and the actions on their rows,
 * run on bills stored through the app's own data managers.
 */
public class BillListsTest extends AppTestCase {

    /**
     * Set only by openMain. headerView, drag, scrollToEnd and startedFor always read this
     * activity, even while screen points at a payments preview.
     */
    private MainScreenActivity main;
    // The screen whose lists the helpers read: the main screen, or the payments of one bill
    private Activity screen;

    // Bills Alert

    @Test
    public void billsAlertGroupsUnpaidBillsByDueDayWithCountAndRemainingTotal() throws Exception {
        // Power is 120 with 20 already paid yesterday, so its row shows the remaining 100.00.
        // Together with Water's 30.00, today's group totals 100 + 30 = 130.00 over two bills.
        Reminder power = bill("Power", 120, day(0));
        pay(power, 20, day(-1));
        bill("Water", 30, day(0));
        bill("Rent", 500, day(10));
        receivable("Salary", 900, day(0));
        openMain();

        // rows skips the list's header view, so index 0 is the first group heading. The seven rows
        // are today's heading, Power, Water, today's total, the next-week heading, Rent and Rent's
        // total. Salary is a receivable and adds no row.
        List<String> rows = rows(R.id.lvReminders);
        assertEquals(rows.toString(), 7, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Due today"));
        assertTrue(rows.get(1), rows.get(1).endsWith("Power | Others | 100.00"));
        assertTrue(rows.get(2), rows.get(2).endsWith("Water | Others | 30.00"));
        assertEquals("Total (2) | 130.00", rows.get(3));
        assertEquals("Due next week", rows.get(4));
        // Unlike rows due today, a later bill's row also carries its due date and the number of
        // days until it is due, here 10.
        assertTrue(rows.get(5), rows.get(5).endsWith("Rent | Others | " + CTools.dateToString(day(10)) + " (Due in 10 days) | 500.00"));
        assertEquals("Total (1) | 500.00", rows.get(6));
        // The no-reminder placeholder is hidden because the list has rows.
        assertEquals(View.GONE, main.findViewById(R.id.llNoReminder).getVisibility());
    }

    @Test
    public void switchingToReceivablesListsOnlyReceivablesOnEveryPage() throws Exception {
        // Both payments are dated today, so after the switch the Paid Bills page shows Salary's
        // payment in a "Received today" group.
        pay(bill("Power", 120, day(0)), 20, day(0));
        pay(receivable("Salary", 900, day(0)), 100, day(0));
        openMain();

        // Tapping the type label opens a list dialog. choose taps the entry and press confirms
        // with the dialog's positive button.
        main.findViewById(R.id.tvType).performClick();
        choose("Receivables");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Receivables", ((TextView) main.findViewById(R.id.tvType)).getText().toString());
        assertTrue(rowsContaining(R.id.lvReminders, "Salary") == 1 && rowsContaining(R.id.lvReminders, "Power") == 0);
        // The type picked on Bills Alert still applies after moving to Paid Bills: Salary appears
        // and Power does not.
        openPage(R.id.nav_paid_bills);
        List<String> rows = rows(R.id.lvPayments);
        assertTrue(rows.toString(), rows.get(0).startsWith("Received today") && rows.get(1).contains("Salary"));
        assertEquals(0, rowsContaining(R.id.lvPayments, "Power"));
    }

    @Test
    public void filterMenuLimitsTheDueRange() throws Exception {
        // Old is 40 days overdue, Today is due today and Later is due a calendar month from today.
        // Each of the two filters must leave out at least one of them.
        bill("Old", 10, day(-40));
        bill("Today", 20, day(0));
        bill("Later", 30, nextMonth());
        openMain();

        // The toolbar's filter action and the header's filter label open the same choice dialog.
        // Both are used in this test.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        choose("Next month");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rowsContaining(R.id.lvReminders, "Later"));
        assertEquals(0, rowsContaining(R.id.lvReminders, "Today") + rowsContaining(R.id.lvReminders, "Old"));
        // The list header's filter label shows the name of the filter now in use.
        assertTrue(headerText(R.id.lvReminders, R.id.tvFilterType).contains("Next month"));

        headerView(R.id.lvReminders, R.id.tvFilterType).performClick();
        choose("Due up to today");
        press(DialogInterface.BUTTON_POSITIVE);
        // "Due up to today" keeps a bill that is 40 days overdue as well as one due today.
        assertEquals(2, rowsContaining(R.id.lvReminders, "Old") + rowsContaining(R.id.lvReminders, "Today"));
        assertEquals(0, rowsContaining(R.id.lvReminders, "Later"));
    }

    @Test
    public void displayMenuGroupsDailyOrMonthly() throws Exception {
        // Two different days make two daily groups. Because both days fall in one month, a single
        // monthly group can then hold both bills.
        Date[] sameMonth = twoDaysOfThisMonth();
        bill("Power", 100, sameMonth[0]);
        bill("Water", 50, sameMonth[1]);
        openMain();
        // With daily grouping each day closes with its own "Total (1)" row, which gives two such
        // rows.
        assertEquals(2, rowsContaining(R.id.lvReminders, "Total (1)"));

        headerView(R.id.lvReminders, R.id.tvDisplay).performClick();
        choose("Monthly");
        press(DialogInterface.BUTTON_POSITIVE);
        List<String> rows = rows(R.id.lvReminders);
        // The monthly layout is one heading, Power, Water and one total. 100 + 50 gives "Total (2)
        // | 150.00".
        assertEquals(4, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Due this month - " + CTools.getMonthString(sameMonth[0])));
        assertEquals("Total (2) | 150.00", rows.get(3));
        assertTrue(headerText(R.id.lvReminders, R.id.tvDisplay).contains("Monthly"));
    }

    @Test
    public void categoryFilterShowsItsTagAndTheTagCrossClearsIt() throws Exception {
        // Only Power is moved into Utilities. Cinema keeps the category of the app's new-bill
        // draft.
        Reminder power = bill("Power", 100, day(0));
        power.categoryId = categoryId("Utilities");
        app().getReminderDataAccess(app()).update(power);
        bill("Cinema", 15, day(0));
        openMain();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_category));
        // "All categories" is tapped before "Utilities". The stored defaultCategory then holds
        // Utilities' id alone.
        choose("All categories");
        choose("Utilities");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(categoryId("Utilities"), app().getConfig(app()).GetString("defaultCategory", null));
        assertEquals(1, rowsContaining(R.id.lvReminders, "Power"));
        assertEquals(rows(R.id.lvReminders).toString(), 0, rowsContaining(R.id.lvReminders, "Cinema"));
        // texts joins a view's texts with " | ", so the filter tag reads as its category name
        // followed by the cross sign.
        assertEquals("Utilities | ✕", texts(headerView(R.id.lvReminders, R.id.tagViewFilter)));

        // The tag's cross drops the filter back to all categories
        ((ViewGroup) ((ViewGroup) headerView(R.id.lvReminders, R.id.tagViewFilter)).getChildAt(0)).getChildAt(1).performClick();
        settle();
        // After the cross, defaultCategory holds "0" and Cinema is listed again. "0" is therefore
        // what this page stores for all categories, and the tag then names "All categories".
        assertEquals("0", app().getConfig(app()).GetString("defaultCategory", null));
        assertEquals(1, rowsContaining(R.id.lvReminders, "Cinema"));
        assertEquals("All categories | ✕", texts(headerView(R.id.lvReminders, R.id.tagViewFilter)));
    }

    // A filter that still names a removed category: each tag's cross removes its own category
    @Test
    public void aTagCrossRemovesItsOwnCategoryWhenTheFilterNamesARemovedOne() throws Exception {
        // The filter is written between two openMain calls, so the pages of the second screen are
        // built reading it.
        openMain();
        // A comma-separated filter whose first entry matches no category. After the first tag's
        // cross is pressed, only Others' id is left in the stored setting.
        String filter = "removed," + categoryId("Utilities") + "," + categoryId("Others");
        app().getConfig(app()).SetSettings("defaultCategory", filter);
        app().getConfig(app()).SetSettings("defaultCategoryPaidBills", filter);
        openMain();

        ((ViewGroup) ((ViewGroup) headerView(R.id.lvReminders, R.id.tagViewFilter)).getChildAt(0)).getChildAt(1).performClick();
        settle();
        assertEquals(categoryId("Others"), app().getConfig(app()).GetString("defaultCategory", null));

        // Paid Bills keeps its category filter under its own key, defaultCategoryPaidBills, and
        // its tag cross trims that key the same way.
        openPage(R.id.nav_paid_bills);
        ((ViewGroup) ((ViewGroup) headerView(R.id.lvPayments, R.id.tagViewFilter)).getChildAt(0)).getChildAt(1).performClick();
        settle();
        assertEquals(categoryId("Others"), app().getConfig(app()).GetString("defaultCategoryPaidBills", null));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextBills() throws Exception {
        for (int i = 0; i < 60; i++) {
            // %02d names the bills "Bill 00" to "Bill 59", so every row contains "Bill " exactly
            // once.
            bill(String.format("Bill %02d", i), 10, day(0));
        }
        openMain();
        // The first load shows 50 of the 60 bills.
        assertEquals(50, rowsContaining(R.id.lvReminders, "Bill "));

        // Selecting the last row reaches the end of the list, which brings in the remaining 10.
        scrollToEnd(R.id.lvReminders);
        assertEquals(60, rowsContaining(R.id.lvReminders, "Bill "));
    }

    @Test
    public void markAsPaidStoresThePaymentAndDropsTheBill() throws Exception {
        // Power is 120 with 20 paid yesterday. The mark-as-paid dialog therefore offers the 100.00
        // that is still due.
        Reminder power = bill("Power", 120, day(0));
        pay(power, 20, day(-1));
        bill("Water", 30, day(0));
        openMain();

        tapRow(R.id.lvReminders, "Power");
        choose("Mark as paid");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("100.00", ((TextView) dialog.findViewById(R.id.tvAmountPaid)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        ArrayList<Payment> payments = app().getPaymentDataAccess(app()).getPaymentsByReminderId(power.id);
        assertEquals(2, payments.size());
        // The two stored payments sum to 120. Subtracting the earlier 20 leaves the 100 that this
        // action recorded.
        assertEquals(100, payments.get(0).amount + payments.get(1).amount - 20, 0.001);
        // updates joins today's update descriptions line by line, so contains matches a whole
        // message.
        assertTrue(updates().contains("Paid 100.00 for Power"));
        assertEquals(0, rowsContaining(R.id.lvReminders, "Power"));
        assertEquals(1, rowsContaining(R.id.lvReminders, "Water"));
    }

    @Test
    public void markAsPaidCancelsThePaidBillsAlarmOfTodayAndKeepsTheOthers() throws Exception {
        awayFromMidnight();
        Reminder power = bill("Power", 120, day(0));
        Reminder water = bill("Water", 30, day(0));
        for (Reminder reminder : new Reminder[]{power, water}) {
            // One minute before tomorrow's midnight is 23:59 today, so each bill's reminder time
            // falls on the day of the test.
            reminder.reminderDate = new Date(day(1).getTime() - 60000);
            app().getReminderDataAccess(app()).update(reminder);
        }
        openMain();
        new CNotificationService(app()).refreshAllReminders();
        // The alarm id is read back from storage after refreshAllReminders has run.
        int powerAlarm = app().getReminderDataAccess(app()).getReminderById(power.id).notificationID;
        assertNotNull(alarmFor(CNotificationReceiver.class, powerAlarm));

        tapRow(R.id.lvReminders, "Power");
        choose("Mark as paid");
        press(DialogInterface.BUTTON_POSITIVE);

        // Paying Power removes only its alarm. Water, which is still unpaid, keeps its own.
        assertNull(alarmFor(CNotificationReceiver.class, powerAlarm));
        assertNotNull(alarmFor(CNotificationReceiver.class, app().getReminderDataAccess(app()).getReminderById(water.id).notificationID));
    }

    @Test
    public void partialPaymentFromTheCalculatorLeavesTheRemainingAmount() throws Exception {
        Reminder water = bill("Water", 30, day(0));
        openMain();

        tapRow(R.id.lvReminders, "Water");
        choose("Make a partial payment");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the amount field opens the calculator, which becomes the latest dialog.
        // calculator and press then act on it, and pressing its positive button writes 12.00 back
        // into the payment dialog.
        dialog.findViewById(R.id.etAmountPaid).performClick();
        calculator(R.id.btnClear, R.id.btn1, R.id.btn2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("12.00", ((TextView) dialog.findViewById(R.id.etAmountPaid)).getText().toString());
        // The calculator was the latest dialog, so the payment dialog's own positive button is
        // pressed through the reference kept in dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        ArrayList<Payment> payments = app().getPaymentDataAccess(app()).getPaymentsByReminderId(water.id);
        assertEquals(1, payments.size());
        assertEquals(12, payments.get(0).amount, 0.001);
        assertTrue(updates().contains("Paid 12.00 for Water"));
        // 30 − 12 leaves 18.00 due, and the Water row stays on the list.
        assertTrue(texts(rowView(R.id.lvReminders, "Water")).endsWith("Water | Others | 18.00"));
    }

    @Test
    public void calculatorKeepsTheFirstOperandAndTheDecimalPointAndDividesByZero() throws Exception {
        bill("Water", 30, day(0));
        openMain();
        tapRow(R.id.lvReminders, "Water");
        choose("Make a partial payment");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etAmountPaid).performClick();
        // The calculator opened by the amount field is now the latest dialog, and its display
        // shows the amount loaded from the payment dialog.
        AlertDialog calculator = ShadowAlertDialog.getLatestAlertDialog();
        TextView display = calculator.findViewById(R.id.tvDisplay);

        // The loaded 30.00, + .5 gives 30.5
        calculator(R.id.btnAdd, R.id.btnDot, R.id.btn5, R.id.btnEqual);
        // Results print without trailing zeros, so 30 + 0.5 shows as "30.5".
        assertEquals("30.5", display.getText().toString());
        // 12 + 34, backspace, = gives 15
        calculator(R.id.btnClear, R.id.btn1, R.id.btn2, R.id.btnAdd, R.id.btn3, R.id.btn4, R.id.btnBack, R.id.btnEqual);
        // Backspace drops the 4 of 34, leaving 3 as the second operand. 12 + 3 prints as "15".
        assertEquals("15", display.getText().toString());
        // 7 / 0 gives Infinity, as 7.5 / 0 does
        calculator(R.id.btnClear, R.id.btn7, R.id.btnDiv, R.id.btn0, R.id.btnEqual);
        assertEquals("Infinity", display.getText().toString());
    }

    @Test
    public void removeOneOccurrenceOfASeries() throws Exception {
        // Both Gym bills are given this id, which makes them occurrences of one series. The remove
        // and view dialogs then ask whether to act on this occurrence or on the whole series.
        String series = YELTools.GenerateUniqueUID();
        // The Gym row tapped first is the one due today. Removing only that occurrence leaves the
        // copy due in seven days.
        Reminder first = inSeries(bill("Gym", 40, day(0)), series);
        inSeries(bill("Gym", 40, day(7)), series);
        openMain();

        tapRow(R.id.lvReminders, "Gym");
        choose("Remove reminder");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The radio button picks the tapped occurrence before the dialog is confirmed.
        dialog.findViewById(R.id.rbOpenThisOccurrence).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        ArrayList<Reminder> left = app().getReminderDataAccess(app()).getRemindersByRecurrenceId(series);
        assertEquals(1, left.size());
        assertFalse(left.get(0).id.equals(first.id));
        assertTrue(updates().contains("Reminder Gym 40.00 has been removed."));
        // The remaining Gym, due next week, is still listed.
        assertEquals(1, rowsContaining(R.id.lvReminders, "Gym"));
    }

    @Test
    public void removeTheWholeSeriesOrASingleBill() throws Exception {
        String series = YELTools.GenerateUniqueUID();
        inSeries(bill("Gym", 40, day(0)), series);
        inSeries(bill("Gym", 40, day(7)), series);
        inSeries(bill("Gym", 40, day(14)), series);
        // A stored Recurrence with the series id is also deleted when the whole series is removed.
        Recurrence recurrence = new Recurrence();
        recurrence.id = series;
        app().getRecurrenceDataAccess(app()).insert(recurrence);
        bill("Water", 30, day(1));
        openMain();

        tapRow(R.id.lvReminders, "Gym");
        choose("Remove reminder");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rbOpenTheSeries).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // All three occurrences are gone from storage, whatever their due days.
        assertEquals(0, app().getReminderDataAccess(app()).getRemindersByRecurrenceId(series).size());
        assertNull(app().getRecurrenceDataAccess(app()).getRecurrenceById(series));
        assertEquals(0, rowsContaining(R.id.lvReminders, "Gym"));

        // A bill with no siblings is asked about once, then removed
        tapRow(R.id.lvReminders, "Water");
        choose("Remove reminder");
        // A bill that has no siblings in a series skips the occurrence-or-series choice and gets a
        // plain yes/no question.
        assertEquals("Remove this reminder?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rowsContaining(R.id.lvReminders, "Water"));
        // No payable reminder is left in storage after both removals.
        assertTrue(app().getReminderDataAccess(app()).getReminders(payables(), null, 0, "", 50, 0).isEmpty());
    }

    @Test
    public void billsWithPaymentsAreNotRemoved() throws Exception {
        // Power has a payment. The Gym series has a paid occurrence last week and an unpaid one
        // today, so only today's Gym is listed.
        Reminder power = bill("Power", 120, day(0));
        pay(power, 20, day(0));
        String series = YELTools.GenerateUniqueUID();
        Reminder paidGym = inSeries(bill("Gym", 40, day(-7)), series);
        pay(paidGym, 40, day(-7));
        inSeries(bill("Gym", 40, day(0)), series);
        openMain();

        // A bill that has a payment is refused with its message
        tapRow(R.id.lvReminders, "Power");
        choose("Remove reminder");
        assertEquals("This reminder has payments and cannot be removed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Power's row is still on the page after the refusal.
        assertEquals(1, rowsContaining(R.id.lvReminders, "Power"));

        // Removing a series keeps the paid occurrence and says so
        tapRow(R.id.lvReminders, "Gym");
        choose("Remove reminder");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rbOpenTheSeries).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Removing the series deletes today's unpaid Gym and keeps last week's paid one. The
        // message names that case.
        assertEquals("Some reminders in this series have payments and were not removed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ArrayList<Reminder> left = app().getReminderDataAccess(app()).getRemindersByRecurrenceId(series);
        assertEquals(1, left.size());
        assertEquals(paidGym.id, left.get(0).id);
    }

    @Test
    public void viewEditOpensTheEntryScreenForTheOccurrenceOrTheSeries() throws Exception {
        Reminder power = bill("Power", 120, day(0));
        String series = YELTools.GenerateUniqueUID();
        Reminder gym = inSeries(bill("Gym", 40, day(1)), series);
        inSeries(bill("Gym", 40, day(8)), series);
        openMain();

        tapRow(R.id.lvReminders, "Power");
        choose("View / Edit");
        // The entry screen is started with request code 0. A bill with no series siblings opens
        // with isSeries false.
        Intent intent = startedFor(0, BillsAlertEntryActivity.class);
        assertEquals(power.id, intent.getStringExtra("reminderID"));
        assertFalse(intent.getBooleanExtra("isSeries", true));

        tapRow(R.id.lvReminders, "Gym");
        choose("View / Edit");
        // gym is the occurrence due tomorrow, the first Gym row. With the series radio chosen, the
        // entry screen gets that occurrence's id and isSeries true.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rbOpenTheSeries).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        intent = startedFor(0, BillsAlertEntryActivity.class);
        assertEquals(gym.id, intent.getStringExtra("reminderID"));
        assertTrue(intent.getBooleanExtra("isSeries", false));
    }

    @Test
    public void viewPaymentsIsOfferedOnceABillHasAPaymentAndOpensTheList() throws Exception {
        Reminder power = bill("Power", 120, day(0));
        bill("Water", 30, day(0));
        pay(power, 20, day(0));
        openMain();

        tapRow(R.id.lvReminders, "Water");
        // Water has no payment, so its menu lacks "View payments". The dialog is dismissed so that
        // the next tap's menu is the latest dialog.
        assertFalse(menuLabels().contains("View payments"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tapRow(R.id.lvReminders, "Power");
        choose("View payments");
        // The payments list is started with request code 1, carrying the bill's id.
        Intent intent = startedFor(1, BillsPaymentPreviewActivity.class);
        assertEquals(power.id, intent.getStringExtra("reminderID"));

        // Back with a change, the page reloads
        pay(power, 100, day(0));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        settle();
        // 20 + 100 covers Power's 120. After the OK result reloads the page, Power is no longer
        // listed as unpaid.
        assertEquals(0, rowsContaining(R.id.lvReminders, "Power"));
    }

    @Test
    public void photoOfABillOpensThePreviewWhereItCanBePaid() throws Exception {
        Reminder power = bill("Power", 120, day(0));
        power.imageUri = photo();
        app().getReminderDataAccess(app()).update(power);
        openMain();

        // The picture view is visible only for a bill whose imageUri is set.
        View picture = rowView(R.id.lvReminders, "Power").findViewById(R.id.ivPicture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        Intent intent = startedFor(1, BillsImagePreviewActivity.class);
        assertEquals(power.id, intent.getStringExtra("reminderID"));
        assertEquals(power.imageUri, intent.getStringExtra("uriString"));
        // Opened from Bills Alert, the image preview may mark the bill as paid.
        assertTrue(intent.getBooleanExtra("canFinalizeBill", false));

        // The preview is built from the very intent the main screen started.
        BillsImagePreviewActivity preview = Robolectric.buildActivity(BillsImagePreviewActivity.class, intent).setup().get();
        settle();
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.ic_action_more));
        choose("Mark as paid");
        press(DialogInterface.BUTTON_POSITIVE);
        // No earlier payment exists, so marking the bill as paid from the preview records the full
        // 120.
        assertEquals(120, app().getPaymentDataAccess(app()).getTotalPaymentByReminderId(power.id), 0.001);
        preview.onBackPressed();
        // Going back after a payment returns RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    // Bills Overview

    @Test
    public void overviewCalendarColoursDaysWithUnpaidBillsAndTheArrowsChangeMonth() throws Exception {
        Date[] days = twoDaysOfThisMonth();
        bill("Power", 100, days[0]);
        pay(bill("Gas", 50, days[1]), 50, days[1]);
        openMain();
        openPage(R.id.nav_bills_overview);

        View page = calendarPage();
        assertEquals(monthTitle(days[0]), ((TextView) page.findViewById(R.id.tvMonth)).getText().toString());
        // The day of the unpaid Power, which is today, is coloured with colorOverdue.
        assertEquals(app().getResources().getColor(R.color.colorOverdue), cellColour(page, days[0]));
        // A day whose bill is paid stays plain
        assertEquals(Color.WHITE, cellColour(page, days[1]));

        // The next arrow shows the month after today's. The previous arrow then brings back the
        // month of days[0].
        page.findViewById(R.id.ivNext).performClick();
        settle();
        assertEquals(monthTitle(nextMonth()), ((TextView) calendarPage().findViewById(R.id.tvMonth)).getText().toString());
        calendarPage().findViewById(R.id.ivPrev).performClick();
        settle();
        assertEquals(monthTitle(days[0]), ((TextView) calendarPage().findViewById(R.id.tvMonth)).getText().toString());
    }

    @Test
    public void aCalendarPageSwipedAwayBeforeItsBillsLoadedIsSafe() throws Exception {
        bill("Power", 100, day(0));
        openMain();
        openPage(R.id.nav_bills_overview);

        // setCurrentItem with false jumps straight to a page without a smooth scroll.
        ViewPager pager = BillsOverviewFragment.getInstance().mViewPager;
        int page = pager.getCurrentItem();
        pager.setCurrentItem(page + 1, false);
        // The next page's bills load while the user swipes on past it
        Thread.sleep(300);
        pager.setCurrentItem(page + 5, false);
        settle();
        // The first of this month moved five months on gives the title expected on the page five
        // steps ahead.
        Calendar shown = Calendar.getInstance();
        shown.set(Calendar.DATE, 1);
        shown.add(Calendar.MONTH, 5);
        assertEquals(monthTitle(shown.getTime()), ((TextView) calendarPage().findViewById(R.id.tvMonth)).getText().toString());
    }

    @Test
    public void leavingTheOverviewTakesItsCalendarPagesAlong() throws Exception {
        openMain();
        openPage(R.id.nav_bills_overview);
        openPage(R.id.nav_paid_bills);

        // getFragments lists the activity's own fragments. No calendar page may remain there once
        // Paid Bills has replaced the overview.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment.toString(), fragment instanceof CalendarFragment);
        }
    }

    @Test
    public void tappingADayListsItsBillsAndTheAddButtonPrefillsThatDay() throws Exception {
        Date[] days = twoDaysOfThisMonth();
        bill("Power", 100, days[0]);
        bill("Water", 50, days[1]);
        openMain();
        openPage(R.id.nav_bills_overview);
        // The overview list starts on today's bills, so only Power (due days[0], today) is listed.
        assertTrue(rowsContaining(R.id.lvReminders, "Power") == 1 && rowsContaining(R.id.lvReminders, "Water") == 0);

        // Tapping the other day's cell switches the list to Water alone.
        cell(calendarPage(), days[1]).performClick();
        settle();
        assertTrue(rowsContaining(R.id.lvReminders, "Water") == 1 && rowsContaining(R.id.lvReminders, "Power") == 0);
        main.findViewById(R.id.fab).performClick();
        Intent intent = startedFor(0, BillsAlertEntryActivity.class);
        // The add button opens the entry screen with request code 0, prefilled with the tapped day
        // as the due date.
        assertEquals(CTools.dateToString(days[1]), intent.getStringExtra("defaultDate"));

        // Grouped by month, the tap lists the whole month
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_display));
        choose("Monthly");
        press(DialogInterface.BUTTON_POSITIVE);
        cell(calendarPage(), days[1]).performClick();
        settle();
        // With monthly grouping, one tap on any day lists both bills of the month.
        assertTrue(rowsContaining(R.id.lvReminders, "Water") == 1 && rowsContaining(R.id.lvReminders, "Power") == 1);
    }

    @Test
    @Config(qualifiers = "+en-rGB")
    public void aWeekWithAMondayFirstLocaleEndsOnItsSunday() throws Exception {
        // In the Monday-first en-GB locale, the Sunday and the day six days before it (a Monday)
        // fall in one week. The weekly tap on the Sunday must therefore list both bills.
        Date sunday = sundayOfThisMonth(0);
        bill("Power", 100, sunday);
        bill("Water", 50, sundayOfThisMonth(6));
        openMain();
        openPage(R.id.nav_bills_overview);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_display));
        choose("Weekly");
        press(DialogInterface.BUTTON_POSITIVE);

        cell(calendarPage(), sunday).performClick();
        settle();
        assertTrue(rowsContaining(R.id.lvReminders, "Power") == 1 && rowsContaining(R.id.lvReminders, "Water") == 1);
    }

    // Paid Bills

    @Test
    public void paidBillsGroupsPaymentsByPaidDateWithTheirStatusAndTotals() throws Exception {
        // Power is paid on its due day, five days ago. Water, due 10 days ago, is paid 3 days ago,
        // which makes it 10 − 3 = 7 days late. Rent, due in 5 days, is paid today, in advance.
        pay(bill("Power", 100, day(-5)), 100, day(-5));
        pay(bill("Water", 30, day(-10)), 30, day(-3));
        pay(bill("Rent", 500, day(5)), 200, day(0));
        openMain();
        openPage(R.id.nav_paid_bills);

        List<String> rows = rows(R.id.lvPayments);
        // There are three paid-date groups of heading, row and total, which makes nine rows,
        // newest payment date first.
        assertEquals(rows.toString(), 9, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Paid today"));
        assertTrue(rows.get(1), rows.get(1).contains("Rent | Others | Paid in advance") && rows.get(1).endsWith("200.00"));
        assertEquals("Total (1) | 200.00", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).startsWith("Paid 3 days ago"));
        assertTrue(rows.get(4), rows.get(4).contains("Water | Others | Late payment (7 days)"));
        // Index 6 opens the third group, since index 5 is the total of the 3-days-ago group.
        assertTrue(rows.get(6), rows.get(6).startsWith("Paid 5 days ago"));
        assertTrue(rows.get(7), rows.get(7).contains("Power | Others | Paid on time"));
        assertEquals("Total (1) | 100.00", rows.get(8));
        assertEquals(View.GONE, main.findViewById(R.id.llNoPayment).getVisibility());
    }

    @Test
    public void paymentsDatedWeeksAheadAreHeadedAndDescribedInWholeWords() throws Exception {
        // Rent is paid 15 days from today. With display setting 0 the heading gives this in whole
        // weeks: 15 days makes 2 weeks.
        pay(bill("Rent", 500, day(60)), 500, day(15));
        // The setting is stored before openMain, so the page is built reading it.
        app().getConfig(app()).SetSettings("defaultDisplayPaidBills", 0);
        openMain();
        openPage(R.id.nav_paid_bills);
        assertTrue(rows(R.id.lvPayments).get(0), rows(R.id.lvPayments).get(0).startsWith("(Paid for future date : 2 weeks)"));

        // Tax is paid 50 days from today while due in 90. With display setting 1 the row gives 50
        // days, the distance from today to the payment date, not the 40 days before the due date.
        pay(bill("Tax", 900, day(90)), 900, day(50));
        app().getConfig(app()).SetSettings("defaultDisplayPaidBills", 1);
        // Opening the page again rebuilds it with display setting 1.
        openPage(R.id.nav_paid_bills);
        assertTrue(rows(R.id.lvPayments).toString(), rowsContaining(R.id.lvPayments, "(Paid advance : 50 days)") == 1);
    }

    @Test
    public void paymentFilterOffersSevenEntriesAndAppliesTheChosenOne() throws Exception {
        pay(bill("Power", 100, day(-5)), 100, day(-5));
        pay(bill("Water", 30, day(-10)), 30, day(-3));
        pay(bill("Rent", 500, day(5)), 200, day(0));
        openMain();
        openPage(R.id.nav_paid_bills);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        settle();
        // The filter dialog built for the Paid Bills page has seven entries.
        assertEquals(7, menuLabels().size());
        choose("Paid on or before due date");
        press(DialogInterface.BUTTON_POSITIVE);
        // Power, paid on its due day, and Rent, paid in advance, meet "on or before". Water, paid
        // late, does not.
        assertEquals(2, rowsContaining(R.id.lvPayments, "Power") + rowsContaining(R.id.lvPayments, "Rent"));
        assertEquals(0, rowsContaining(R.id.lvPayments, "Water"));

        headerView(R.id.lvPayments, R.id.tvFilterType).performClick();
        choose("Paid on or after due date");
        press(DialogInterface.BUTTON_POSITIVE);
        // "On or after" keeps Power, paid exactly on its due day, together with late Water, and
        // drops Rent.
        assertEquals(2, rowsContaining(R.id.lvPayments, "Power") + rowsContaining(R.id.lvPayments, "Water"));
        assertEquals(0, rowsContaining(R.id.lvPayments, "Rent"));
        assertTrue(headerText(R.id.lvPayments, R.id.tvFilterType).contains("Paid on or after due date"));
    }

    // The payments query with no type, or by the bills' due day and week
    @Test
    @Config(qualifiers = "+en-rGB")
    public void paymentsOfEitherTypeOrOfADueDayOrWeekAreFound() throws Exception {
        Date sunday = sundayOfThisMonth(0);
        pay(bill("Power", 100, sunday), 100, day(0));
        pay(receivable("Loan", 40, sundayOfThisMonth(6)), 40, day(0));
        openMain();
        PaymentDataManager payments = app().getPaymentDataAccess(app());

        // With an empty type string, both the bill's payment and the receivable's payment are
        // found.
        assertEquals(2, payments.getPayments("", null, 3, 0, "0", 10, 0).size());
        // The payables type narrows the Sunday query to Power's payment alone.
        assertEquals(1, payments.getPayments(payables(), sunday, 0, 0, "0", 10, 0).size());
        // With an empty type, the Sunday date and the fourth argument set to 1, Loan is found too.
        // Loan is due on the Monday six days before that Sunday.
        assertEquals(2, payments.getPayments("", sunday, 0, 1, "0", 10, 0).size());
    }

    @Test
    public void paymentsFilterByCategoryAndGroupByMonth() throws Exception {
        Reminder power = bill("Power", 100, day(0));
        power.categoryId = categoryId("Utilities");
        app().getReminderDataAccess(app()).update(power);
        pay(power, 100, day(0));
        pay(bill("Cinema", 15, day(0)), 15, day(0));
        openMain();
        openPage(R.id.nav_paid_bills);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_category));
        choose("All categories");
        choose("Utilities");
        press(DialogInterface.BUTTON_POSITIVE);
        // The Paid Bills category filter works like the Bills Alert one: only Utilities' payment
        // stays.
        assertTrue(rowsContaining(R.id.lvPayments, "Power") == 1 && rowsContaining(R.id.lvPayments, "Cinema") == 0);
        assertEquals("Utilities | ✕", texts(headerView(R.id.lvPayments, R.id.tagViewFilter)));

        headerView(R.id.lvPayments, R.id.tvDisplay).performClick();
        choose("Monthly");
        press(DialogInterface.BUTTON_POSITIVE);
        // With monthly grouping, the first heading names the current month and year after "Paid
        // this month : ".
        assertEquals("Paid this month : " + CTools.getMonthString(day(0)) + " " + CTools.getYearString(day(0)), rows(R.id.lvPayments).get(0));
        assertEquals(1, rowsContaining(R.id.lvPayments, "Power"));
    }

    @Test
    public void editAPaymentsAmountAndNotes() throws Exception {
        Reminder water = bill("Water", 30, day(0));
        Payment payment = pay(water, 30, day(0));
        openMain();
        openPage(R.id.nav_paid_bills);

        tapRow(R.id.lvPayments, "Water");
        choose("Update");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.etAmountPaid).performClick();
        // Clear, 2, 5 set the amount to 25 in the calculator. press then returns 25 to the update
        // dialog, which is held in dialog.
        calculator(R.id.btnClear, R.id.btn2, R.id.btn5);
        press(DialogInterface.BUTTON_POSITIVE);
        ((TextView) dialog.findViewById(R.id.etNotes)).setText("cash");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        ArrayList<Payment> payments = app().getPaymentDataAccess(app()).getPaymentsByReminderId(water.id);
        assertEquals(1, payments.size());
        // The payment keeps its id, so the update changes the stored row rather than adding one.
        assertEquals(payment.id, payments.get(0).id);
        assertEquals(25, payments.get(0).amount, 0.001);
        assertEquals("cash", payments.get(0).comment);
        // The payment row ends with the notes, then the amount.
        assertTrue(texts(rowView(R.id.lvPayments, "Water")).endsWith("cash | 25.00"));
    }

    @Test
    public void removingAPaymentMakesTheBillUnpaidAgain() throws Exception {
        Reminder water = bill("Water", 30, day(0));
        pay(water, 30, day(0));
        openMain();
        // Water is fully paid, so before the removal it is absent from Bills Alert.
        assertEquals(0, rowsContaining(R.id.lvReminders, "Water"));
        openPage(R.id.nav_paid_bills);

        tapRow(R.id.lvPayments, "Water");
        choose("Remove");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app().getPaymentDataAccess(app()).getPaymentsByReminderId(water.id).isEmpty());
        assertTrue(updates().contains("Payment for Water 30.00 was removed."));
        // Water had only this one payment, so the Paid Bills list is left empty.
        assertEquals(0, rows(R.id.lvPayments).size());

        openPage(R.id.nav_bills_alert);
        // Without its payment, Water shows its full 30.00 on Bills Alert again.
        assertTrue(texts(rowView(R.id.lvReminders, "Water")).endsWith("Water | Others | 30.00"));
    }

    @Test
    public void aPaymentOpensAllPaymentsOfItsBill() throws Exception {
        Reminder water = bill("Water", 30, day(0));
        pay(water, 10, day(0));
        openMain();
        openPage(R.id.nav_paid_bills);

        tapRow(R.id.lvPayments, "Water");
        choose("View payments");
        // From a payment row, the payments list of its bill is started with request code 1.
        assertEquals(water.id, startedFor(1, BillsPaymentPreviewActivity.class).getStringExtra("reminderID"));
    }

    @Test
    public void thePhotoOfAPaidBillOpensWithoutPaymentActions() throws Exception {
        Reminder power = bill("Power", 120, day(0));
        power.imageUri = photo();
        app().getReminderDataAccess(app()).update(power);
        pay(power, 120, day(0));
        openMain();
        openPage(R.id.nav_paid_bills);

        View picture = rowView(R.id.lvPayments, "Power").findViewById(R.id.ivPicture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        Intent intent = startedFor(1, BillsImagePreviewActivity.class);
        assertEquals(power.imageUri, intent.getStringExtra("uriString"));
        // Opened from Paid Bills, the image preview may not mark the bill as paid.
        assertFalse(intent.getBooleanExtra("canFinalizeBill", true));

        BillsImagePreviewActivity preview = Robolectric.buildActivity(BillsImagePreviewActivity.class, intent).setup().get();
        settle();
        // The preview's overflow action is hidden for a bill that may not be paid from it.
        assertFalse(((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ic_action_more).isVisible());
    }

    @Test
    public void paidBillsLoadsMorePaymentsWhileScrollingAndTheDragStillMovesTheAddButton() throws Exception {
        // Sixty payments of 10 are stored for a single bill, and each becomes its own row on Paid
        // Bills.
        Reminder power = bill("Power", 10000, day(0));
        for (int i = 0; i < 60; i++) {
            pay(power, 10, day(0));
        }
        openMain();
        openPage(R.id.nav_paid_bills);
        // The first load shows 50 of the 60 payments.
        assertEquals(50, rowsContaining(R.id.lvPayments, "Power"));

        View fab = main.findViewById(R.id.fab);
        drag(R.id.lvPayments);
        // The drag moves the add button down by 300 pixels.
        assertEquals(300, fab.getTranslationY(), 0.5);

        scrollToEnd(R.id.lvPayments);
        // Reaching the end of the list brings in the last 10 payments, even after the drag.
        assertEquals(60, rowsContaining(R.id.lvPayments, "Power"));
    }

    // The payments of one bill (BillsPaymentPreviewActivity)

    @Test
    public void paymentsPreviewListsTheBillsPaymentsNewestFirstAndEditsOne() throws Exception {
        Reminder power = bill("Power", 120, day(0));
        pay(power, 20, day(-10));
        // Power's later payment is dated yesterday, the earlier one ten days ago. Water's payment
        // must not appear in Power's list.
        Payment latest = pay(power, 30, day(-1));
        pay(bill("Water", 30, day(0)), 5, day(0));
        openMain();

        BillsPaymentPreviewActivity preview = openPaymentsOf(power);
        List<String> rows = rows(R.id.lvPayments);
        assertEquals(2, rows.size());
        // Newest first: the 30.00 of yesterday comes before the 20.00 of ten days ago.
        assertTrue(rows.get(0), rows.get(0).contains("30.00") && rows.get(0).contains("Power"));
        assertTrue(rows.get(1), rows.get(1).contains("20.00"));

        tapRow(R.id.lvPayments, "30.00");
        choose("Update");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.etNotes)).setText("by card");
        // Here the update dialog is still the latest one, so press confirms it directly.
        press(DialogInterface.BUTTON_POSITIVE);

        // The first payment read back is the edited one. Its amount stays 30 while only the notes
        // change.
        Payment edited = app().getPaymentDataAccess(app()).getPaymentsByReminderId(power.id).get(0);
        assertEquals(latest.id, edited.id);
        assertEquals("by card", edited.comment);
        assertEquals(30, edited.amount, 0.001);
        assertTrue(texts(rowView(R.id.lvPayments, "30.00")).contains("by card"));
        // An edit makes the preview report RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    @Test
    public void paymentsPreviewRemovesAPaymentAndReportsTheChange() throws Exception {
        Reminder power = bill("Power", 120, day(0));
        pay(power, 20, day(-1));
        openMain();

        BillsPaymentPreviewActivity preview = openPaymentsOf(power);
        assertEquals(View.GONE, preview.findViewById(R.id.tvEmpty).getVisibility());
        ShadowActivity shadow = shadowOf(preview);
        // Until something changes, the preview's result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());

        tapRow(R.id.lvPayments, "20.00");
        choose("Remove");
        // The negative button of the confirmation keeps the payment.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, app().getPaymentDataAccess(app()).getPaymentsByReminderId(power.id).size());

        tapRow(R.id.lvPayments, "20.00");
        choose("Remove");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app().getPaymentDataAccess(app()).getPaymentsByReminderId(power.id).isEmpty());
        assertTrue(updates().contains("Payment for Power 20.00 was removed."));
        assertEquals(0, rows(R.id.lvPayments).size());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tvEmpty).getVisibility());
        // Removing the last payment shows the empty text and switches the result to RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    // Helpers

    private void openMain() throws Exception {
        // setup runs the full activity start-up before any list is read. screen is pointed at the
        // main screen for the row helpers.
        main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        screen = main;
        settle();
    }

    /**
     * Calls the activity's navigation listener with the drawer's own menu item, as a tap on that
     * item would.
     */
    private void openPage(int navId) throws Exception {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(navId));
        settle();
    }

    /**
     * The preview gets only the bill's id. screen is switched to it so that rows, rowView and
     * tapRow read its list, while the header helpers still use main.
     */
    private BillsPaymentPreviewActivity openPaymentsOf(Reminder reminder) throws Exception {
        Intent intent = new Intent(app(), BillsPaymentPreviewActivity.class).putExtra("reminderID", reminder.id);
        BillsPaymentPreviewActivity preview = Robolectric.buildActivity(BillsPaymentPreviewActivity.class, intent).setup().get();
        screen = preview;
        settle();
        return preview;
    }

    /**
     * The localized name of the payables type, as the app's data calls take it.
     */
    private String payables() {
        return app().getString(R.string.AccountType_Payables);
    }

    // Midnight of today plus offset days
    private static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        // The offset is added through Calendar, so it rolls across month ends: on the 31st, day(1)
        // is the 1st of the next month.
        calendar.setTime(CTools.removeTime(new Date()));
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }

    /**
     * Calendar clamps the day of month, so one month after 31 January is the last day of February.
     */
    private static Date nextMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day(0));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTime();
    }

    // A Sunday of this month, or a day of the six before it, all in the month
    private static Date sundayOfThisMonth(int daysBefore) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day(0));
        // The first Sunday on or after the 7th lies between the 7th and the 13th. Up to six days
        // before it is still the 1st or later. If the 7th is a Sunday, six days before is the 1st.
        calendar.set(Calendar.DATE, 7);
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.add(Calendar.DATE, -daysBefore);
        return calendar.getTime();
    }

    // Today and another day of the same month
    private static Date[] twoDaysOfThisMonth() {
        // Tomorrow is used unless it falls in the next month, and then yesterday is used. On 30
        // June that gives 29 June. Both cases cannot arise on one day.
        Date other = day(1);
        if (CTools.diffBetweenMonths(day(0), other) != 0) {
            other = day(-1);
        }
        return new Date[]{day(0), other};
    }

    // A payable bill with its own recurrence, made from the app's new-bill draft and stored
    private Reminder bill(String payTo, double amount, Date due) {
        // The new-bill draft supplies every field the test does not set. The fresh recurrence id
        // keeps each bill outside any series until inSeries joins it to one.
        Reminder reminder = app().resetReminder();
        reminder.payTo = payTo;
        reminder.amount = amount;
        reminder.dueDateTime = due;
        reminder.recurrenceId = YELTools.GenerateUniqueUID();
        app().getReminderDataAccess(app()).insert(reminder);
        return reminder;
    }

    private Reminder receivable(String payTo, double amount, Date due) {
        // Stored first as a bill, then updated with the receivable type and the "-2" category id.
        Reminder reminder = bill(payTo, amount, due);
        reminder.type = app().getString(R.string.AccountType_Receivable);
        reminder.categoryId = "-2";
        app().getReminderDataAccess(app()).update(reminder);
        return reminder;
    }

    private Reminder inSeries(Reminder reminder, String recurrenceId) {
        // Giving bills one shared recurrence id makes them occurrences of one series.
        reminder.recurrenceId = recurrenceId;
        app().getReminderDataAccess(app()).update(reminder);
        return reminder;
    }

    private String categoryId(String description) {
        // Matches the category description exactly among the payables categories. If none matches,
        // an AssertionError names the description and the test fails.
        for (Category category : app().getCategoryDataAccess(app()).getCategories(payables())) {
            if (category.description.equals(description)) {
                return category.id;
            }
        }
        throw new AssertionError(description);
    }

    private String photo() throws Exception {
        // The file holds three bytes. The tests check the returned path, the picture's visibility
        // and the preview intent.
        File file = new File(app().getAppFolderFile(), "bill.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file.getPath();
    }

    private String updates() {
        StringBuilder text = new StringBuilder();
        for (Update update : app().getUpdateDataAccess(app()).getTodaysUpdate()) {
            text.append(update.description).append('\n');
        }
        return text.toString();
    }

    // The visible texts of each row of a list, as its adapter draws them
    private List<String> rows(int listId) {
        ListView list = screen.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Rows run from the first position after the header views to the last position before the
        // footer views. getView with a null convertView builds each row afresh from the adapter.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    private int rowsContaining(int listId, String text) {
        // Counts rows whose joined text contains the text as a substring, so "Total (1)" counts
        // every group total with one bill.
        int count = 0;
        for (String row : rows(listId)) {
            if (row.contains(text)) {
                count++;
            }
        }
        return count;
    }

    private View rowView(int listId, String text) {
        ListView list = screen.findViewById(listId);
        // A fresh view of the first matching row, built from the adapter rather than taken from
        // the screen.
        return list.getAdapter().getView(rowPosition(list, text), null, list);
    }

    private static int rowPosition(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // Returns the adapter position, which counts the header views, of the first row containing
        // the text. If no row matches, an AssertionError names the text.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private void tapRow(int listId, String text) throws Exception {
        ListView list = screen.findViewById(listId);
        int position = rowPosition(list, text);
        // Passes the position as both the position and the id of the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private View headerView(int listId, int viewId) {
        ListView list = main.findViewById(listId);
        // Adapter position 0 is the list's header, read from the main screen's list.
        return list.getAdapter().getView(0, null, list).findViewById(viewId);
    }

    private String headerText(int listId, int viewId) {
        return ((TextView) headerView(listId, viewId)).getText().toString();
    }

    private static String monthTitle(Date date) {
        // Month name, a space, then the year, in the same form as the calendar title.
        return CTools.getMonthString(date) + " " + CTools.getYearString(date);
    }

    // The shown page of the Overview calendar
    private View calendarPage() {
        // Calendar page numbers are one higher than the pager's index, so the shown pager item i
        // is the fragment whose EXTRA_PAGE is i + 1.
        int page = BillsOverviewFragment.getInstance().mViewPager.getCurrentItem() + 1;
        for (Fragment fragment : BillsOverviewFragment.getInstance().getChildFragmentManager().getFragments()) {
            if (fragment instanceof CalendarFragment && fragment.getArguments().getInt(CalendarFragment.EXTRA_PAGE) == page) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no calendar page " + page);
    }

    // The cell of a day of the calendar's month: Sunday-first rows of seven
    private View cell(View page, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DATE);
        calendar.set(Calendar.DATE, 1);
        // The cells are numbered from 1 with the first column on Sunday. If the 1st is a Wednesday
        // (DAY_OF_WEEK 4), day 10 is 4 − 1 + 10 = 13, so the cell is rlBack13.
        int number = calendar.get(Calendar.DAY_OF_WEEK) - 1 + day;
        return page.findViewById(app().getResources().getIdentifier("rlBack" + number, "id", app().getPackageName()));
    }

    private int cellColour(View page, Date date) {
        // Reads the fill colour of the cell's GradientDrawable background.
        return ((GradientDrawable) cell(page, date).getBackground()).getColor().getDefaultColor();
    }

    // A finger drags the list up and holds it while the + button has time to move
    private void drag(int listId) throws Exception {
        ListView list = main.findViewById(listId);
        long now = SystemClock.uptimeMillis();
        // The press starts at y 500. The moves go from 460 up to 220 in steps of 40, seven moves
        // and 280 pixels in all, each timed 40 ms after the one before.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int y = 460; y >= 200; y -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The main looper then runs one second's worth of posted work before the button is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void scrollToEnd(int listId) throws Exception {
        ListView list = main.findViewById(listId);
        // Selecting the last row is what the list's end check reacts to, and settle lets the next
        // batch load.
        list.setSelection(list.getCount() - 1);
        settle();
    }

    // Labels of the latest list dialog
    private static List<String> menuLabels() {
        ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Menus built from YELMenu items are labelled by their text field. Other items are
            // labelled with toString.
            labels.add(item instanceof YELMenu.YELMenuItem ? ((YELMenu.YELMenuItem) item).text : item.toString());
        }
        return labels;
    }

    // Taps the entry with this label in the latest list dialog
    private static void choose(String label) throws Exception {
        // settle runs first, so a dialog opened by the preceding tap is the latest one. A missing
        // label fails the test and lists the labels offered.
        settle();
        int index = menuLabels().indexOf(label);
        if (index < 0) {
            fail(label + " not in " + menuLabels());
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle();
    }

    private static void press(int button) throws Exception {
        // Presses the button of whichever dialog is latest, then settles. A dialog kept in a
        // variable must be pressed directly instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    // Presses the calculator's keys
    private static void calculator(int... keys) {
        // Keys are pressed in order with no settle between them.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
    }

    private Intent startedFor(int requestCode, Class<?> screen) {
        // Each call takes the next intent off the main screen's queue of activities started for a
        // result. Its request code and target class are checked before the intent is returned.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }
}
