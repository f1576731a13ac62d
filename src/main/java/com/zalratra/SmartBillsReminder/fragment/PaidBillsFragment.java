/*
 * Shows the list of paid bills (or received payments) for the account type saved in settings.
 * Loading starts in onActivityCreated, which calls initialize, which calls refreshDisplay.
 * refreshDisplay reads the saved filter, category and display choices and hands them to
 * CBillsPayment. CBillsPayment fetches the payments, formats them and fills the list view, and its
 * start and end callbacks show and hide the toolbar progress indicator.
 */
package com.zalratra.SmartBillsReminder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CBillsPayment;
import com.zalratra.SmartBillsReminder.classes.CTools;

import java.util.ArrayList;

public class PaidBillsFragment extends SmartBillsReminderFragment {
    /**
     * Empty-state panel, shown until the first non-empty payment list arrives; the
     * "defaultPaymentIsFirstTime" setting remembers that across launches.
     */
    LinearLayout llNoPayment;
    Menu mMenu;
    /**
     * Ids of the action items passed to CTools.hideProgressBar together with the menu; the OnEnd
     * callback reuses this list, so it must be filled by onCreateOptionsMenu before a load
     * finishes.
     */
    ArrayList<Integer> menuItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu, so mMenu and menuItems
        // would stay null.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paid_bills, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view lookups need getView(), which is only non-null after onCreateView has returned,
        // so setup runs here rather than in onCreate.
        this.initialize(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;

        menuItems = new ArrayList<Integer>();
        menuItems.add(R.id.action_category);
        menuItems.add(R.id.action_display);
        menuItems.add(R.id.action_filter);

        CTools.hideProgressBar(menuItems, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void refreshDisplay() {
        //Get information from yel library
        String accountType = null;

        // For a stored value of 0 or 1 a label is chosen below; for any other value accountType
        // stays null and is passed to getPayments as null.
        int iType = getConfig().GetInteger("defaultType", 0);

        // 0 = payables, 1 = receivables
        switch(iType) {
            case 0:
                accountType = getView().getResources().getString(R.string.AccountType_Payables);
                break;
            case 1:
                accountType = getView().getResources().getString(R.string.AccountType_Receivable);
                break;
        }

        // Each of these three settings has its own "PaidBills" key, so changing them here does not
        // change the same options elsewhere.
        int index = getConfig().GetInteger("defaultFilterPaidBills", 0);
        String categoryIds = getConfig().GetString("defaultCategoryPaidBills", "0");
        int display = getConfig().GetInteger("defaultDisplayPaidBills", 0);

        // The listener turns the progress indicator on when CBillsPayment starts work and off when
        // it ends, using the menu stored by onCreateOptionsMenu.
        final CBillsPayment billsPayment = new CBillsPayment(
                getActivity(),
                getView(),
                null,
                new CBillsPayment.OnBillsReminder() {
                    @Override
                    public void OnStart() {
                        CTools.showProgressBar(mMenu);
                    }

                    @Override
                    public void OnEnd() {
                        CTools.hideProgressBar(menuItems, mMenu);
                    }

                    @Override
                    public void OnRemoved(ArrayList<CBillsPayment.Item> items) {

                    }
                }
        );

        // The two steps are chained: formatReminders only runs on the list that getPayments
        // produced, and display only happens after formatting finishes.
        billsPayment.getPayments(
                accountType,
                index,
                display,
                categoryIds,
                new CBillsPayment.OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<CBillsPayment.Item> items) {

                        billsPayment.formatReminders(items,
                                new CBillsPayment.OnProcessItem() {
                                    @Override
                                    public void onFinished(ArrayList<CBillsPayment.Item> items) {
                                        // The first time the list is not empty, the first-time
                                        // flag is saved as false and the panel is hidden, so on
                                        // later visits initialize hides it straight away. An empty
                                        // result leaves the panel as it was.
                                        if(items.size() > 0) {
                                            getConfig().SetSettings("defaultPaymentIsFirstTime", false);

                                            llNoPayment.setVisibility(View.GONE);
                                        }

                                        // Runs even when the list is empty, so lvPayments is
                                        // refreshed in both cases.
                                        billsPayment.displayReminders(R.id.lvPayments);
                                    }
                                });
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initialize(Bundle savedInstanceState) {
        llNoPayment = (LinearLayout) getView().findViewById(R.id.llNoPayment);

        // The flag defaults to true, so on a fresh install the empty-state panel is shown until a
        // payment is found.
        if(getConfig().GetBoolean("defaultPaymentIsFirstTime", true)) {
            llNoPayment.setVisibility(View.VISIBLE);
        }
        else {
            llNoPayment.setVisibility(View.GONE);
        }

        this.refreshDisplay();
    }
}
