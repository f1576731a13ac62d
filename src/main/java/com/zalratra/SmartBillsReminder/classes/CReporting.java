/*
 * Builds the dashboard's report cards and the pop-up menus that change them, drawing on the data
 * managers owned by the hosting MainScreenActivity. Each show... report method follows the same
 * path. A private get... helper runs the query through YELAsyncTasks and stores the result in a
 * field of its anonymous task object. It reports pre/post execution to OnDashboardEvent and then
 * hands the result to a callback, which hides all three chart views, wires the card's title,
 * month, close, resize and graph widgets back to OnDashboardEvent, and feeds CChart. The Dashboard
 * object supplies the shared state: account type index, month index (0-11, or 12 for the whole
 * year), graph type and graph size.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.datamanager.CategoryDataManager;
import com.zalratra.SmartBillsReminder.datamanager.PaymentDataManager;
import com.zalratra.SmartBillsReminder.datamanager.ReminderDataManager;
import com.zalratra.SmartBillsReminder.enumeration.ReportType;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Dashboard;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds no report state of its own; every method works from the Dashboard passed in and from the
 * stored context, so one instance can serve any number of cards.
 */
public class CReporting {

    /**
     * Must be a MainScreenActivity: every data-access, config and currency helper below casts it,
     * so any other Context fails with ClassCastException on first use.
     */
    private Context context;

    // constructors
    public CReporting(Context context) {
        this.context = context;
    }

    // properties
    private Context getContext(){
        return this.context;
    }
    /**
     * Each accessor casts the context afresh and asks the activity, so the managers are owned by
     * the activity and never cached here.
     */
    private YELTools getConfig(){
        return ((MainScreenActivity)getContext()).getConfig();
    }
    private ReminderDataManager getReminderDataAccess(){
        return ((MainScreenActivity)getContext()).getReminderDataAccess();
    }

    private  PaymentDataManager getPaymentDataAccess(){
        return ((MainScreenActivity)getContext()).getPaymentDataAccess();
    }
    private  CategoryDataManager getCategoryDataAccess(){
        return ((MainScreenActivity)getContext()).getCategoryDataAccess();
    }

    /**
     * Public because the chart tap handlers format amounts through it; the formatting itself is
     * the activity's.
     */
    public String doubleToCurrency(Double value){
        return ((MainScreenActivity)getContext()).doubleToCurrency(value);
    }

    // supporting functions
    private ArrayList<String> getMonthSelection()
    {
        // Returns 13 entries: the twelve month names, January at index 0, then the "this year"
        // string at index 12. Month indexes used across the dashboard follow this layout.
        ArrayList<String> items = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // first day, so that setting the month never rolls over into the next one
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (int i  = 0 ; i < 12; i++) {
            // "MMMM" gives the full month name in the default locale, so the labels follow the
            // device language while the indexes stay fixed.
            SimpleDateFormat format = new SimpleDateFormat("MMMM");
            cal.set(Calendar.MONTH, i);
            items.add(format.format(cal.getTime()));
        }
        // Index 12 is the whole-year choice; showByMonthlyDues treats dashboard.month == 12 as
        // "include every month".
        items.add(getContext().getResources().getString(R.string.str_this_year));

        return items;
    }
    /**
     * Rebuilds the 13-entry list on every call and picks one label, so 0 gives the first month
     * name, 12 gives the "this year" text, and anything outside 0..12 (for example -1 or 13) gives
     * an empty string rather than an exception.
     */
    private String getMonthDescription(int month){
        if (month >= 0 && month <= 12){
            return getMonthSelection().get(month);
        }
        return "";
    }
    /**
     * Shows only the message as a short toast on the stored context.
     */
    private void  DisplayToScreen(String title, String message) {
        Toast toast = Toast.makeText(getContext(),message,Toast.LENGTH_SHORT);
        toast.show();
    }

    // Menu selection
    public void showReportTypeSelection(ReportType reportType, final OnShowReportTypeSelection onShowReportTypeSelection){

        // Lists the ReportType constants in declaration order via toString, so a list position
        // lines up with the index that ReportType.valueOf(int) is given when OK is pressed.
        ArrayList<String> reports = new ArrayList<>();

        for(ReportType r: ReportType.values()){
            reports.add(r.toString());
        }
        // The current report type is preselected through toValue(); that value has to be the same
        // position used in this list, or the wrong radio button starts checked.
        YELMenu.showPopupRadioButtons(getContext(), "Reporting Type", reports, reportType.toValue(), new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                // The chosen position is turned back into a ReportType before the caller sees it;
                // cancel just forwards without a value.
                onShowReportTypeSelection.onOKClicked(ReportType.valueOf(which));
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                onShowReportTypeSelection.onCancelClicked();
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });

    }
    /**
     * Answer callback for showReportTypeSelection; exactly one of its two methods is called per
     * confirmed or cancelled dialog.
     */
    public interface OnShowReportTypeSelection {
        void onCancelClicked();
        void onOKClicked(ReportType reportType);
    }
    /**
     * The month argument is the preselected position in the 13-entry list from getMonthSelection,
     * so 12 preselects "this year".
     */
    public void showDateSelection(int month, final OnShowMonthSelection onShowMonthSelection){

        // Kept final so the OK handler can turn the chosen position back into its label without
        // rebuilding the list.
        final ArrayList<String> items = getMonthSelection();
        YELMenu.showPopupRadioButtons(getContext(), "Select Date", items, month, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                // Passes both the label and its index; the index is what belongs in
                // dashboard.month, for example choosing the "this year" row gives index 12.
                onShowMonthSelection.onOKClicked(items.get(which),which);
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                onShowMonthSelection.onCancelClicked();
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });

    }
    public interface OnShowMonthSelection {
        void onCancelClicked();
        void onOKClicked(String month,int monthIndex);
    }
    /**
     * The graphType argument is not used to preselect anything; the menu order alone defines the
     * indexes handed back.
     */
    public void showGraphSelection(int graphType, final OnShowGraphSelection onShowGraphSelection){
        final ArrayList<YELMenu.YELMenuItem> items = new ArrayList<>();
        // Order here must match the switch on dashboard.graphType in every report: index 0 bar
        // chart, 1 pie chart, 2 (and any other value) horizontal bar chart. Each icon is tinted
        // with the accent colour passed as a hex string from Integer.toHexString.
        items.add(new YELMenu.YELMenuItem("Bar Chart", R.mipmap.ic_action_bargraph2, Integer.toHexString(getContext().getResources().getColor(R.color.colorAccent))));
        items.add(new YELMenu.YELMenuItem("Pie Chart", R.mipmap.ic_action_pie_chart, Integer.toHexString(getContext().getResources().getColor(R.color.colorAccent))));
        items.add(new YELMenu.YELMenuItem("HZ Bar Chart", R.mipmap.ic_action_sort_1, Integer.toHexString(getContext().getResources().getColor(R.color.colorAccent))));
        YELMenu.showMenuWithIcons(getContext(), null, items, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the tapped item's text and position; there is no cancel callback, so
                // dismissing the menu tells the caller nothing.
                onShowGraphSelection.onOKClicked(items.get(which).text, which);
            }
        });
    }
    public interface OnShowGraphSelection {
        void onOKClicked(String graphSelected, int index);
    }
    /**
     * Resizes a dashboard card from its stored graph size and then hands the view back so the
     * caller can react to the new size.
     */
    public void adjustDashboardSize(View v, Dashboard dashboard, final OnAdjustDashboardSize onAdjustDashboardSize){

        CardView cvContainer = (CardView) v.findViewById(R.id.cvContainer);
        // The layout params are read from cvContainer as LinearLayout.LayoutParams, so the card's
        // parent must be a LinearLayout or this cast throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)cvContainer.getLayoutParams();
        layoutParams.topMargin = 10;
        // Converts the dp height from Dashboard.convertGraphSizeToDp into pixels with the screen
        // density and rounds to the nearest pixel; for example 200 dp at density 2.0 gives 400 px,
        // and at 1.5 gives 300 px.
        layoutParams.height = Math.round(dashboard.convertGraphSizeToDp() * getContext().getResources().getDisplayMetrics().density);
        // The same params object taken from cvContainer and just changed is applied to v, so the
        // new top margin and height land on v.
        v.setLayoutParams(layoutParams);

        // adjust
        cvContainer.setPadding(5,5,5,5);

        // invoked call-back
        onAdjustDashboardSize.onResize(v,dashboard.graphSize);

    }
    /**
     * Called once per adjustDashboardSize call, after the new layout params are set, with the raw
     * dashboard.graphSize rather than the pixel height.
     */
    public interface OnAdjustDashboardSize {
        void onResize(View v, int size);
    }
    /**
     * Graph size is 1-based: 1 means 10% and 10 means 100%, so the list position is always size
     * minus one.
     */
    public void showDashboardResizeSelection(int size, final OnDashboardResizeSelection onDashboardResizeSelection){
        final ArrayList<String> items = new ArrayList<>();
        // Builds the labels "10%" through "100%" in steps of ten, ten entries in all.
        for (int i = 1; i <= 10; i++){
            items.add(i*10 + "%");
        }

        // Preselects size-1, so a stored size of 3 checks the "30%" row at position 2.
        YELMenu.showPopupRadioButtons(getContext(), "Select Graph Size", items, size-1, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                // Converts back to the 1-based size: picking "70%" at position 6 reports graphSize
                // 7 along with the label.
                onDashboardResizeSelection.onResize(items.get(which),which+1);
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                onDashboardResizeSelection.onCancelClicked();
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });

    }
    /**
     * Answer callback for showDashboardResizeSelection, carrying both the percentage label and the
     * 1-based size.
     */
    public interface OnDashboardResizeSelection {
        void onCancelClicked();
        void onResize(String size, int graphSize);
    }


    // Dashboard Events
    public interface OnDashboardEvent{
        /**
         * onPreExecute and onPostExecute bracket each report's async query; the other methods are
         * fired by taps on the card's widgets and always receive the card view and its Dashboard
         * so the caller knows which card was touched.
         */
        void onPreExecute();
        void onReportTypeSelection(View v, Dashboard dashboard);
        void onMonthSelection(View v, Dashboard dashboard);
        void onResizeSelection(View v, Dashboard dashboard);
        void onLongPressResizeSelection(View v, Dashboard dashboard);
        void onGraphSelect(View v, Dashboard dashboard);
        void onPostExecute(String result);
        void onClose(View v, Dashboard dashboard);
    }

    // Reporting
    public interface OnGetMontlyDues{
        /**
         * Receives one map per month row, read by showByMonthlyDues through the keys "month" and
         * "totalPaid".
         */
        void OnDone(ArrayList<HashMap<String, Object>> dues);
    }
    /**
     * Runs the monthly-dues query for the card's account type and month and delivers the rows to
     * onGetMontlyDues after notifying onDashboardEvent.
     */
    private void getMonthlyDues(final View v, final Dashboard dashboard, final OnGetMontlyDues onGetMontlyDues, final OnDashboardEvent onDashboardEvent){
        YELAsyncTasks.executeSimpleAsyncTask(v.getContext(), "","", false, new YELAsyncTasks.OnSimpleAysncTask() {
            // Starts as an empty list and is replaced by the query result; onPostExecute hands on
            // whatever this field holds at that point.
            ArrayList<HashMap<String,Object>> dues = new ArrayList<>();
            @Override
            public void onPreExecute() {
                onDashboardEvent.onPreExecute();
            }

            @Override
            public String onDoInBackground(String... params) {
                // dashboard.accountType is an index into the AccountType string array, and the
                // string at that index, not the number, is what the data manager is queried with;
                // an index outside the array throws ArrayIndexOutOfBoundsException here.
                String[] values = v.getResources().getStringArray(R.array.AccountType);
                dues = getReminderDataAccess().getMonthlyDues(values[dashboard.accountType], dashboard.month);
                // The return value is what onPostExecute receives as result, so
                // OnDashboardEvent.onPostExecute is always given null by these report queries.
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // The dashboard event is told the query finished before the chart is built, so the
                // card is still showing its previous state when onPostExecute runs.
                onDashboardEvent.onPostExecute(result);
                onGetMontlyDues.OnDone(dues);
            }
        });

    }
    @SuppressWarnings("unchecked")
    public void showByMonthlyDues(final View v, final Dashboard dashboard, final OnDashboardEvent onDashboardEvent){
        // Everything below runs only once the query completes, and each run re-binds all listeners
        // and recreates the CChart, so calling this again on the same card replaces the earlier
        // wiring.
        getMonthlyDues(v, dashboard, new OnGetMontlyDues() {
            @Override
            public void OnDone(ArrayList<HashMap<String, Object>> dues) {

                // chart
                final BarChart bcGraph = (BarChart) v.findViewById(R.id.bcGraph);
                // All three chart views are hidden first; the switch further down makes exactly
                // one of them visible again, so a change of graph type never leaves two charts
                // showing.
                bcGraph.setVisibility(View.GONE);
                final PieChart pcGraph = (PieChart) v.findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                final HorizontalBarChart hbcGraph = (HorizontalBarChart) v.findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);
                // title
                TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
                if (tvTitle != null) {
                    tvTitle.setText(ReportType.REPORT_MONTHLY_DUES.toString());
                    // The listeners pass the outer card view v, not the tapped widget v1, so
                    // OnDashboardEvent always gets the whole card together with its Dashboard.
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onReportTypeSelection(v,dashboard);
                        }
                    });
                }

                // month selection
                TextView tvMonth = (TextView)v.findViewById(R.id.tvMonth);
                if (tvMonth != null) {
                    String sMonth = getMonthDescription(dashboard.month);
                    tvMonth.setText(sMonth);
                    tvMonth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onMonthSelection(v,dashboard);
                        }
                    });
                }

                // close
                ImageView ivClose = (ImageView)v.findViewById(R.id.ivClose);
                if (ivClose != null){
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onClose(v, dashboard);
                        }
                    });
                }
                // - resize selection
                ImageView ivResized = (ImageView)v.findViewById(R.id.ivResize);
                if (ivResized != null){
                    ivResized.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onResizeSelection(v, dashboard);
                        }
                    });
                    // The long-click handler returns true, which consumes the press so a long
                    // press does not also fire the plain click resize selection.
                    ivResized.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v1) {
                            onDashboardEvent.onLongPressResizeSelection(v, dashboard);
                            return true;
                        }
                    });
                }

                // graph selection
                ImageView ibGraph = (ImageView)v.findViewById(R.id.ivGraph);
                if (ibGraph != null){
                    ibGraph.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onGraphSelect(v, dashboard);
                        }
                    });
                }

                // generate chart
                CChart cChart;
                // Graph type 0 selects the bar chart and 1 the pie chart; every other value,
                // including negatives, falls to the horizontal bar chart, matching the order of
                // showGraphSelection.
                switch (dashboard.graphType) {
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), bcGraph);
                        break;
                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), hbcGraph);
                        break;
                }

                // manipulate data
                final ArrayList<Double> listAmounts = new ArrayList<>();
                ArrayList<CChart.CValues> cValues = new ArrayList<>();
                // Assumes the dues list is in month order, row 0 being January, because the row
                // position is compared directly with dashboard.month.
                for (int x = 0; x < dues.size(); x++) {
                    String caption = (String) dues.get(x).get("month");
                    // The value under "totalPaid" is cast and unboxed to double, so a missing key
                    // throws NullPointerException and a non-Double value throws
                    // ClassCastException.
                    double amount = (double) dues.get(x).get("totalPaid");
                    // With month 3 only row 3 is kept, giving a single bar; with month 12 ("this
                    // year") every row is kept, so twelve monthly rows give twelve entries in row
                    // order.
                    if (x == dashboard.month || dashboard.month == 12) {
                        listAmounts.add(amount);
                        // The third CValues argument is 0 here, whereas the reports that pass true
                        // to setData supply real colours such as Color.RED or parsed category
                        // colours.
                        cValues.add(new CChart.CValues(caption, (float)amount, 0));
                    }
                }

                // render chart
                cChart.setData(new SpannableString(""), cValues, false, new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, int i, Highlight highlight) {
                        // Looks up the tapped entry's x index in listAmounts to show the exact
                        // double amount, formatted as currency, instead of the float used by the
                        // chart.
                        DisplayToScreen("Total Amount", doubleToCurrency(listAmounts.get(entry.getXIndex())));
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }
        },onDashboardEvent);

    }
    /**
     * Delivers the total billed amount and the total paid amount for the card's account type and
     * month.
     */
    private interface OnGetBillsAndPayments{
        void OnDone(double billPayables, double paidAmounts);
    }
    /**
     * Runs two separate totals queries in one task: the reminder data manager for what is due and
     * the payment data manager for what has been paid.
     */
    private void getBillsAndPayments(final View v, final Dashboard dashboard, final OnGetBillsAndPayments onGetBillAndPayment, final OnDashboardEvent onDashboardEvent){
        YELAsyncTasks.executeSimpleAsyncTask(v.getContext(), "","", false, new YELAsyncTasks.OnSimpleAysncTask() {
            // Both totals start at zero, so onPostExecute still delivers 0.00 for any total that
            // was not assigned.
            double billPayables = 0.00;
            double paidAmounts = 0.00;
            @Override
            public void onPreExecute() {
                onDashboardEvent.onPreExecute();
            }

            @Override
            public String onDoInBackground(String... params) {
                String[] values = v.getResources().getStringArray(R.array.AccountType);
                // Both queries use the same account type string and month, so the two totals
                // compare like with like.
                billPayables = getReminderDataAccess().getTotalAmountByTypeAndMonth(values[dashboard.accountType], dashboard.month);
                paidAmounts = getPaymentDataAccess().getTotalAmountByTypeAndMonth(values[dashboard.accountType], dashboard.month);
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                onDashboardEvent.onPostExecute(result);
                onGetBillAndPayment.OnDone(billPayables, paidAmounts);
            }
        });
    }
    /**
     * Draws two values for the selected account type and month: the outstanding balance and the
     * amount already paid or received.
     */
    public void showByBalanceSummary(final View v, final Dashboard dashboard, final OnDashboardEvent onDashboardEvent){

        // The listener wiring below is the same as in the other reports; only the title and the
        // data preparation differ.
        getBillsAndPayments(v, dashboard, new OnGetBillsAndPayments() {
            @Override
            public void OnDone(double billPayables, double paidAmounts) {

                // chart
                final BarChart bcGraph = (BarChart) v.findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);
                final PieChart pcGraph = (PieChart) v.findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                final HorizontalBarChart hbcGraph = (HorizontalBarChart) v.findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);
                // title
                TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
                if (tvTitle != null) {
                    tvTitle.setText(ReportType.REPORT_BALANCE_SUMMARY.toString());
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onReportTypeSelection(v,dashboard);
                        }
                    });
                }

                // month selection
                TextView tvMonth = (TextView)v.findViewById(R.id.tvMonth);
                if (tvMonth != null) {
                    String sMonth = getMonthDescription(dashboard.month);
                    tvMonth.setText(sMonth);
                    tvMonth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onMonthSelection(v,dashboard);
                        }
                    });
                }

                // close
                ImageView ivClose = (ImageView)v.findViewById(R.id.ivClose);
                if (ivClose != null){
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onClose(v, dashboard);
                        }
                    });
                }
                // - resize selection
                ImageView ivResized = (ImageView)v.findViewById(R.id.ivResize);
                if (ivResized != null){
                    ivResized.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onResizeSelection(v, dashboard);
                        }
                    });
                    ivResized.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v1) {
                            onDashboardEvent.onLongPressResizeSelection(v, dashboard);
                            return true;
                        }
                    });
                }

                // graph selection
                ImageView ibGraph = (ImageView)v.findViewById(R.id.ivGraph);
                if (ibGraph != null){
                    ibGraph.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onGraphSelect(v, dashboard);
                        }
                    });
                }

                // generate chart
                CChart cChart;
                switch (dashboard.graphType) {
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), bcGraph);
                        break;
                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), hbcGraph);
                        break;
                }

                // manipulate data
                String[] values = v.getResources().getStringArray(R.array.AccountType);
                String sPayment = v.getResources().getString(R.string.str_received);
                // Account type 0 is labelled with the "paid" string and every other type with
                // "received"; the choice only affects the caption of the second value.
                if (dashboard.accountType == 0){
                    sPayment = v.getResources().getString(R.string.str_paid);
                }


                final ArrayList<Double> amountList = new ArrayList<>();
                ArrayList<CChart.CValues> cValues = new ArrayList<>();

                // Balance is billed minus paid, taken as is: bills of 500 with 320 paid give 180,
                // and 100 billed with 150 paid gives -50, which is charted as a negative value.
                double balance = billPayables - paidAmounts;
                amountList.add(balance);
                // The first entry's caption joins the account type name with the balance string;
                // its colour argument is null, and setData is called with false.
                cValues.add(new CChart.CValues(values[dashboard.accountType] + " " + v.getResources().getString(R.string.str_balance), (float)balance, null));

                amountList.add(paidAmounts);
                cValues.add(new CChart.CValues(v.getResources().getString(R.string.str_alerts_total) + " " + sPayment, (float)paidAmounts, null));

                // render chart
                cChart.setData(new SpannableString("Summary Balance"), cValues, false, new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, int i, Highlight highlight) {
                        // The x index of the tapped entry picks from amountList, which holds the
                        // balance at 0 and the paid total at 1 in the same order as cValues.
                        DisplayToScreen("Total Amount", doubleToCurrency(amountList.get(entry.getXIndex())));
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });

            }
        },onDashboardEvent);

    }
    /**
     * Same two totals as OnGetBillsAndPayments, kept as its own callback for the bills-versus-paid
     * report.
     */
    private interface OnGetBillsVsPaid{
        void OnDone(double billPayables, double paidAmounts);
    }
    /**
     * Runs the same pair of queries as getBillsAndPayments and delivers both raw totals without
     * combining them.
     */
    private void getBillsVsPaid(final View v, final Dashboard dashboard, final OnGetBillsVsPaid onGetBillsVsPaid, final OnDashboardEvent onDashboardEvent){
        YELAsyncTasks.executeSimpleAsyncTask(v.getContext(), "","", false, new YELAsyncTasks.OnSimpleAysncTask() {
            double billPayables = 0.00;
            double paidAmounts = 0.00;
            @Override
            public void onPreExecute() {
                onDashboardEvent.onPreExecute();
            }

            @Override
            public String onDoInBackground(String... params) {
                String[] values = v.getResources().getStringArray(R.array.AccountType);
                // Bill total and paid total come from different data managers but share the
                // account type string and month, as in getBillsAndPayments.
                billPayables = getReminderDataAccess().getTotalAmountByTypeAndMonth(values[dashboard.accountType], dashboard.month);
                paidAmounts = getPaymentDataAccess().getTotalAmountByTypeAndMonth(values[dashboard.accountType], dashboard.month);
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                onDashboardEvent.onPostExecute(result);
                onGetBillsVsPaid.OnDone(billPayables, paidAmounts);
            }
        });
    }
    /**
     * Unlike the balance summary, this report charts the full billed total next to the paid total
     * rather than their difference.
     */
    public void showByBillsVsPaid(final View v, final Dashboard dashboard, final OnDashboardEvent onDashboardEvent){

        getBillsVsPaid(v, dashboard, new OnGetBillsVsPaid() {
            @Override
            public void OnDone(double billPayables, double paidAmounts) {

                // chart
                final BarChart bcGraph = (BarChart) v.findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);
                final PieChart pcGraph = (PieChart) v.findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                final HorizontalBarChart hbcGraph = (HorizontalBarChart) v.findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);
                // title
                TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
                if (tvTitle != null) {
                    tvTitle.setText(ReportType.REPORT_BILLS_VS_PAID.toString());
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onReportTypeSelection(v, dashboard);
                        }
                    });
                }

                // month selection
                TextView tvMonth = (TextView)v.findViewById(R.id.tvMonth);
                if (tvMonth != null) {
                    String sMonth = getMonthDescription(dashboard.month);
                    tvMonth.setText(sMonth);
                    tvMonth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onMonthSelection(v,dashboard);
                        }
                    });
                }

                // close
                ImageView ivClose = (ImageView)v.findViewById(R.id.ivClose);
                if (ivClose != null){
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onClose(v, dashboard);
                        }
                    });
                }
                // - resize selection
                ImageView ivResized = (ImageView)v.findViewById(R.id.ivResize);
                if (ivResized != null){
                    ivResized.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onResizeSelection(v, dashboard);
                        }
                    });
                    ivResized.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v1) {
                            onDashboardEvent.onLongPressResizeSelection(v, dashboard);
                            return true;
                        }
                    });
                }

                // graph selection
                ImageView ibGraph = (ImageView)v.findViewById(R.id.ivGraph);
                if (ibGraph != null){
                    ibGraph.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onGraphSelect(v, dashboard);
                        }
                    });
                }

                // generate chart
                CChart cChart;
                switch (dashboard.graphType) {
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), bcGraph);
                        break;
                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), hbcGraph);
                        break;
                }

                // manipulate data
                String[] values = v.getResources().getStringArray(R.array.AccountType);
                String sPayment = v.getResources().getString(R.string.str_received);
                if (dashboard.accountType == 0){
                    sPayment = v.getResources().getString(R.string.str_paid);
                }

                final ArrayList<Double> amountList = new ArrayList<>();
                ArrayList<CChart.CValues> cValues = new ArrayList<>();

                amountList.add(billPayables);
                // The billed total is always the first entry and drawn in red, so x index 0 maps
                // to billPayables in amountList.
                cValues.add(new CChart.CValues(v.getResources().getString(R.string.str_alerts_total) + " " + values[dashboard.accountType], (float)billPayables, Color.RED));

                amountList.add(paidAmounts);
                // The paid or received total is the second entry, drawn in green; with bills of
                // 500 and 320 paid the chart shows 500 and 320 side by side.
                cValues.add(new CChart.CValues(v.getResources().getString(R.string.str_alerts_total) + " " + sPayment, (float)paidAmounts, Color.GREEN));

                // render chart
                cChart.setData(new SpannableString(""), cValues, true, new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, int i, Highlight highlight) {
                        DisplayToScreen("Total Amount", doubleToCurrency(amountList.get(entry.getXIndex())));
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }
        },onDashboardEvent);

    }
    /**
     * Receives the category list for the card's account type and month, each Category carrying
     * description, colour and totalPaid.
     */
    private interface OnGetByCategory{
        void OnDone(ArrayList<Category> categories);
    }
    /**
     * Runs the category query for the card's account type and month and hands the resulting list
     * to onGetByCategory after onDashboardEvent.onPostExecute.
     */
    private void getByCategory(final View v, final Dashboard dashboard, final OnGetByCategory onGetByCategory, final OnDashboardEvent onDashboardEvent){
        YELAsyncTasks.executeSimpleAsyncTask(v.getContext(), "","", false, new YELAsyncTasks.OnSimpleAysncTask() {
            ArrayList<Category> categories;
            @Override
            public void onPreExecute() {
                onDashboardEvent.onPreExecute();
                // The list is created here and then replaced by the query result, so onPostExecute
                // passes on whatever list the query returned.
                categories = new ArrayList<>();
            }

            @Override
            public String onDoInBackground(String... params) {
                String[] values = v.getResources().getStringArray(R.array.AccountType);
                // The same account type string lookup as the other reports; dashboard.month is
                // passed through unchanged, including 12 for the whole year.
                categories = getCategoryDataAccess().getCategoriesByMonth(values[dashboard.accountType], dashboard.month);
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                onDashboardEvent.onPostExecute(result);
                onGetByCategory.OnDone(categories);
            }
        });
    }
    /**
     * Drops categories with nothing paid, sorts the rest largest first, then draws the first five
     * with their own colours.
     */
    public void showByCategoryTop5Report(final View v, final Dashboard dashboard, final OnDashboardEvent onDashboardEvent){

        // The list received here is changed in place below, with entries removed and the order
        // sorted; the caller of getByCategory gives up this list to the callback.
        getByCategory(v, dashboard, new OnGetByCategory() {
            @Override
            public void OnDone(ArrayList<Category> categories) {

                // chart
                final BarChart bcGraph = (BarChart) v.findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);
                final PieChart pcGraph = (PieChart) v.findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                final HorizontalBarChart hbcGraph = (HorizontalBarChart) v.findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);
                // title
                TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
                if (tvTitle != null) {
                    tvTitle.setText(ReportType.REPORT_TOP_5_CATEGORY.toString());
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onReportTypeSelection(v, dashboard);
                        }
                    });
                }

                // month selection
                TextView tvMonth = (TextView)v.findViewById(R.id.tvMonth);
                if (tvMonth != null) {
                    String sMonth = getMonthDescription(dashboard.month);
                    tvMonth.setText(sMonth);
                    tvMonth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onMonthSelection(v,dashboard);
                        }
                    });
                }

                // close
                ImageView ivClose = (ImageView)v.findViewById(R.id.ivClose);
                if (ivClose != null){
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onClose(v, dashboard);
                        }
                    });
                }
                // - resize selection
                ImageView ivResized = (ImageView)v.findViewById(R.id.ivResize);
                if (ivResized != null){
                    ivResized.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onResizeSelection(v, dashboard);
                        }
                    });
                    ivResized.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v1) {
                            onDashboardEvent.onLongPressResizeSelection(v, dashboard);
                            return true;
                        }
                    });
                }

                // graph selection
                ImageView ibGraph = (ImageView)v.findViewById(R.id.ivGraph);
                if (ibGraph != null){
                    ibGraph.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onGraphSelect(v, dashboard);
                        }
                    });
                }

                // generate chart
                CChart cChart;
                switch (dashboard.graphType) {
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), bcGraph);
                        break;
                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), hbcGraph);
                        break;
                }

                // drop unpaid categories, then sort
                for (Iterator<Category> iCategory = categories.iterator(); iCategory.hasNext(); ) {
                    Category category = iCategory.next();
                    // Removal goes through the iterator because removing from the list during a
                    // for-each loop would throw ConcurrentModificationException; negative totals
                    // are dropped along with zero.
                    if (category.totalPaid <= 0){
                        iCategory.remove();
                    }
                }
                // Reversing the ascending CategoryComparator gives descending order; for totals
                // 40, 0, 120, 75, 10, 60, 90, the filter leaves six, sorted 120, 90, 75, 60, 40,
                // 10.
                Collections.sort(categories, Collections.reverseOrder(new CategoryComparator()));

                // manipulate data
                final ArrayList<Double> totalPaid = new ArrayList<>();
                ArrayList<CChart.CValues> cValues = new ArrayList<>();
                // top counts the entries added; it caps the chart at five, so the example keeps
                // 120, 90, 75, 60 and 40 and skips 10.
                int top = 0;
                for (int y = 0; y < categories.size(); y++) {
                    if (top < 5) {
                        if (categories.get(y).totalPaid > 0) {
                            totalPaid.add(categories.get(y).totalPaid);
                            // Each slice or bar uses the category's own colour string;
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot parse, which would stop the chart being drawn.
                            cValues.add(new CChart.CValues(categories.get(y).description, (float)categories.get(y).totalPaid, Color.parseColor(categories.get(y).color)));
                            top++;
                        }
                    }
                }

                // render chart
                cChart.setData(new SpannableString("Category Summary"), cValues, true, new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, int i, Highlight highlight) {
                        // totalPaid follows the same order as cValues, so the tapped x index gives
                        // that category's amount as a double.
                        DisplayToScreen("Total Amount", doubleToCurrency(totalPaid.get(entry.getXIndex())));
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }
        },onDashboardEvent);
    }
    /**
     * Charts every category with a positive paid total, in the order the query returned them, with
     * no sorting and no limit on the count.
     */
    public void showByCategoryReport(final View v, final Dashboard dashboard, final OnDashboardEvent onDashboardEvent){

        // Uses the same getByCategory query as the top-five report; only the filtering and sorting
        // differ.
        getByCategory(v, dashboard, new OnGetByCategory() {
            @Override
            public void OnDone(ArrayList<Category> categories) {

                // chart
                final BarChart bcGraph = (BarChart) v.findViewById(R.id.bcGraph);
                bcGraph.setVisibility(View.GONE);
                final PieChart pcGraph = (PieChart) v.findViewById(R.id.pcGraph);
                pcGraph.setVisibility(View.GONE);
                final HorizontalBarChart hbcGraph = (HorizontalBarChart) v.findViewById(R.id.hbcGraph);
                hbcGraph.setVisibility(View.GONE);
                // title
                TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
                if (tvTitle != null) {
                    tvTitle.setText(ReportType.REPORT_BY_CATEGORY.toString());
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onReportTypeSelection(v, dashboard);
                        }
                    });
                }

                // month selection
                TextView tvMonth = (TextView)v.findViewById(R.id.tvMonth);
                if (tvMonth != null) {
                    String sMonth = getMonthDescription(dashboard.month);
                    tvMonth.setText(sMonth);
                    tvMonth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onMonthSelection(v,dashboard);
                        }
                    });
                }

                // close
                ImageView ivClose = (ImageView)v.findViewById(R.id.ivClose);
                if (ivClose != null){
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onClose(v, dashboard);
                        }
                    });
                }
                // - resize selection
                ImageView ivResized = (ImageView)v.findViewById(R.id.ivResize);
                if (ivResized != null){
                    ivResized.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onResizeSelection(v, dashboard);
                        }
                    });
                    ivResized.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v1) {
                            onDashboardEvent.onLongPressResizeSelection(v, dashboard);
                            return true;
                        }
                    });
                }

                // graph selection
                ImageView ibGraph = (ImageView)v.findViewById(R.id.ivGraph);
                if (ibGraph != null){
                    ibGraph.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            onDashboardEvent.onGraphSelect(v, dashboard);
                        }
                    });
                }

                // generate chart
                CChart cChart;
                switch (dashboard.graphType) {
                    case 0:
                        bcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), bcGraph);
                        break;
                    case 1:
                        pcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), pcGraph);
                        break;
                    default:
                        hbcGraph.setVisibility(View.VISIBLE);
                        cChart = new CChart(v.getContext(), hbcGraph);
                        break;
                }

                // manipulate data
                final ArrayList<Double> totalPaid = new ArrayList<>();
                ArrayList<CChart.CValues> cValues = new ArrayList<>();
                // Zero and negative totals are skipped here without touching the list, so
                // categories keeps every row the query returned.
                for (int y = 0; y < categories.size(); y++) {
                    if (categories.get(y).totalPaid > 0) {
                        totalPaid.add(categories.get(y).totalPaid);
                        // Colours come from each category as in the top-five report, with the same
                        // parseColor rule for unreadable colour strings.
                        cValues.add(new CChart.CValues(categories.get(y).description, (float)categories.get(y).totalPaid, Color.parseColor(categories.get(y).color)));
                    }
                }
                // render chart
                cChart.setData(new SpannableString("Category Summary"), cValues, true, new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, int i, Highlight highlight) {
                        // When no category had a positive total, totalPaid is empty, so the lookup
                        // is skipped and no toast is shown.
                        if (!totalPaid.isEmpty()){
                            DisplayToScreen("Total Amount", doubleToCurrency(totalPaid.get(entry.getXIndex())));
                        }
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }
        },onDashboardEvent);
    }

    /**
     * An inner class, so each instance belongs to a CReporting instance; here it is created from
     * within an instance method's callback, which supplies that enclosing instance.
     */
    public final class CategoryComparator implements Comparator<Category> {
        /**
         * Orders categories by totalPaid ascending: 40 against 120 returns -1, 120 against 40
         * returns 1, and equal totals return 0, leaving their order to the sort.
         */
        public int compare(Category c1, Category c2) {
            if (c1.totalPaid < c2.totalPaid) {
                return -1;
            } else {
                // Reached only when c1.totalPaid is not less than c2.totalPaid, so anything not
                // equal at this point counts as greater and returns 1.
                if (c1.totalPaid == c2.totalPaid)
                    return 0;
                else
                    return 1;
            }
        }
    }

}
