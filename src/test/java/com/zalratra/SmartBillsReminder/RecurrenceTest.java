/*
 * Tests the entry screen's recurrences. Page 2's fields are filled through the UI, page 3 turns
 * the draft recurrence into dated occurrences and a grouped preview, and the save stores one
 * reminder per occurrence linked to the recurrence. The UI steps come from BillEntryTest's static
 * helpers. Most cases skip the UI: plan resets the app's draft Recurrence and sets its fields
 * directly. dueDates then calls page 3's createReminder, which takes no recurrence, so page 3
 * works from that shared draft, and waits for the callback. Days are compared as yyyy-MM-dd
 * strings in the default time zone.
 */
package com.zalratra.SmartBillsReminder;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalratra.SmartBillsReminder.activity.BillsAlertEntryActivity;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.manager.BillsAlertEntryPage1Manager;
import com.zalratra.SmartBillsReminder.manager.BillsAlertEntryPage2Manager;
import com.zalratra.SmartBillsReminder.manager.BillsAlertEntryPage3Manager;
import com.zalratra.SmartBillsReminder.model.Recurrence;
import com.zalratra.SmartBillsReminder.model.Reminder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.zalratra.SmartBillsReminder.BillEntryTest.calculator;
import static com.zalratra.SmartBillsReminder.BillEntryTest.choose;
import static com.zalratra.SmartBillsReminder.BillEntryTest.page;
import static com.zalratra.SmartBillsReminder.BillEntryTest.press;
import static com.zalratra.SmartBillsReminder.BillEntryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recurrence patterns of page 2 of the entry screen, the occurrences page 3 makes of them, its preview, and
 * the series the save stores.
 */
public class RecurrenceTest extends AppTestCase {

    /**
     * Parses to local midnight. The same pattern formats results, so comparisons ignore the time
     * of day.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    @Test
    public void weeklyBillSetOnPage2IsPreviewedByMonthAndSavedAsPreviewed() throws Exception {
        BillsAlertEntryActivity entry = BillEntryTest.openEntry(null, true, DAY.parse("2030-01-14"));
        View page1 = page(entry, BillsAlertEntryPage1Manager.class).getView();
        // Calculator keys clear, 1, 0 and then OK set the amount to 10, the 10.00 seen in every
        // preview row.
        page1.findViewById(R.id.tvAmount).performClick();
        calculator(R.id.btnClear, R.id.btn1, R.id.btn0);
        press(DialogInterface.BUTTON_POSITIVE);

        // Every 2 weeks on Monday (checked by default) and Thursday, 6 times, from Monday 14 January 2030
        ViewPager pager = entry.findViewById(R.id.vpBillsAlertEntry);
        // Index 1 is page 2 and index 2 below is page 3.
        pager.setCurrentItem(1);
        View page2 = page(entry, BillsAlertEntryPage2Manager.class).getView();
        page2.findViewById(R.id.tvRecurrencePattern).performClick();
        choose("Weekly");
        page2.findViewById(R.id.etWeeklyRecurEveryXWeeksOn).performClick();
        calculator(R.id.btnClear, R.id.btn2);
        press(DialogInterface.BUTTON_POSITIVE);
        ((CheckBox) page2.findViewById(R.id.cbThursday)).setChecked(true);
        page2.findViewById(R.id.etEndAfterRangeWeekly).performClick();
        calculator(R.id.btnClear, R.id.btn6);
        press(DialogInterface.BUTTON_POSITIVE);

        pager.setCurrentItem(2);
        // 200 ms of looper time and then settle, so the preview started by the page change is
        // shown before the rows are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        settle();
        // Rows are grouped by month with a count and a sum. Every 2 weeks skips the week of the
        // 21st: January has 14, 17, 28 and 31 (4 × 10 = 40.00) and February has 11 and 14 (20.00).
        // The sixth bill ends the series.
        assertEquals(Arrays.asList(
                "January 2030", item("2030-01-14"), item("2030-01-17"), item("2030-01-28"), item("2030-01-31"), "Total (4) | 40.00",
                "February 2030", item("2030-02-11"), item("2030-02-14"), "Total (2) | 20.00"),
                rows(entry, R.id.lvReminders));
        // 6 bills × 10.00.
        assertEquals("60.00", ((TextView) entry.findViewById(R.id.tvOverAllTotal)).getText().toString());

        BillEntryTest.save(entry);
        // The app's draft recurrence carries the id the save gave it, and is reloaded from storage
        // by that id.
        Recurrence saved = app().getRecurrenceDataAccess(app()).getRecurrenceById(app().getRecurrence().id);
        // The stored pattern is 2, the value plan(2, …) uses for weekly below.
        assertEquals(2, saved.recurrencePattern);
        ArrayList<Reminder> series = app().getReminderDataAccess(app()).getRemindersByRecurrenceId(saved.id);
        List<String> due = new ArrayList<>();
        for (Reminder reminder : series) {
            due.add(DAY.format(reminder.dueDateTime));
            // Every stored reminder keeps the amount of 10.
            assertEquals(10, reminder.amount, 0.001);
        }
        assertEquals("[2030-01-14, 2030-01-17, 2030-01-28, 2030-01-31, 2030-02-11, 2030-02-14]", due.toString());
    }

    @Test
    public void eachPatternAndEndGivesItsDueDates() throws Exception {
        // A fresh entry screen; only its page 3 manager's createReminder is used below.
        BillsAlertEntryPage3Manager page3 = page(BillEntryTest.openEntry(null, true, new Date()), BillsAlertEntryPage3Manager.class);

        // One time only: its due date alone, whatever the range says
        plan(0, "2030-01-14").reminderDate = DAY.parse("2030-01-20");
        assertEquals("[2030-01-20]", dueDates(page3).toString());

        // Daily: every X days, or every day; the start counts as the first; an end date is always the last bill
        Recurrence r = endAfter(plan(1, "2030-01-14"), 4);
        // Every 3 days, 4 times, counting the start.
        r.recurrenceDailyEveryXDaysValue = 3;
        assertEquals("[2030-01-14, 2030-01-17, 2030-01-20, 2030-01-23]", dueDates(page3).toString());
        r = endAfter(plan(1, "2030-01-14"), 3);
        r.recurrenceDailySelection1 = false;
        // With the second daily choice the day interval is not used; 3 occurrences give 14, 15 and
        // 16 January.
        r.recurrenceDailySelection2 = true;
        assertEquals("[2030-01-14, 2030-01-15, 2030-01-16]", dueDates(page3).toString());
        r = endBy(plan(1, "2030-01-14"), "2030-02-01");
        // Every 10 days: 14 and 24 January. The next, 3 February, would pass the end, so the end
        // date 1 February closes the list.
        r.recurrenceDailyEveryXDaysValue = 10;
        assertEquals("[2030-01-14, 2030-01-24, 2030-02-01]", dueDates(page3).toString());
        r = noEnd(plan(1, "2030-01-14"));
        // With no end, 14 January plus 100 days is 24 April (17 + 28 + 31 + 24 days).
        r.recurrenceDailyEveryXDaysValue = 100;
        List<String> dates = dueDates(page3);
        assertEquals("2030-04-24", dates.get(1));
        // The series with no end runs up to ten years from today, and that day is its last entry.
        assertEquals(DAY.format(yearsFromNow(10)), dates.get(dates.size() - 1));

        // Weekly on chosen days: the start and the end date are bills even off those days
        r = endBy(plan(2, "2030-01-14"), "2030-02-01");
        r.recurrenceWeeklyEveryXWeeksValue = 1;
        r.recurrenceWeeklyOnMonday = false;
        r.recurrenceWeeklyOnWednesday = true;
        // The start, Monday the 14th, and the end, Friday 1 February, are listed besides the
        // Wednesdays 16, 23 and 30.
        assertEquals("[2030-01-14, 2030-01-16, 2030-01-23, 2030-01-30, 2030-02-01]", dueDates(page3).toString());
        r = noEnd(plan(2, "2030-01-14"));
        r.recurrenceWeeklyEveryXWeeksValue = 52;
        // With a 52-week step the last bill falls within one period before ten years from now.
        assertLastWithin(dueDates(page3), yearsFromNow(10), 52 * 7);

        // Monthly on day D of every N months, kept within short months
        r = endAfter(plan(3, "2030-01-31"), 4);
        r.recurrenceMonthlyEveryXDay = 31;
        r.recurrenceMonthlyEveryXMonth = 1;
        // Day 31 is held to the month's last day: 28 February and 30 April.
        assertEquals("[2030-01-31, 2030-02-28, 2030-03-31, 2030-04-30]", dueDates(page3).toString());
        r = endBy(plan(3, "2030-01-14"), "2030-06-20");
        r.recurrenceMonthlyEveryXDay = 14;
        r.recurrenceMonthlyEveryXMonth = 2;
        // Every 2 months on the 14th gives January, March and May. 14 July is past 20 June, so the
        // end date closes the list.
        assertEquals("[2030-01-14, 2030-03-14, 2030-05-14, 2030-06-20]", dueDates(page3).toString());
        r = noEnd(plan(3, "2030-01-14"));
        r.recurrenceMonthlyEveryXDay = 14;
        r.recurrenceMonthlyEveryXMonth = 12;
        // Monthly with no end runs up to 100 years from now, not ten, and the last of the 12-month
        // steps falls within 366 days of that.
        assertLastWithin(dueDates(page3), yearsFromNow(100), 366);

        // Monthly on the nth weekday: the second Wednesday of every month
        r = endAfter(plan(3, "2030-01-09"), 3);
        r.recurrenceMonthlySelection1 = false;
        r.recurrenceMonthlySelection2 = true;
        r.recurrenceMonthlyTheNthWeekday = 1;
        r.recurrenceMonthlyOfXWeekday = 3;
        r.recurrenceMonthlyOfEveryXMonths = 1;
        // The expected dates are the second Wednesdays of January to March 2030.
        assertEquals("[2030-01-09, 2030-02-13, 2030-03-13]", dueDates(page3).toString());
        // The last Friday: February 2030 has four, so its fourth
        r = endAfter(plan(3, "2030-01-25"), 3);
        r.recurrenceMonthlySelection1 = false;
        r.recurrenceMonthlySelection2 = true;
        r.recurrenceMonthlyTheNthWeekday = 4;
        r.recurrenceMonthlyOfXWeekday = 5;
        r.recurrenceMonthlyOfEveryXMonths = 1;
        // 25 January, 22 February and 29 March are the last Fridays of those months.
        assertEquals("[2030-01-25, 2030-02-22, 2030-03-29]", dueDates(page3).toString());

        // Yearly on a month and day, or on the nth weekday of a month, every N years
        r = endAfter(plan(4, "2030-03-14"), 3);
        // With Calendar-style 0-based months, 2 is March, which the yearly results show.
        r.recurrenceYearlyOnXMonth = 2;
        r.recurrenceYearlyOnXDay = 14;
        r.recurrenceYearlyRecurEveryXYears = 1;
        assertEquals("[2030-03-14, 2031-03-14, 2032-03-14]", dueDates(page3).toString());
        r = endBy(plan(4, "2030-09-02"), "2034-12-31");
        r.recurrenceYearlySelection1 = false;
        r.recurrenceYearlySelection2 = true;
        r.recurrenceYearlyTheNthWeekday = 0;
        r.recurrenceYearlyOfXWeekday = 1;
        r.recurrenceYearlyOfEveryXMonths = 8;
        r.recurrenceYearlyRecurEveryXYears = 2;
        // The first Mondays of September in every second year (2 September 2030, 6 September 2032,
        // 4 September 2034), then the end date.
        assertEquals("[2030-09-02, 2032-09-06, 2034-09-04, 2034-12-31]", dueDates(page3).toString());
    }

    @Test
    public void aStartOffThePatternIsTheFirstOccurrenceAndTheEndDateIsListedOnce() throws Exception {
        BillsAlertEntryPage3Manager page3 = page(BillEntryTest.openEntry(null, true, new Date()), BillsAlertEntryPage3Manager.class);

        // Weekly on Wednesday from Monday 14 January: 3 times, or until Wednesday 30 January
        Recurrence r = endAfter(plan(2, "2030-01-14"), 3);
        r.recurrenceWeeklyEveryXWeeksValue = 1;
        r.recurrenceWeeklyOnMonday = false;
        r.recurrenceWeeklyOnWednesday = true;
        // Three occurrences count the off-pattern start, so only two Wednesdays follow.
        assertEquals("[2030-01-14, 2030-01-16, 2030-01-23]", dueDates(page3).toString());
        endBy(r, "2030-01-30");
        // 30 January is both a Wednesday and the end date, and it appears once.
        assertEquals("[2030-01-14, 2030-01-16, 2030-01-23, 2030-01-30]", dueDates(page3).toString());

        // Monthly on the second Wednesday from 5 January, 3 times; from 20 January, until 13 March
        r = endAfter(plan(3, "2030-01-05"), 3);
        r.recurrenceMonthlySelection1 = false;
        r.recurrenceMonthlySelection2 = true;
        r.recurrenceMonthlyTheNthWeekday = 1;
        r.recurrenceMonthlyOfXWeekday = 3;
        r.recurrenceMonthlyOfEveryXMonths = 1;
        // 5 January is not a second Wednesday but still comes first, followed by 9 January and 13
        // February.
        assertEquals("[2030-01-05, 2030-01-09, 2030-02-13]", dueDates(page3).toString());
        // Starting on 20 January, after that month's second Wednesday, January holds only the
        // start. The end date 13 March is itself a second Wednesday and appears once.
        endBy(r, "2030-03-13").recurrenceRangeStartDate = DAY.parse("2030-01-20");
        assertEquals("[2030-01-20, 2030-02-13, 2030-03-13]", dueDates(page3).toString());

        // Yearly on 29 February, the 28th in common years, until 29 February 2032
        r = endBy(plan(4, "2030-01-10"), "2032-02-29");
        r.recurrenceYearlyOnXMonth = 1;
        r.recurrenceYearlyOnXDay = 29;
        r.recurrenceYearlyRecurEveryXYears = 1;
        // 2030 and 2031 are common years, so 28 February. 2032 is a leap year, whose 29th is also
        // the end date.
        assertEquals("[2030-01-10, 2030-02-28, 2031-02-28, 2032-02-29]", dueDates(page3).toString());
    }

    @Test
    public void leavingTheScreenWhileThePreviewIsBuiltIsSafe() throws Exception {
        // The screen is given its starting day through the defaultDate extra, in CTools' date
        // format.
        Intent intent = new Intent(app(), BillsAlertEntryActivity.class).putExtra("defaultDate", CTools.dateToString(new Date()));
        ActivityController<BillsAlertEntryActivity> controller = Robolectric.buildActivity(BillsAlertEntryActivity.class, intent).setup();
        settle();
        ((ViewPager) controller.get().findViewById(R.id.vpBillsAlertEntry)).setCurrentItem(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The preview is built in the background; its result waits for the UI thread while the screen closes
        Thread.sleep(500);
        // The real-time sleep above lets the background preview finish and post its result, and
        // then the screen is destroyed. The test passes if idle() then runs that result without
        // throwing.
        controller.pause().stop().destroy();
        idle();
    }

    // Helpers

    // A preview row of a 10.00 bill due on this day
    private static String item(String day) throws Exception {
        // Matches a preview row: the day in CTools' format, " | ", and the amount.
        return CTools.dateToString(DAY.parse(day)) + " | 10.00";
    }

    // A fresh draft recurrence of this pattern starting on this day, as page 2 leaves it
    private Recurrence plan(int pattern, String start) throws Exception {
        // Resetting replaces the app's draft, which dueDates then has page 3 read.
        Recurrence recurrence = app().resetRecurrence();
        recurrence.recurrencePattern = pattern;
        recurrence.recurrenceRangeStartDate = DAY.parse(start);
        return recurrence;
    }

    private static Recurrence noEnd(Recurrence recurrence) {
        return range(recurrence, true, false, false);
    }

    private static Recurrence endAfter(Recurrence recurrence, int occurrences) {
        recurrence.recurrenceRangeEndAfterXOccurrences = occurrences;
        return range(recurrence, false, true, false);
    }

    private static Recurrence endBy(Recurrence recurrence, String day) throws Exception {
        recurrence.recurrenceRangeEndByDate = DAY.parse(day);
        return range(recurrence, false, false, true);
    }

    /**
     * Sets exactly one of the three range choices: no end, end after a count, or end by a date.
     */
    private static Recurrence range(Recurrence recurrence, boolean noEnd, boolean after, boolean by) {
        recurrence.recurrenceRangeSelection1 = noEnd;
        recurrence.recurrenceRangeSelection2 = after;
        recurrence.recurrenceRangeSelection3 = by;
        return recurrence;
    }

    // The due dates page 3 makes of the draft recurrence, in order
    private static List<String> dueDates(BillsAlertEntryPage3Manager page3) throws Exception {
        List<String> dates = new ArrayList<>();
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must flag completion.
        boolean[] done = {false};
        // Only the occurrence list is used; the callback's count and total are ignored.
        page3.createReminder((totalCount, totalAmount, data) -> {
            for (BillsAlertEntryPage3Manager.NotificationReminders occurrence : data) {
                dates.add(DAY.format(occurrence.dueDateTime));
            }
            done[0] = true;
        });
        // The occurrences are built in the background, so the result is read only after the
        // callback has set done.
        waitUntil(() -> done[0]);
        return dates;
    }

    private static Date yearsFromNow(int years) {
        Calendar calendar = Calendar.getInstance();
        // Counts from the current moment; DAY.format drops the time of day when the result is
        // compared.
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    // With no end, the last bill falls within one period before the limit
    private static void assertLastWithin(List<String> dates, Date limit, int periodDays) throws Exception {
        Date last = DAY.parse(dates.get(dates.size() - 1));
        // The gap in whole days (86400000 ms each) must be under one period, and the last bill
        // must not be after the limit. The list is the failure message.
        assertTrue(dates.toString(), !last.after(limit) && (limit.getTime() - last.getTime()) / 86400000L < periodDays);
    }
}
