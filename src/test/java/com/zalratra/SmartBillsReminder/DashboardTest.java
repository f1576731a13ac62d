/*
 * Tests the main screen's dashboard: the three summary boxes, the report cards with their
 * settings, and the group-by filter of the category summary. `start` rebuilds the shared static
 * `activity` before each test, and every static helper reads that field. Tests store payable
 * reminders directly with `bill`, pay them, move through the drawer with `open`, and then check
 * views, toasts and dialogs. Card settings are checked by reading them back through a new
 * `CDashboard`, which shows they were saved.
 */
package com.zalratra.SmartBillsReminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.classes.CDashboard;
import com.zalratra.SmartBillsReminder.enumeration.ReportType;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Dashboard;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTestCase {

    /**
     * Static so the static helpers can reach it; it is replaced before each test.
     */
    static MainScreenActivity activity;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        settle();
    }

    /**
     * Power is due yesterday, costs 100 and has 30 paid, so 70 is overdue. Water is paid in full
     * and so is left out of Overdue. Rent is due today and Phone tomorrow. Tapping box 3 and
     * choosing entry 0 turns it into an Overdue box and saves 0 under that box's setting.
     */
    @Test
    public void summaryBoxesCountWhatIsLeftToPayAndATapChoosesTheBucket() throws Exception {
        Reminder power = bill("Power", 100, daysFromNow(-1), "-1");
        pay(power, 30, new Date());
        pay(bill("Water", 40, daysFromNow(-2), "-1"), 40, new Date());
        bill("Rent", 50, daysFromNow(0), "-1");
        bill("Phone", 20, daysFromNow(1), "-1");
        open(R.id.nav_dashboard);

        assertBox(1, "Overdue", 1, 70);
        assertBox(2, "Due today", 1, 50);
        assertBox(3, "Due tomorrow", 1, 20);

        activity.findViewById(R.id.llBox3).performClick();
        choose(0);
        assertBox(3, "Overdue", 1, 70);
        assertEquals(0, activity.getConfig().GetInteger("defaultDashboardBoxPayables3", -1));
    }

    /**
     * Box settings 3, 4 and 6 are expected to select this week, next week and next month. Rent,
     * due today, counts in this week, and Phone, due in seven days, counts in next week. Phone
     * also counts in next month when seven days from today passes the end of this month. For
     * example, on day 28 of a 30-day month, 28 + 7 = 35 > 30, so next month has 2 bills totalling
     * 20 + 40 = 60.
     */
    @Test
    public void weekAndMonthBucketsCountByCalendarWeekAndMonth() throws Exception {
        bill("Rent", 10, daysFromNow(0), "-1");
        bill("Phone", 20, daysFromNow(7), "-1");
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        nextMonth.set(Calendar.DATE, 15);
        bill("Tax", 40, nextMonth.getTime(), "-1");
        activity.getConfig().SetSettings("defaultDashboardBoxPayables1", 3);
        activity.getConfig().SetSettings("defaultDashboardBoxPayables2", 4);
        activity.getConfig().SetSettings("defaultDashboardBoxPayables3", 6);
        open(R.id.nav_dashboard);

        assertBox(1, "Due this week", 1, 10);
        assertBox(2, "Due next week", 1, 20);
        boolean phoneNextMonth = Calendar.getInstance().get(Calendar.DATE) + 7 > Calendar.getInstance().getActualMaximum(Calendar.DATE);
        assertBox(3, "Due next month", phoneNextMonth ? 2 : 1, phoneNextMonth ? 60 : 40);
    }

    @Test
    public void aDashboardSettingThatDoesNotParseShowsNoCardsAndSaysSo() throws Exception {
        // "[{" is a value that cannot be parsed as a dashboard, so no report cards are added and a
        // toast explains why.
        activity.getConfig().SetSettings("Dashboard", "[{");
        open(R.id.nav_dashboard);

        // The summary alone
        assertEquals(1, container().getChildCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to initialise Dashboard."));
    }

    /**
     * The first bar holds the two bills due this month, 100 + 50 = 150, and the second holds the
     * 30 paid. The pie's slice holds 150 as well.
     */
    @Test
    public void defaultCardsShowBillsVsPaidAndMonthlyDuesForTheYear() throws Exception {
        Reminder power = bill("Power", 100, daysFromNow(0), "-1");
        bill("Rent", 50, daysFromNow(0), "-1");
        pay(power, 30, new Date());
        open(R.id.nav_dashboard);

        View billsVsPaid = card(0);
        assertEquals("Bills vs Paid", text(billsVsPaid, R.id.tvTitle));
        assertEquals("This year", text(billsVsPaid, R.id.tvMonth));
        View bars = billsVsPaid.findViewById(R.id.bcGraph);
        assertEquals(View.VISIBLE, bars.getVisibility());
        tap(bars, bars.getWidth() / 4f, bars.getHeight() / 2f);
        assertEquals(activity.doubleToCurrency(150.0), ShadowToast.getTextOfLatestToast());
        // One payment of 30 over two bills of the month counts once
        tap(bars, bars.getWidth() * 3 / 4f, bars.getHeight() / 2f);
        assertEquals(activity.doubleToCurrency(30.0), ShadowToast.getTextOfLatestToast());

        View monthlyDues = card(1);
        assertEquals("Monthly Dues", text(monthlyDues, R.id.tvTitle));
        View pie = monthlyDues.findViewById(R.id.pcGraph);
        assertEquals(View.VISIBLE, pie.getVisibility());
        tapPie(pie);
        assertEquals(activity.doubleToCurrency(150.0), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each change is made through its own dialog, and at the end all of them are read back from
     * storage. Entry 2 of the size list is saved as size 3 and gives a 260dp card height. Closing
     * the second card leaves the summary and one card, and one saved card.
     */
    @Test
    public void aCardsReportMonthChartAndSizeCanBeChangedAndTheCardRemoved() throws Exception {
        open(R.id.nav_dashboard);
        View card = card(0);

        card.findViewById(R.id.tvTitle).performClick();
        choose(ReportType.REPORT_BALANCE_SUMMARY.toValue());
        assertEquals("Balance Summary", text(card, R.id.tvTitle));

        int month = Calendar.getInstance().get(Calendar.MONTH);
        card.findViewById(R.id.tvMonth).performClick();
        choose(month);
        assertEquals(new SimpleDateFormat("MMMM").format(new Date()), text(card, R.id.tvMonth));

        card.findViewById(R.id.ivGraph).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.hbcGraph).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.bcGraph).getVisibility());

        card.findViewById(R.id.ivResize).performClick();
        assertEquals("Resizing to 60%", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.ivResize).performLongClick();
        choose(2);
        assertEquals("Resizing to 30%", ShadowToast.getTextOfLatestToast());
        assertEquals(Math.round(260 * activity.getResources().getDisplayMetrics().density), card.getLayoutParams().height);

        Dashboard saved = new CDashboard(activity).getDashboard().get(0);
        assertEquals(ReportType.REPORT_BALANCE_SUMMARY, saved.reportType);
        assertEquals(month, saved.month);
        assertEquals(2, saved.graphType);
        assertEquals(3, saved.graphSize);

        card(1).findViewById(R.id.ivClose).performClick();
        assertEquals(app().getString(R.string.dashboard_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, container().getChildCount());
        assertEquals(1, new CDashboard(activity).getDashboard().size());
    }

    /**
     * The looper is run on for one second while the finger is down, so the long press fires and
     * opens the size dialog. After cancelling, the release must not start a plain resize, so the
     * saved size stays 5.
     */
    @Test
    public void aLongPressOnResizeOpensTheSizeChoiceAlone() throws Exception {
        open(R.id.nav_dashboard);
        View resize = card(0).findViewById(R.id.ivResize);
        // Press and hold past the long-press time, cancel the size choice, then release
        long now = SystemClock.uptimeMillis();
        resize.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        resize.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();

        assertEquals(5, new CDashboard(activity).getDashboard().get(0).graphSize);
    }

    /**
     * The first card is closed, and a new card is added from the report screen's dashboard menu
     * action. Closing `card(1)`, the added card, must remove only that card. The container then
     * holds the summary and Monthly Dues.
     */
    @Test
    public void closingACardAddedAfterAnotherWasClosedRemovesThatCardAlone() throws Exception {
        open(R.id.nav_dashboard);
        card(0).findViewById(R.id.ivClose).performClick();
        open(R.id.nav_report);
        shadowOf(activity).clickMenuItem(R.id.action_dashboard);
        open(R.id.nav_dashboard);
        card(1).findViewById(R.id.ivClose).performClick();

        open(R.id.nav_dashboard);
        assertEquals(2, container().getChildCount());
        assertEquals("Monthly Dues", text(card(0), R.id.tvTitle));
    }

    /**
     * With no payments, the no-data layout shows instead of the chart. Entry 4 counts last year's
     * payment of 80, so the first bar, Accommodation, shows 80. "This Month" counts only this
     * month's 25, so the first bar is then Utilities.
     */
    @Test
    public void groupByChoosesThePeriodOfTheCategorySummary() throws Exception {
        open(R.id.nav_dashboard);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoDataAvailable).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llGraphLayout).getVisibility());

        pay(bill("Power", 100, daysFromNow(0), category(R.string.str_class_databases_Utilities)), 25, new Date());
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        pay(bill("Flat", 200, lastYear.getTime(), category(R.string.str_class_databases_Accommodation)), 80, lastYear.getTime());

        TextView groupBy = activity.findViewById(R.id.tvGroupBy);
        groupBy.performClick();
        chooseItem(4);
        assertEquals(View.GONE, activity.findViewById(R.id.llNoDataAvailable).getVisibility());
        View chart = activity.findViewById(R.id.bcGraph);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // Categories by name: Accommodation, then Utilities
        tap(chart, chart.getWidth() / 4f, chart.getHeight() / 2f);
        assertEquals(activity.doubleToCurrency(80.0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        groupBy.performClick();
        chooseItem(0);
        assertEquals("This Month", groupBy.getText().toString());
        tap(chart, chart.getWidth() / 4f, chart.getHeight() / 2f);
        assertEquals(activity.doubleToCurrency(25.0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Each payment is made on its own bill's due date. In January, last month falls in the
     * previous year, so Food's 40 moves from "This Year" to "Last Year".
     */
    @Test
    public void groupsCountPaymentsByTheMonthOrYearTheyWereMade() {
        Calendar now = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        String utilities = category(R.string.str_class_databases_Utilities);
        String food = category(R.string.str_class_databases_Food);
        String flat = category(R.string.str_class_databases_Accommodation);
        pay(bill("Power", 100, now.getTime(), utilities), 25, now.getTime());
        pay(bill("Market", 100, lastMonth.getTime(), food), 40, lastMonth.getTime());
        pay(bill("Flat", 200, lastYear.getTime(), flat), 80, lastYear.getTime());

        assertPaid("This Month", 25, 0, 0, utilities, food, flat);
        assertPaid("Last Month", 0, 40, 0, utilities, food, flat);
        boolean january = now.get(Calendar.MONTH) == Calendar.JANUARY;
        assertPaid("This Year", 25, january ? 0 : 40, 0, utilities, food, flat);
        assertPaid("Last Year", 0, january ? 40 : 0, 80, utilities, food, flat);
        assertPaid("No Filter", 25, 40, 80, utilities, food, flat);
    }

    /**
     * `ids` lines up with the three amounts by position. Categories not in `ids` are skipped, and
     * each matching total must agree within 0.001.
     */
    private void assertPaid(String group, double utilities, double food, double flat, String... ids) {
        double[] paid = {utilities, food, flat};
        for (Category category : activity.getCategoryDataAccess().getCategoriesGroupByType(activity.getString(R.string.AccountType_Payables), group)) {
            for (int i = 0; i < ids.length; i++) {
                if (category.id.equals(ids[i])) {
                    assertEquals(group + " " + category.description, paid[i], category.totalPaid, 0.001);
                }
            }
        }
    }

    private void assertBox(int box, String title, int count, double amount) {
        assertEquals(title, ((TextView) activity.findViewById(id("tvBox" + box + "Title"))).getText().toString());
        assertEquals(String.valueOf(count), ((TextView) activity.findViewById(id("tvBox" + box + "Value"))).getText().toString());
        assertEquals(activity.doubleToCurrency(amount), ((TextView) activity.findViewById(id("tvBox" + box + "Amount"))).getText().toString());
    }

    /**
     * Finds a view id by its resource name, so a box number can be built into names such as
     * `tvBox2Title`.
     */
    private static int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static ViewGroup container() {
        return activity.findViewById(R.id.llContainer);
    }

    // The n-th report card under the summary
    static View card(int n) {
        return container().getChildAt(n + 1);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void open(int navId) throws Exception {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Calls the drawer's handler directly with the menu item, without opening the drawer.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(navId));
        settle();
    }

    // Picks an entry of the latest single-choice dialog and presses OK
    static void choose(int index) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    // Picks an entry of the latest list dialog
    static void chooseItem(int index) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle();
    }

    /**
     * Finds the payable category whose description equals the string resource. The test fails if
     * none matches.
     */
    static String category(int nameId) {
        for (Category c : activity.getCategoryDataAccess().getCategories(activity.getString(R.string.AccountType_Payables))) {
            if (c.description.equals(activity.getString(nameId))) {
                return c.id;
            }
        }
        throw new AssertionError(nameId);
    }

    static Date daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * The reminder date and reminder time are set to the due date. Each bill gets a new id and a
     * new recurrence id, so every bill is separate and active.
     */
    static Reminder bill(String payTo, double amount, Date due, String categoryId) {
        Reminder reminder = new Reminder();
        reminder.id = YELTools.GenerateUniqueUID();
        reminder.recurrenceId = YELTools.GenerateUniqueUID();
        reminder.payTo = payTo;
        reminder.amount = amount;
        reminder.comment = "";
        reminder.type = activity.getString(R.string.AccountType_Payables);
        reminder.categoryId = categoryId;
        reminder.dueDateTime = due;
        reminder.reminderDate = due;
        reminder.timeOfReminder = due;
        reminder.active = true;
        activity.getReminderDataAccess().insert(reminder);
        return reminder;
    }

    /**
     * A down event and an up event at the same time and point count as a tap at (x, y), not a long
     * press.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    // The middle of the pie, drawn in the left half of the chart
    static void tapPie(View pie) {
        // Using a quarter of the width for both x and y puts the tap in the middle of a square
        // drawn in the left half.
        tap(pie, pie.getWidth() / 4f, pie.getWidth() / 4f);
    }
}
