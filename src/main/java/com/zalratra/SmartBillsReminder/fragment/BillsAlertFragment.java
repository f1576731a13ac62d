/*
 * Shows a single list of bill reminders, filtered by the saved type, filter, category and display
 * settings, with a "no reminder" panel when nothing matches. Once the activity exists, initialize
 * builds a CBillsReminder bound to the list view, then refreshDisplay fetches the reminders,
 * formats them and refreshes the adapter. While loading, the reminder callbacks show a progress
 * indicator in the options menu and later restore it from menuItems. mMenu and menuItems are set
 * in onCreateOptionsMenu and read by those callbacks.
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
import com.zalratra.SmartBillsReminder.classes.CBillsReminder;
import com.zalratra.SmartBillsReminder.classes.CTools;

import java.util.ArrayList;

public class BillsAlertFragment extends SmartBillsReminderFragment {
    CBillsReminder billsReminder;
    Menu mMenu;
    ArrayList<Integer> menuItems;

    public BillsAlertFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so mMenu and menuItems stay null
        // for the progress callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bills_alert, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        // Rebuilt on every menu creation; OnEnd hands this same id list back to hideProgressBar.
        menuItems = new ArrayList<>();
        menuItems.add(R.id.action_category);
        menuItems.add(R.id.action_display);
        menuItems.add(R.id.action_filter);
        CTools.hideProgressBar(menuItems, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Settings drive the query: defaultType 0 becomes the payables string and 1 the receivable
     * string, while any other value leaves type null. The fetch runs in two stages, getReminders
     * and then formatReminders, and the empty-list panel is toggled only after formatting.
     */
    public void refreshDisplay() {
        String type = null;
        int intType = getConfig().GetInteger("defaultType", 0);
        switch (intType) {
            case 0:
                type = getView().getResources().getString(R.string.AccountType_Payables);
                break;

            case 1:
                type = getView().getResources().getString(R.string.AccountType_Receivable);
                break;
        }
        int typeOfDisplay = getConfig().GetInteger("defaultFilter",0);
        String category = getConfig().GetString("defaultCategory", null);
        int status = getConfig().GetInteger("defaultDisplay", 0);

        billsReminder.getReminders(type, typeOfDisplay, status, category, new CBillsReminder.OnProcessItem() {
            @Override
            public void onFinished(ArrayList<CBillsReminder.Item> value) {
                billsReminder.formatReminders(value, new CBillsReminder.OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<CBillsReminder.Item> value) {
                        // The callback can arrive after the fragment's view is gone, so the panel
                        // is skipped then, but the adapter is still refreshed.
                        if (getView() != null) {
                            LinearLayout llMessage = (LinearLayout) getView().findViewById(R.id.llNoReminder);
                            if (value.isEmpty()) {
                                llMessage.setVisibility(View.VISIBLE);
                            } else {
                                llMessage.setVisibility(View.GONE);
                            }
                        }
                        billsReminder.refreshAdapter();
                    }
                });
            }
        });
    }

    /**
     * Must run before refreshDisplay, which uses billsReminder. A null date is passed here, unlike
     * the overview screen, which passes the selected calendar day.
     */
    private void setupBillsReminder() {

        billsReminder = new CBillsReminder(getActivity(), getView(), null, new CBillsReminder.OnBillsReminder() {
            @Override
            public void OnStart() {
                CTools.showProgressBar(mMenu);
            }

            @Override
            public void OnEnd() {
                CTools.hideProgressBar(menuItems, mMenu);
            }

            @Override
            public void OnRemoved(ArrayList<CBillsReminder.Item> items) {
            }

            @Override
            public void OnScroll(boolean hide) {
            }
        });
        billsReminder.displayReminders(R.id.lvReminders);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void initialize(Bundle savedInstanceState) {
        // Order matters: the reminder object and its list binding must exist before the first
        // fetch.
        setupBillsReminder();
        refreshDisplay();
    }
}
