/*
 * Drives the report page of MainScreenActivity through DashboardTest's static helpers, which all
 * act on the static activity field that start() sets before each test. Each test creates bills and
 * payments, then opens the report page. It either picks the report type, month and graph in the
 * page's dialogs or presets them through the config keys defaultReportingType,
 * defaultReportingMonth and defaultReportingGraph. It reads the labels and taps chart positions,
 * taking each tapped value from the latest toast as formatted by doubleToCurrency. The last test
 * adds the current report to the dashboard and checks the new card.
 */
package com.zalratra.SmartBillsReminder;

import android.view.View;

import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.classes.CDashboard;
import com.zalratra.SmartBillsReminder.enumeration.ReportType;
import com.zalratra.SmartBillsReminder.model.Dashboard;
import com.zalratra.SmartBillsReminder.model.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static com.zalratra.SmartBillsReminder.DashboardTest.activity;
import static com.zalratra.SmartBillsReminder.DashboardTest.bill;
import static com.zalratra.SmartBillsReminder.DashboardTest.card;
import static com.zalratra.SmartBillsReminder.DashboardTest.category;
import static com.zalratra.SmartBillsReminder.DashboardTest.choose;
import static com.zalratra.SmartBillsReminder.DashboardTest.chooseItem;
import static com.zalratra.SmartBillsReminder.DashboardTest.open;
import static com.zalratra.SmartBillsReminder.DashboardTest.tap;
import static com.zalratra.SmartBillsReminder.DashboardTest.tapPie;
import static com.zalratra.SmartBillsReminder.DashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReportsTest extends AppTestCase {

    @Before
    public void start() throws Exception {
        // DashboardTest's helpers read this shared static, so it must be set before any of them
        // runs; a fresh activity per test keeps one test's screen out of the next.
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        settle();
    }

    @Test
    public void reportsPageShowsTheChosenReportMonthAndChartAndATapShowsTheAmount() throws Exception {
        Reminder power = bill("Power", 100, new Date(), category(R.string.str_class_databases_Utilities));
        Reminder flat = bill("Flat", 50, new Date(), category(R.string.str_class_databases_Accommodation));
        pay(power, 30, new Date());
        open(R.id.nav_report);

        View page = activity.findViewById(R.id.content_main);
        assertEquals("Balance Summary", text(page, R.id.tvReportType));
        assertEquals("This year", text(page, R.id.tvMonths));
        assertEquals("Bar Chart", text(page, R.id.tvGraph));
        View bars = page.findViewById(R.id.bcGraph);
        // A tap at a quarter of the width hits the first bar; its 120 equals the 150 billed for
        // both bills less the 30 paid.
        tap(bars, bars.getWidth() / 4f, bars.getHeight() / 2f);
        assertEquals(activity.doubleToCurrency(120.0), ShadowToast.getTextOfLatestToast());
        // One payment of 30 over two bills of the year counts once
        tap(bars, bars.getWidth() * 3 / 4f, bars.getHeight() / 2f);
        assertEquals(activity.doubleToCurrency(30.0), ShadowToast.getTextOfLatestToast());

        pay(flat, 45, new Date());
        page.findViewById(R.id.tvReportType).performClick();
        // choose takes a list position, so the report type's value and the 0-based Calendar month
        // are used directly as positions in their dialogs.
        choose(ReportType.REPORT_BY_CATEGORY.toValue());
        page.findViewById(R.id.tvMonths).performClick();
        choose(Calendar.getInstance().get(Calendar.MONTH));
        page.findViewById(R.id.tvGraph).performClick();
        // The second graph type in the list is the one labelled Pie Chart below.
        chooseItem(1);
        assertEquals("By Category (Payment)", text(page, R.id.tvReportType));
        assertEquals(new SimpleDateFormat("MMMM").format(new Date()), text(page, R.id.tvMonths));
        assertEquals("Pie Chart", text(page, R.id.tvGraph));
        View pie = page.findViewById(R.id.pcGraph);
        assertEquals(View.VISIBLE, pie.getVisibility());
        // Switching to the pie hides the bar chart as GONE, not just INVISIBLE.
        assertEquals(View.GONE, bars.getVisibility());
        // Accommodation's 45 is the first slice
        tapPie(pie);
        assertEquals(activity.doubleToCurrency(45.0), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChosenMonthIsNamedItselfOnAnyDayOfTheMonth() throws Exception {
        // February, which the 29th, 30th and 31st would roll into March
        activity.getConfig().SetSettings("defaultReportingMonth", Calendar.FEBRUARY);
        // The setting holds a 0-based Calendar month constant, as set above.
        open(R.id.nav_report);

        assertEquals(new DateFormatSymbols().getMonths()[Calendar.FEBRUARY], text(activity.findViewById(R.id.content_main), R.id.tvMonths));
    }

    @Test
    public void top5ShowsTheFiveCategoriesWithTheMostPaid() throws Exception {
        // Six categories paid 10 to 60 (10 * (i + 1)), so Top 5 must leave out Food's 10.
        int[] names = {R.string.str_class_databases_Food, R.string.str_class_databases_Pets, R.string.str_class_databases_Tax,
                R.string.str_class_databases_Loan, R.string.str_class_databases_Utilities, R.string.str_class_databases_Household};
        for (int i = 0; i < names.length; i++) {
            pay(bill("Bill " + i, 100, new Date(), category(names[i])), 10 * (i + 1), new Date());
        }
        activity.getConfig().SetSettings("defaultReportingType", ReportType.REPORT_TOP_5_CATEGORY.toValue());
        // Graph setting 2 is the one that shows the horizontal bar chart hbcGraph read below.
        activity.getConfig().SetSettings("defaultReportingGraph", 2);
        open(R.id.nav_report);

        View rows = activity.findViewById(R.id.hbcGraph);
        ArrayList<String> shown = new ArrayList<>();
        for (int row = 0; row < 5; row++) {
            // Taps the middle of each fifth of the height; for example, row 0 is tapped at height
            // / 10 and row 4 at 9 * height / 10.
            tap(rows, rows.getWidth() / 2f, (row + 0.5f) * rows.getHeight() / 5f);
            shown.add(ShadowToast.getTextOfLatestToast());
        }
        ArrayList<String> expected = new ArrayList<>();
        // Gives 60, 50, 40, 30, 20: the top row holds the largest amount and the rest follow in
        // falling order.
        for (int paid = 60; paid > 10; paid -= 10) {
            expected.add(activity.doubleToCurrency((double) paid));
        }
        assertEquals(expected, shown);
    }

    @Test
    public void theCurrentReportCanBeAddedToTheDashboard() throws Exception {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        activity.getConfig().SetSettings("defaultReportingType", ReportType.REPORT_TOP_5_CATEGORY.toValue());
        activity.getConfig().SetSettings("defaultReportingMonth", month);
        // Graph setting 1 is the pie chart that the dashboard card is expected to show.
        activity.getConfig().SetSettings("defaultReportingGraph", 1);
        open(R.id.nav_report);

        shadowOf(activity).clickMenuItem(R.id.action_dashboard);
        assertEquals(activity.getString(R.string.graph_added_to_dashboard), ShadowToast.getTextOfLatestToast());
        // The added report is the third dashboard entry, after the two already there.
        Dashboard added = new CDashboard(activity).getDashboard().get(2);
        assertEquals(ReportType.REPORT_TOP_5_CATEGORY, added.reportType);

        open(R.id.nav_dashboard);
        View card = card(2);
        // The card's title and month match the report's type and the current month preset above.
        assertEquals("Top 5 by Category (Payment)", text(card, R.id.tvTitle));
        assertEquals(new SimpleDateFormat("MMMM").format(new Date()), text(card, R.id.tvMonth));
        assertEquals(View.VISIBLE, card.findViewById(R.id.pcGraph).getVisibility());
    }
}
