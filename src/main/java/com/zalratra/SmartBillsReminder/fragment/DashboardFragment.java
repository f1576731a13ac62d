/*
 * Fragment that builds a dashboard of bill reminders: three summary boxes, a chart of paid amounts
 * per category, and a list of report cards. initialize runs after the view exists; it reads the
 * account type from settings, wires the box and group-by clicks, then calls refreshAll. Each box
 * refresh chains getReminders into createBoxDisplay, and the last callback writes the count and
 * amount into that box's views. Settings keys that start with "defaultDashboardBox" and end with
 * accountType plus the box number store which due window each box shows. Report-card events come
 * back through OnDashBoardEvent; they change a Dashboard, redraw its card, then save it.
 */
package com.zalratra.SmartBillsReminder.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CChart;
import com.zalratra.SmartBillsReminder.classes.CReporting;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.enumeration.ReportType;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Dashboard;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class DashboardFragment extends SmartBillsReminderFragment {
    /**
     * Set in onCreateOptionsMenu and passed to the CTools progress-bar helpers by every async
     * task, so the menu must exist before the first task runs.
     */
    Menu mMenu;
    /**
     * Static, so every instance shares it; initialize sets it, and it goes into the box settings
     * keys and the reminder query.
     */
    static String accountType;
    /**
     * Index into R.array.AccountType, read from the "defaultType" setting; 0 selects the
     * paid-bills wording in initialize.
     */
    static int defaultType;
    /**
     * Panel shown while there is no category data to chart; found in initialize and later hidden
     * by showByCategoryReport.
     */
    LinearLayout llNoDataAvailable;
    /**
     * Recreated each time the options menu is built and passed back to CTools.hideProgressBar
     * together with mMenu.
     */
    ArrayList<Integer> menuItems;

    public DashboardFragment() {

    }

    /**
     * Turning on setHasOptionsMenu is what makes onCreateOptionsMenu run, which in turn sets
     * mMenu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * Setup waits until here because initialize depends on getView() returning the inflated
     * layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        mMenu = menu;
        menuItems = new ArrayList<>();
        CTools.hideProgressBar(menuItems, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Counts the reminders that fall in this box's chosen due window and still have an unpaid
     * balance, sums those balances, and passes the localized title, count and total to
     * onCreateBoxDisplay.
     */
    private void createBoxDisplay(final int whichBox, final ArrayList<Reminder> reminders, final OnCreateBoxDisplay onCreateBoxDisplay) {
        // With no view there is no Context to run the task, so the callback gets an empty title
        // and zeros instead.
        if (getView() == null) {
            onCreateBoxDisplay.OnDone("", 0, 0.00);
            return;
        }

        // The anonymous task's fields carry the chosen window and the running totals from
        // onPreExecute to onDoInBackground and on to onPostExecute.
        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            int defaultDisplay;
            int totalCount;
            double totalAmount;

            //Function to be executed before BackGroundTaks
            @Override
            public void onPreExecute() {

                // The totals are reset here, so a task that is reused does not add to an earlier
                // sum.
                CTools.showProgressBar(mMenu);

                totalCount = 0;
                totalAmount = 0.00;

                // Box n defaults to window n-1 (box 1 is Overdue, box 3 is Due Tomorrow), and any
                // other box number defaults to 0; showMenu uses the same defaults, so the checked
                // option matches what is shown.
                switch (whichBox) {
                    case 1:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 0);
                        break;
                    case 2:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 1);
                        break;
                    case 3:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 2);
                        break;
                    case 4:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 3);
                        break;
                    case 5:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 4);
                        break;
                    case 6:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 5);
                        break;
                    default:
                        defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 0);
                        break;
                }

            }

            //Long runnging task here
            @Override
            public String onDoInBackground(String... params) {

                // The time is removed from both dates so that comparisons are by calendar day; a
                // bill due at 08:00 today then equals today.
                Date curDate = CTools.dateNoTime(new Date());

                for (int i = 0; i < reminders.size(); i++) {

                    Reminder reminder = reminders.get(i);
                    // Only a positive balance counts in every window, so reminders that are fully
                    // paid or overpaid are skipped. For example, amount 100 with 40 paid adds 60
                    // to the total and 1 to the count.
                    double pendingBalance = reminder.amount - reminder.totalPaid;
                    Date dueDate = CTools.dateNoTime(reminder.dueDateTime);
                    long noOfDays;
                    long noOfWeeks;
                    long noOfMonths;

                    // The window index is also the position of its title in
                    // R.array.arrayDashboardSummaryList; an index above 6 matches no case and
                    // leaves the totals at zero.
                    switch (defaultDisplay) {
                        // Overdue means the due day is strictly before today, so a bill due today
                        // is not counted here.
                        case 0:

                            //Overdue
                            if (pendingBalance > 0 && dueDate.before(curDate)) {

                                totalCount = totalCount + 1;
                                totalAmount = totalAmount + pendingBalance;
                            }

                            break;

                        case 1:
                            //Due Today

                            if (pendingBalance > 0 && dueDate.equals(curDate)) {

                                totalCount = totalCount + 1;
                                totalAmount = totalAmount + pendingBalance;
                            }
                            break;

                        case 2:
                            //Due Tomorrow

                            noOfDays = CTools.diffBetweenDays(curDate, dueDate);

                            // A difference of exactly one day means due tomorrow; past dates and
                            // later dates are excluded.
                            if (pendingBalance > 0 && noOfDays == 1) {

                                totalCount = totalCount + 1;
                                totalAmount = totalAmount + pendingBalance;
                            }
                            break;

                        case 3:
                            //Due This Week

                            noOfWeeks = CTools.diffBetweenWeeks(curDate, dueDate);

                            // A week difference of 0 places the due date in the same week as
                            // today, as CTools.diffBetweenWeeks counts it.
                            if (pendingBalance > 0 && noOfWeeks == 0) {

                                totalCount = totalCount + 1;
                                totalAmount = totalAmount + pendingBalance;
                            }
                            break;

                        case 4:
                            //Due Next Week
                            noOfWeeks = CTools.diffBetweenWeeks(curDate, dueDate);

                            // A week difference of 1 means the due date falls in the following
                            // week.
                            if (pendingBalance > 0 && noOfWeeks == 1) {
                                totalCount = totalCount + 1;
                                totalAmount = totalAmount + pendingBalance;
                            }
                            break;

                        case 5:
                            //Due This Month
                            noOfMonths = CTools.diffBetweenMonths(curDate, dueDate);

                            // A month difference of 0 means the due date is in the current month,
                            // so both overdue and upcoming unpaid bills of this month are counted.
                            if (pendingBalance > 0 && noOfMonths == 0) {

                                totalCount = totalCount + 1;
                                totalAmount = totalAmount + pendingBalance;
                            }
                            break;

                        case 6:
                            //Due Next Month
                            noOfMonths = CTools.diffBetweenMonths(curDate, dueDate);

                            // A month difference of 1 means next month, which is the last month
                            // that getReminders loads.
                            if (pendingBalance > 0 && noOfMonths == 1) {

                                totalCount = totalCount + 1;
                                totalAmount = totalAmount + pendingBalance;
                            }
                            break;

                        default:

                            break;
                    }
                }

                // A null result tells onPostExecute that nothing failed, but this task ignores the
                // result and always reports its totals.
                return null;
            }

            //Function to be executed on Completion
            @Override
            public void onPostExecute(String result) {

                // The menu progress indicator is hidden before the callback runs, so the callback
                // may start another task and show it again.
                CTools.hideProgressBar(menuItems, mMenu);

                String[] dashBoardSummaryList = getResources().getStringArray(R.array.arrayDashboardSummaryList);
                // The title comes from the same index that chose the window, so the label always
                // names the rule that was applied.
                String title = dashBoardSummaryList[defaultDisplay];

                onCreateBoxDisplay.OnDone(title, totalCount, totalAmount);

            }

        });
    }

    /**
     * Loads this account type's reminders up to the last day of next month and passes them to
     * onGetReminder; if loading fails, it shows the error in a dialog and skips the callback.
     */
    private void getReminders(final OnGetReminder onGetReminder) {

        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            // Created fresh in onPreExecute, so the callback receives an empty list rather than
            // null when the query returns nothing new.
            ArrayList<Reminder> reminders;

            //Function to be executed before BackGroundTaks
            @Override
            public void onPreExecute() {
                CTools.showProgressBar(mMenu);
                reminders = new ArrayList<Reminder>();
            }

            //Long runnging task here
            @Override
            public String onDoInBackground(String... params) {

                try {


                    // Finds the end of next month: from 15 Jan, adding a month gives 15 Feb, and
                    // setting the day to the month's actual maximum gives 28 or 29 Feb.
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    c.add(Calendar.MONTH, 1);
                    // getActualMaximum runs after the month is added, so it uses the length of the
                    // target month and not of the current one.
                    c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));

                    // The upper bound lets the Due Next Month window see every reminder it needs.
                    reminders = getReminderDataAccess().getRemindersBetweenDates(accountType, null, c.getTime());

                    return null;
                } catch (Exception ex) {
                    // A null message falls back to the exception's toString, so onPostExecute
                    // always gets text to display on failure.
                    return Objects.toString(ex.getMessage(), ex.toString());
                }
            }

            //Function to be executed on Completion
            @Override
            public void onPostExecute(String result) {

                CTools.hideProgressBar(menuItems, mMenu);

                // A null result means success; any text is an error message.
                if (result == null) {

                    onGetReminder.OnGetReminderDone(reminders);
                } else {

                    YELDialogs.ShowDialog(getView().getContext(), "Oops!", result, null);
                }
            }

        });
    }

    /**
     * Opens a radio list of all due-window titles with the box's current window checked;
     * confirming saves the choice and reloads only that box.
     */
    private void showMenu(final int whichBox) {

        String[] dashBoardSummaryList = getResources().getStringArray(R.array.arrayDashboardSummaryList);
        ArrayList<String> options = new ArrayList<String>();

        // The options keep the array order, so the index the user picks is the window index
        // createBoxDisplay switches on.
        for (int i = 0; i < dashBoardSummaryList.length; i++) {
            options.add(dashBoardSummaryList[i]);
        }

        // This uses the same keys and defaults as createBoxDisplay, so the checked option matches
        // the window the box now shows.
        int defaultDisplay;

        switch (whichBox) {
            case 1:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 0);
                break;
            case 2:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 1);
                break;
            case 3:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 2);
                break;
            case 4:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 3);
                break;
            case 5:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 4);
                break;
            case 6:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 5);
                break;
            default:
                defaultDisplay = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox, 0);
                break;
        }

        YELMenu.showPopupRadioButtons(getView().getContext(), "Overview", options, defaultDisplay, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface input, int value) {
                // The choice is saved before the refresh because createBoxDisplay reads the window
                // back from settings.
                getConfig().SetSettings("defaultDashboardBox" + accountType + whichBox, value);

                refreshBoxDisplay(whichBox);

                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface input) {
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface input, int which) {
                return false;
            }
        });
    }

    /**
     * Puts one box into its loading state, fetches reminders, counts them for the box's window,
     * and fills in the title, count and currency amount.
     */
    private void refreshBoxDisplay(final int whichBox) {

        // All twelve views are looked up before the async chain, and the final callback fills them
        // through the captured final references.
        final TextView tvBox1Title = (TextView) getView().findViewById(R.id.tvBox1Title);
        final TextView tvBox2Title = (TextView) getView().findViewById(R.id.tvBox2Title);
        final TextView tvBox3Title = (TextView) getView().findViewById(R.id.tvBox3Title);

        final ProgressBar pbBox1 = (ProgressBar) getView().findViewById(R.id.pbBox1);
        final ProgressBar pbBox2 = (ProgressBar) getView().findViewById(R.id.pbBox2);
        final ProgressBar pbBox3 = (ProgressBar) getView().findViewById(R.id.pbBox3);

        final TextView tvBox1Value = (TextView) getView().findViewById(R.id.tvBox1Value);
        final TextView tvBox2Value = (TextView) getView().findViewById(R.id.tvBox2Value);
        final TextView tvBox3Value = (TextView) getView().findViewById(R.id.tvBox3Value);

        final TextView tvBox1Amount = (TextView) getView().findViewById(R.id.tvBox1Amount);
        final TextView tvBox2Amount = (TextView) getView().findViewById(R.id.tvBox2Amount);
        final TextView tvBox3Amount = (TextView) getView().findViewById(R.id.tvBox3Amount);

        // Only box numbers 1, 2 and 3 have views here; for any other number, no view changes at
        // either step.
        switch (whichBox) {
            case 1:
                tvBox1Value.setVisibility(View.GONE);
                pbBox1.setVisibility(View.VISIBLE);

                tvBox1Amount.setText("0.00");
                tvBox1Title.setText(getView().getResources().getString(R.string.str_Loading));
                break;
            case 2:
                tvBox2Value.setVisibility(View.GONE);
                pbBox2.setVisibility(View.VISIBLE);

                tvBox2Amount.setText("0.00");
                tvBox2Title.setText(getView().getResources().getString(R.string.str_Loading));
                break;
            case 3:
                tvBox3Value.setVisibility(View.GONE);
                pbBox3.setVisibility(View.VISIBLE);

                tvBox3Amount.setText("0.00");
                tvBox3Title.setText(getView().getResources().getString(R.string.str_Loading));
                break;
        }

        // The reminders are fetched again for each box, so every refresh runs its own query.
        getReminders(new OnGetReminder() {
            @Override
            public void OnGetReminderDone(ArrayList<Reminder> reminders) {

                // The nested callback runs after both tasks finish, and it swaps the progress bar
                // back out for the count.
                createBoxDisplay(whichBox, reminders, new OnCreateBoxDisplay() {
                    @Override
                    public void OnDone(String title, int count, Double amount) {

                        switch (whichBox) {
                            case 1:
                                tvBox1Title.setText(title);
                                tvBox1Value.setText(String.valueOf(count));
                                tvBox1Amount.setText(doubleToCurrency(amount));

                                tvBox1Value.setVisibility(View.VISIBLE);
                                pbBox1.setVisibility(View.GONE);
                                break;
                            case 2:
                                tvBox2Title.setText(title);
                                tvBox2Value.setText(String.valueOf(count));
                                tvBox2Amount.setText(doubleToCurrency(amount));

                                tvBox2Value.setVisibility(View.VISIBLE);
                                pbBox2.setVisibility(View.GONE);
                                break;
                            case 3:
                                tvBox3Title.setText(title);
                                tvBox3Value.setText(String.valueOf(count));
                                tvBox3Amount.setText(doubleToCurrency(amount));

                                tvBox3Value.setVisibility(View.VISIBLE);
                                pbBox3.setVisibility(View.GONE);
                                break;
                        }


                    }
                });
            }
        });

    }

    /**
     * Callback that getReminders calls only when loading succeeds.
     */
    private interface OnGetReminder {
        void OnGetReminderDone(ArrayList<Reminder> reminders);
    }

    /**
     * Callback that gets the window title, the number of matching reminders and their summed
     * unpaid balance.
     */
    private interface OnCreateBoxDisplay {
        void OnDone(String title, int count, Double amount);
    }

    /**
     * Loads the categories for the selected account type, grouped by the saved period, and passes
     * them to onGetByCategory.
     */
    private void getByCategory(final OnGetByCategory onGetByCategory) {
        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            // Set to an empty list before the query so the callback never gets null from this
            // task.
            ArrayList<Category> categories;

            //Function to be executed before BackGroundTaks
            @Override
            public void onPreExecute() {
                CTools.showProgressBar(mMenu);
                categories = new ArrayList<Category>();
            }

            //Long runnging task here
            @Override
            public String onDoInBackground(String... params) {

                // The account type index is read from settings again here rather than from
                // defaultType, and it must be a valid index into R.array.AccountType.
                int type = getConfig().GetInteger("defaultType", 0);
                String[] accountTypes = getResources().getStringArray(R.array.AccountType);
                // The saved label from showGroupMenu is passed to the category query unchanged,
                // and "No Filter" is the default.
                String groupBy = getConfig().GetString("DefaultGroup", "No Filter");

                categories = getCategoryDataAccess().getCategoriesGroupByType(accountTypes[type], groupBy);
                return null;
            }

            //Function to be executed on Completion
            @Override
            public void onPostExecute(String result) {

                // There is no error path: an exception in the query is not caught in this task.
                CTools.hideProgressBar(menuItems, mMenu);
                onGetByCategory.OnDone(categories);
            }

        });
    }

    private interface OnGetByCategory {
        void OnDone(ArrayList<Category> categories);
    }

    /**
     * Draws paid totals per category in the chart type saved in settings, and shows a dialog with
     * the exact amount when a bar or slice is tapped.
     */
    private void showByCategoryReport() {

        getByCategory(new OnGetByCategory() {
            @Override
            public void OnDone(ArrayList<Category> categories) {
                CChart cChart;
                // Setting 0 selects the vertical bar chart, 1 the pie chart, and any other value
                // the horizontal bar chart.
                int graphType = getConfig().GetInteger("defaultDashboardGraph", 0);

                // All three charts are hidden first, so only the one chosen below stays visible.
                BarChart bcGraph = (BarChart) getView().findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);

                PieChart pcGraph = (PieChart) getView().findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);

                HorizontalBarChart hbcGraph = (HorizontalBarChart) getView().findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);

                switch (graphType) {
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(getView().getContext(), bcGraph);
                        break;
                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(getView().getContext(), pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(getView().getContext(), hbcGraph);
                        break;
                }


                // This list runs parallel to results: entry i in each belongs to the same
                // category, which lets a selected x index find its amount.
                final ArrayList<Double> totalPaid = new ArrayList<Double>();
                ArrayList<CChart.CValues> results = new ArrayList<CChart.CValues>();

                for (int i = 0; i < categories.size(); i++) {
                    // Categories with nothing paid are left out, so the chart and totalPaid list
                    // only the categories that have payments. For example, with paid totals A=0,
                    // B=50 and C=20, results holds B and C, and x index 1 shows 20.
                    if (categories.get(i).totalPaid > 0) {
                        totalPaid.add(categories.get(i).totalPaid);
                        // Color.parseColor throws IllegalArgumentException for a color string it
                        // cannot parse, so each category's color must be a valid color string.
                        results.add(new CChart.CValues(categories.get(i).description, (float) categories.get(i).totalPaid, Color.parseColor(categories.get(i).color)));
                    }
                }

                // Once any category has payments, the chart is shown and the first-time flag is
                // cleared, so later launches skip the empty panel in initialize.
                if (results.size() > 0) {
                    LinearLayout llGraphLayout = (LinearLayout) getView().findViewById(R.id.llGraphLayout);
                    llGraphLayout.setVisibility(View.VISIBLE);
                    llNoDataAvailable.setVisibility(View.GONE);
                    getConfig().SetSettings("defaultDashboardIsFirstTime", false);

                }

                // The chart gets its data even when results is empty; only the empty check in the
                // listener guards the lookup.
                cChart.setData(new SpannableString("Category Summary"), results, true, new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

                        // The dialog shows the full currency amount, because the chart values were
                        // cast to float.
                        if (!totalPaid.isEmpty()) {
                            YELDialogs.ShowDialog(getView().getContext(), "Total Amount"
                                    , doubleToCurrency(totalPaid.get(e.getXIndex())), null);
                        }
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });


            }
        });
    }

    /**
     * Lets the user choose a different report type for one card, then redraws that card and saves
     * the change.
     */
    private void showReportTypeSelection(final View view, final Dashboard dashboard ) {

        CReporting cReporting = new CReporting(getView().getContext());
        cReporting.showReportTypeSelection(dashboard.reportType, new CReporting.OnShowReportTypeSelection() {
            @Override
            public void onOKClicked(ReportType reportType) {

                // The Dashboard object is changed in place, so the card's later events see the new
                // type as well.
                dashboard.reportType = reportType;

                updateDashboard(view, dashboard);
                // The card is redrawn before the change is saved; an exception while saving would
                // leave the screen showing an unsaved type.
                getDashboard().update(dashboard);

            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    /**
     * Lets the user pick the month a card reports on, then redraws and saves the card as in
     * showReportTypeSelection.
     */
    private void showDateSelection(final View view, final Dashboard dashboard ) {

        CReporting cReporting = new CReporting(getView().getContext());
        cReporting.showDateSelection(dashboard.month, new CReporting.OnShowMonthSelection() {
            @Override
            public void onOKClicked(String monthLabel, int month) {

                // Only the month index is kept; the label is for display only.
                dashboard.month = month;
                updateDashboard(view, dashboard);
                getDashboard().update(dashboard);

            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    /**
     * Lets the user switch a card's graph style; nothing happens when the selection is cancelled.
     */
    private void showGraphSelection(final View view, final Dashboard dashboard ) {

        CReporting cReporting = new CReporting(getView().getContext());
        cReporting.showGraphSelection(dashboard.graphType, new CReporting.OnShowGraphSelection() {
            @Override
            public void onOKClicked(String graphLabel, int graphType) {

                dashboard.graphType = graphType;
                updateDashboard(view, dashboard);
                getDashboard().update(dashboard);

            }
        });
    }

    /**
     * Lets CReporting resize the card's view, then stores the new size, redraws the card, saves it
     * and briefly reports the percentage.
     */
    private void adjustDashboardSize(final View view, final Dashboard dashboard ) {

        CReporting cReporting = new CReporting(getView().getContext());
        cReporting.adjustDashboardSize(view, dashboard, new CReporting.OnAdjustDashboardSize() {
            @Override
            public void onResize(View view, int resizeValue) {

                // The size is written again from the callback value, which may differ from what
                // the caller set before.
                dashboard.graphSize = resizeValue;

                updateDashboard(view, dashboard);
                getDashboard().update(dashboard);

                // Sizes are in tenths of full size, so a value of 7 shows "Resizing to 70%".
                Toast.makeText(getContext(), "Resizing to " + (resizeValue * 10) + "%", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Long-press path: the user picks a size from a list, and it is applied through
     * adjustDashboardSize.
     */
    private void showDashboardResizeSelection(final View view, final Dashboard dashboard) {

        CReporting cReporting = new CReporting(getView().getContext());
        cReporting.showDashboardResizeSelection(dashboard.graphSize, new CReporting.OnDashboardResizeSelection() {
            @Override
            public void onResize(String sizeLabel, int resizeValue) {

                dashboard.graphSize = resizeValue;
                // The size is stored on the object first, because adjustDashboardSize gets the
                // whole Dashboard, not just the number.
                adjustDashboardSize(view, dashboard);

            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    /**
     * Draws one card according to its report type, with a new OnDashBoardEvent so the card's
     * controls call back into this fragment.
     */
    private void updateDashboard(View view, Dashboard dashboard) {

        CReporting cReporting = new CReporting(getView().getContext());
        // Report types without a case here draw nothing and attach no event handler.
        switch (dashboard.reportType) {
            case REPORT_BY_CATEGORY:
                cReporting.showByCategoryReport(view, dashboard, new OnDashBoardEvent());
                break;

            case REPORT_TOP_5_CATEGORY:
                cReporting.showByCategoryTop5Report(view, dashboard, new OnDashBoardEvent());
                break;

            case REPORT_BILLS_VS_PAID:
                cReporting.showByBillsVsPaid(view, dashboard, new OnDashBoardEvent());
                break;

            case REPORT_BALANCE_SUMMARY:
                cReporting.showByBalanceSummary(view, dashboard, new OnDashBoardEvent());
                break;

            case REPORT_MONTHLY_DUES:
                cReporting.showByMonthlyDues(view, dashboard, new OnDashBoardEvent());
                break;

        }

    }

    /**
     * Rebuilds the report-card list: it clears the old cards, then draws each saved Dashboard and
     * adds its view once CReporting has sized it.
     */
    private void addDashboardReports() {

        LinearLayout llContainer = (LinearLayout) getView().findViewById(R.id.llContainer);
        // Child 0 is kept, and everything after it is removed by repeatedly deleting index 1 until
        // one child is left.
        while (llContainer.getChildCount() > 1) {

            if (llContainer.getChildAt(1) != null) {
                llContainer.removeView(llContainer.getChildAt(1));
            }
        }

        CReporting cReporting = new CReporting(getView().getContext());
        // The saved dashboards are read each time, so cards closed through onClose do not come
        // back.
        ArrayList<Dashboard> dashboards = getDashboard().getDashboard();

        for (int i = 0; i < dashboards.size(); i++) {

            // The view is inflated without a parent; it gets one only when it is added in the
            // resize callback.
            View dashboardView = getLayoutInflater().inflate(R.layout.item_dashboard, null);
            // Drawing comes before sizing, so the card has content when adjustDashboardSize lays
            // it out.
            updateDashboard(dashboardView, dashboards.get(i));
            cReporting.adjustDashboardSize(dashboardView, dashboards.get(i), new CReporting.OnAdjustDashboardSize() {
                @Override
                public void onResize(View view, int resizeValue) {
                    // A card appears only if CReporting calls onResize; no other path adds it to
                    // llContainer.
                    llContainer.addView(view);
                }
            });

        }
    }

    /**
     * Reloads the box summaries and the category summary, and rebuilds all report cards.
     */
    private void refreshAll() {

        // Each call starts its own reminder fetch, so this loop queries the reminders five times.
        for (int i = 0; i < 5; i++) {
            refreshBoxDisplay(i);
        }

        // The chart and the card list load separately from the boxes, and nothing makes one wait
        // for another.
        showByCategoryReport();
        addDashboardReports();
    }

    /**
     * Routes each report card's buttons to the matching selection dialog in this fragment; the pre
     * and post hooks do nothing.
     */
    private class OnDashBoardEvent implements CReporting.OnDashboardEvent {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(String result) {

        }

        @Override
        public void onReportTypeSelection(View view, Dashboard dashboard) {

            showReportTypeSelection(view, dashboard);
        }

        @Override
        public void onMonthSelection(View view, Dashboard dashboard) {

            showDateSelection(view, dashboard);
        }

        @Override
        public void onResizeSelection(View view, Dashboard dashboard) {

            // A tap moves the size up by one step and wraps from 10 back to 1: 3 becomes 4, and 10
            // becomes 1.
            int size = dashboard.graphSize + 1;

            dashboard.graphSize = size > 10 ? 1 : size;
            // The wrapped size is stored before the call, and the callback then writes, redraws
            // and saves it.
            adjustDashboardSize(view, dashboard);
        }

        @Override
        public void onLongPressResizeSelection(View view, Dashboard dashboard) {

            showDashboardResizeSelection(view, dashboard);
        }

        @Override
        public void onGraphSelect(View view, Dashboard dashboard) {
            showGraphSelection(view, dashboard);
        }

        @Override
        public void onClose(View view, Dashboard dashboard) {

            // The card is removed from storage by its index, and then its view is detached from
            // the parent it was added to.
            getDashboard().removeDashboard(dashboard.index);
            // The view must already have a parent, as it does after addDashboardReports adds it;
            // otherwise the cast result is null.
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);

            Toast.makeText(getContext(), getString(R.string.dashboard_removed), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Shows the placeholder shown until category data exists; initialize hides the chart layout
     * before calling this.
     */
    private void setupEmptyGraph() {

        llNoDataAvailable.setVisibility(View.VISIBLE);
    }

    /**
     * Offers the period filters for the category summary; a choice updates the label, saves it,
     * and reloads the whole dashboard.
     */
    private void showGroupMenu() {

        // These labels are saved and passed to the category query exactly as written, so any
        // change here must match what that query accepts.
        final ArrayList<String> menu = new ArrayList<>();
        menu.add("This Month");
        menu.add("Last Month");
        menu.add("This Year");
        menu.add("Last Year");
        menu.add("No Filter");

        YELMenu.showMenu(getContext(), null, menu, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                TextView tvGroupBy = (TextView)getView().findViewById(R.id.tvGroupBy);
                tvGroupBy.setText(menu.get(which));
                // The label is saved before refreshAll, because getByCategory reads "DefaultGroup"
                // from settings.
                getConfig().SetSettings("DefaultGroup", menu.get(which));

                // The whole dashboard is reloaded, not just the chart, so the boxes and cards are
                // rebuilt too.
                refreshAll();
            }
        });
    }

    /**
     * Reads the account type, decides between the empty-state panel and the chart, sets the labels
     * and click handlers, and finally loads all data.
     */
    private void initialize(Bundle savedInstanceState) {

        // The saved index must lie within R.array.AccountType, or the array lookup below throws.
        defaultType = getConfig().GetInteger("defaultType", 0);
        // accountType must be set before refreshAll, because the box settings keys and the
        // reminder query both use it.
        accountType = getResources().getStringArray(R.array.AccountType)[defaultType];

        llNoDataAvailable = (LinearLayout) getView().findViewById(R.id.llNoDataAvailable);

        // The flag defaults to true and is cleared only by showByCategoryReport once a category
        // has payments.
        boolean firstTime = getConfig().GetBoolean("defaultDashboardIsFirstTime", true);

        // On first use the chart area is hidden and the no-data panel is shown; otherwise only the
        // panel is hidden.
        if (firstTime) {

            LinearLayout llGraphLayout = (LinearLayout) getView().findViewById(R.id.llGraphLayout);
            llGraphLayout.setVisibility(View.GONE);

            setupEmptyGraph();
        } else {
            llNoDataAvailable.setVisibility(View.GONE);
        }

        TextView textView = (TextView) getView().findViewById(R.id.tvPaidBills);

        // Type 0 gets the paid-bills heading and any other type gets the received-amount heading.
        if (defaultType == 0) {
            textView.setText("Summary of " + getView().getResources().getString(R.string.str_paid) + " Bills");
        } else {
            textView.setText("Summary of Amount " + getView().getResources().getString(R.string.str_received));
        }

        // Only boxes 1 to 3 respond to taps; each tap opens that box's window picker.
        LinearLayout llBox1 = (LinearLayout) getView().findViewById(R.id.llBox1);
        llBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMenu(1);
            }
        });

        LinearLayout llBox2 = (LinearLayout) getView().findViewById(R.id.llBox2);
        llBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMenu(2);
            }
        });

        LinearLayout llBox3 = (LinearLayout) getView().findViewById(R.id.llBox3);
        llBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMenu(3);
            }
        });

        // The label starts with the saved group so it matches what getByCategory will query.
        TextView tvGroupBy = (TextView)getView().findViewById(R.id.tvGroupBy);
        tvGroupBy.setText(getConfig().GetString("DefaultGroup", "No Filter"));
        tvGroupBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupMenu();
            }
        });

        // This runs last so that every field and listener it depends on is ready.
        refreshAll();
    }
}
