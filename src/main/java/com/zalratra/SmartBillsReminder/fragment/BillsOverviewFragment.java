/*
 * Hosts a pager of month calendars above a reminder list for one selected day. The fragment
 * publishes itself through a static instance so that each CalendarFragment page can move the pager
 * and reload the list. The pager holds MAX_CALENDAR pages and opens at MAX_THRESHOLD; each page
 * works out its month from mDate, which is read from the saved defaultCalendarDate.
 * refreshDisplay(date) builds a fresh CBillsReminder for that day, then fetches, formats and binds
 * the list, showing a dated message when the list is empty. Its callbacks swap the menu for a
 * progress indicator and, in portrait, hide the pager while the list scrolls.
 */
package com.zalratra.SmartBillsReminder.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CBillsReminder;
import com.zalratra.SmartBillsReminder.classes.CTools;

import java.util.ArrayList;
import java.util.Date;

public class BillsOverviewFragment extends SmartBillsReminderFragment {
    /**
     * Total pager pages, returned by getCount.
     */
    private static final int MAX_CALENDAR = 100;
    /**
     * Opening pager position. CalendarFragment subtracts it from its 1-based page number, so
     * position 25 shows mDate's month, positions 0 to 24 show earlier months and 26 to 99 show
     * later ones.
     */
    public static final int MAX_THRESHOLD = 25;

    /**
     * Set in onCreate to the most recently created instance and null before that; child pages
     * reach this fragment only through getInstance.
     */
    private static BillsOverviewFragment instance = null;

    public ViewPager mViewPager;
    CalendarPagerAdapter calendarPagerAdapter;

    public Date mDate;
    Date defaultDate;
    Menu mMenu;

    ArrayList<Integer> menuItems;

    public BillsOverviewFragment() {
    }

    public static BillsOverviewFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bills_overview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Create an adapter that when requested, will return a fragment representing an object in
        // the collection.
        calendarPagerAdapter = new CalendarPagerAdapter(getChildFragmentManager());

        // The pages are nested in this fragment, so they belong to its child fragment manager.
        mViewPager = (ViewPager) getView().findViewById(R.id.container);
        mViewPager.setAdapter(calendarPagerAdapter);
        // The pager is set up before mDate is assigned. CalendarFragment falls back to the current
        // date if it reads mDate while it is still null.
        mViewPager.setCurrentItem(MAX_THRESHOLD);
        mViewPager.setVisibility(View.VISIBLE);

        // Falls back to the current moment when no day has been saved yet.
        mDate = new Date(getConfig().GetLong("defaultCalendarDate", new Date().getTime()));

        refreshDisplay(mDate);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        menuItems = new ArrayList<>();
        menuItems.add(R.id.action_category);
        menuItems.add(R.id.action_display);
        menuItems.add(R.id.action_filter);
        CTools.hideProgressBar(menuItems, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void previousPage() {
        int item = mViewPager.getCurrentItem();
        // Stops at the first page; nextPage relies on the pager itself to clamp at the last page.
        if (item > 0)
            mViewPager.setCurrentItem(item - 1);
    }

    public void nextPage() {
        int item = mViewPager.getCurrentItem();
        mViewPager.setCurrentItem(item + 1);
    }

    /**
     * Both the message panel and the pager are reset to their default state before each load, so a
     * previous empty result or a scroll-hidden pager does not persist.
     */
    public void refreshDisplay(final Date date) {
        final LinearLayout llMessage = (LinearLayout) getView().findViewById(R.id.llMessage);
        llMessage.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);

        String type = null;
        // Same mapping as the alert list: 0 means payables, 1 means receivable, and anything else
        // gives a null type.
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

        // A new reminder object is created on every call, bound to the given date, so clicks on
        // different days each start an independent load.
        final CBillsReminder billsReminder = new CBillsReminder(getActivity(), getView(), date, new CBillsReminder.OnBillsReminder() {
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
                // When a removal empties the list, the dated message is shown.
                // notifyDataSetChanged, together with POSITION_NONE in the adapter, rebuilds every
                // calendar page so the day colours match the remaining reminders.
                if (items.isEmpty()) {
                    TextView tvMessage = (TextView) getView().findViewById(R.id.tvMessage);
                    tvMessage.setText("No Reminder" + "\n\n" + CTools.dateToString(date));
                    llMessage.setVisibility(View.VISIBLE);
                }
                calendarPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnScroll(boolean hide) {
                // If landscape, don't hide
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (hide) {
                        mViewPager.setVisibility(View.GONE);
                    } else {
                        mViewPager.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Restores a pager that was hidden by an earlier portrait scroll before the
                    // screen rotated.
                    if (mViewPager.getVisibility() == View.GONE) {
                        mViewPager.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        billsReminder.getReminders(type, typeOfDisplay, status, category, new CBillsReminder.OnProcessItem() {
            @Override
            public void onFinished(ArrayList<CBillsReminder.Item> value) {
                billsReminder.formatReminders(value, new CBillsReminder.OnProcessItem() {
                    @Override
                    public void onFinished(ArrayList<CBillsReminder.Item> value) {
                        if (value.isEmpty()) {
                            TextView tvMessage = (TextView) getView().findViewById(R.id.tvMessage);
                            tvMessage.setText("No Reminder" + "\n\n" + CTools.dateToString(date));
                            llMessage.setVisibility(View.VISIBLE);
                        }

                        // Unlike the alert screen, the list is bound only after formatting,
                        // because each call works on a new CBillsReminder.
                        billsReminder.displayReminders(R.id.lvReminders);
                    }
                });
            }
        });
    }

    /**
     * Creates a new CalendarFragment for each position and passes its 1-based page number; the
     * month itself is computed by the page.
     */
    public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

        public CalendarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new CalendarFragment();
            Bundle args = new Bundle();
            // For example, position 25 gives page 26, which CalendarFragment turns into a month
            // offset of 26 - 25 - 1 = 0.
            args.putInt(CalendarFragment.EXTRA_PAGE, i + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + (position + 1);
        }

        @Override
        public int getCount() {
            return MAX_CALENDAR;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged recreate all pages instead
            // of keeping the cached ones.
            return POSITION_NONE;
        }
    }
}
