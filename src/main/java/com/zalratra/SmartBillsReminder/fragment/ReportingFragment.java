/*
 * Shows one report chosen by three saved settings: month, report type and graph. Each setting
 * appears in a TextView that opens a picker when tapped. initialize fills the three labels from
 * settings and wires their click handlers, then draws the report. Confirming any picker saves the
 * new choice, updates its label and redraws through refreshDisplay. CReporting draws the report
 * and calls back through OnDashBoardEvent to show and hide the progress indicator in the menu.
 */
package com.zalratra.SmartBillsReminder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CReporting;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.contants.CSDefaults;
import com.zalratra.SmartBillsReminder.enumeration.ReportType;
import com.zalratra.SmartBillsReminder.model.Dashboard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReportingFragment extends SmartBillsReminderFragment {
    Menu mMenu;
    ArrayList<Integer> menuItems;

    TextView tvMonths;
    TextView tvReportType;
    TextView tvGraph;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reporting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initialize(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;

        menuItems = new ArrayList<Integer>();
        // Only the dashboard action is listed, so it is the only item passed to hideProgressBar
        // here.
        menuItems.add(R.id.action_dashboard);

        CTools.hideProgressBar(menuItems, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds 13 labels whose positions match the stored month setting. Index 0 to 11 hold the
     * month names from Calendar.JANUARY (0) to Calendar.DECEMBER (11), and index 12 holds the
     * "this year" string. So the default Calendar.DECEMBER + 1 = 12 shows "this year".
     */
    private ArrayList<String> getMonthSelection() {
        ArrayList<String> months = new ArrayList<>();

        Calendar tmpCal = Calendar.getInstance();
        // first day, so that setting the month never rolls over into the next one
        tmpCal.set(Calendar.DAY_OF_MONTH, 1);

        for(int iMonth = 0; iMonth < Calendar.DECEMBER + 1; iMonth++) {
            // With no locale given, SimpleDateFormat uses the default locale, so month names
            // follow the device language.
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");

            tmpCal.set(Calendar.MONTH, iMonth);

            months.add(monthFormat.format(tmpCal.getTime()));
        }

        // Added after the loop so that it lands at index 12, the value used as the default month
        // everywhere in this class.
        months.add(this.getView().getContext().getResources().getString(R.string.str_this_year));

        return months;
    }

    private void refreshDisplay() {
        final CReporting reporting = new CReporting(this.getView().getContext());

        // The defaults match those used by initialize and the pickers, so a first run shows the
        // same choice in the labels and in the report.
        int type = getConfig().GetInteger("defaultType", 0);
        ReportType reportType = ReportType.valueOf(
                getConfig().GetInteger("defaultReportingType", CSDefaults.DASHBOARD_DEFAULT_REPORT_TYPE));
        int graph = getConfig().GetInteger("defaultReportingGraph", 0);
        int month = getConfig().GetInteger("defaultReportingMonth", Calendar.DECEMBER + 1);

        Dashboard dashboard = new Dashboard();
        // index and graphSize are fixed here, while the other fields come from settings on every
        // redraw.
        dashboard.index = 0;

        dashboard.accountType = type;
        dashboard.reportType = reportType;
        dashboard.graphType = graph;

        dashboard.month = month;
        dashboard.graphSize = 5;

        // Each report type has its own CReporting method, and all of them get the same dashboard
        // and a new listener. Any other enum value falls to default and draws nothing.
        switch(reportType) {
            case REPORT_BILLS_VS_PAID:
                reporting.showByBillsVsPaid(getView(), dashboard, new OnDashBoardEvent());
                break;
            case REPORT_BY_CATEGORY:
                reporting.showByCategoryReport(getView(), dashboard, new OnDashBoardEvent());
                break;
            case REPORT_TOP_5_CATEGORY:
                reporting.showByCategoryTop5Report(getView(), dashboard, new OnDashBoardEvent());
                break;
            case REPORT_BALANCE_SUMMARY:
                reporting.showByBalanceSummary(getView(), dashboard, new OnDashBoardEvent());
                break;
            case REPORT_MONTHLY_DUES:
                reporting.showByMonthlyDues(getView(), dashboard, new OnDashBoardEvent());
                break;
            default:
                break;
        }
    }

    private void showDateSelection() {
        CReporting reporting = new CReporting(getView().getContext());

        // The current month is passed in so the picker can open on the saved choice.
        int month = getConfig().GetInteger("defaultReportingMonth", Calendar.DECEMBER + 1);

        reporting.showDateSelection(month, new CReporting.OnShowMonthSelection() {
            @Override
            public void onOKClicked(String monthName, int iMonth) {
                tvMonths.setText(monthName);

                // The setting is saved before the redraw because refreshDisplay reads the month
                // back from settings rather than from the dialog.
                getConfig().SetSettings("defaultReportingMonth", iMonth);

                refreshDisplay();
            }

            @Override
            public void onCancelClicked() {
                //Nothing needs to be done, leave as is...
            }
        });
    }

    private void showReportTypeSelection() {
        CReporting reporting = new CReporting(getView().getContext());

        // The saved int is turned back into a ReportType here, and toValue turns it into an int
        // again when it is saved.
        ReportType reportType = ReportType.valueOf(
                getConfig().GetInteger("defaultReportingType", CSDefaults.DASHBOARD_DEFAULT_REPORT_TYPE));

        reporting.showReportTypeSelection(reportType, new CReporting.OnShowReportTypeSelection() {
            @Override
            public void onOKClicked(ReportType reportType) {
                tvReportType.setText(reportType.toString());

                getConfig().SetSettings("defaultReportingType", reportType.toValue());
                refreshDisplay();
            }

            @Override
            public void onCancelClicked() {
                //Nothing needs to be done, leave as is...
            }
        });
    }

    private void showGraphSelection() {
        CReporting reporting = new CReporting(getView().getContext());

        int graph = getConfig().GetInteger("defaultReportingGraph", 0);

        // This picker has only an OK callback, so dismissing it changes nothing.
        reporting.showGraphSelection(graph,
                new CReporting.OnShowGraphSelection() {
                    @Override
                    public void onOKClicked(String graphName, int graphType) {
                        tvGraph.setText(graphName);

                        getConfig().SetSettings("defaultReportingGraph", graphType);

                        refreshDisplay();
                    }
                });
    }

    private void initialize(Bundle savedInstanceState) {
        tvMonths = (TextView) getView().findViewById(R.id.tvMonths);

        ArrayList<String> months = this.getMonthSelection();

        // This value indexes the 13-entry list built above, so it must lie between 0 and 12.
        int monthToShow = getConfig().GetInteger("defaultReportingMonth", Calendar.DECEMBER + 1);

        tvMonths.setText(months.get(monthToShow));

        tvMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateSelection();
            }
        });

        tvReportType = (TextView) getView().findViewById(R.id.tvReportType);

        ReportType reportType = ReportType.valueOf(
                getConfig().GetInteger("defaultReportingType", CSDefaults.DASHBOARD_DEFAULT_REPORT_TYPE));

        tvReportType.setText(reportType.toString());

        tvReportType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportTypeSelection();
            }
        });

        tvGraph = (TextView) getView().findViewById(R.id.tvGraph);

        int graph = getConfig().GetInteger("defaultReportingGraph", 0);
        // The label is looked up by position in the R.array.GraphTypes resource, so the stored
        // graph number is an index into that array.
        String graphName = CTools.getValueFromResourceArray(getView(), R.array.GraphTypes, graph);

        tvGraph.setText(graphName);

        tvGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGraphSelection();
            }
        });

        // Runs after all three labels are set, so the first report drawn matches what the labels
        // show.
        this.refreshDisplay();
    }

    /**
     * Of these callbacks, only onPreExecute and onPostExecute do anything: they show the progress
     * indicator in the menu and hide it again. The title passed to onPostExecute and all the other
     * dashboard events are ignored.
     */
    private class OnDashBoardEvent implements CReporting.OnDashboardEvent {
        @Override
        public void onPreExecute() {
            CTools.showProgressBar(mMenu);
        }

        @Override
        public void onPostExecute(String title) {
            CTools.hideProgressBar(menuItems, mMenu);
        }

        @Override
        public void onMonthSelection(View view, Dashboard dashboard) {

        }

        @Override
        public void onLongPressResizeSelection(View view, Dashboard dashboard) {

        }

        @Override
        public void onReportTypeSelection(View view, Dashboard dashboard) {

        }

        @Override
        public void onGraphSelect(View view, Dashboard dashboard) {

        }

        @Override
        public void onClose(View view, Dashboard dashboard) {

        }

        @Override
        public void onResizeSelection(View view, Dashboard dashboard) {

        }
    }
}
