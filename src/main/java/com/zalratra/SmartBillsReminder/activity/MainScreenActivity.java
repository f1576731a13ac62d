/*
 * Runs the app's main screen: a navigation drawer swaps page fragments into content_main and saves
 * the chosen page id under "defaultPage". That id drives the floating add button, which is shown
 * only on bill pages, and the toolbar actions. Those actions open popups that write per-page
 * config keys and then call refreshDisplay, which rebuilds the page from those keys. On first
 * creation the screen may also ask for the lock screen PIN, and it runs the legacy database
 * migration whenever the old database file is present. The drawer also reaches settings for dates,
 * currency, alert tone, security and support tickets.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.classes.CIntents;
import com.zalratra.SmartBillsReminder.classes.CNotificationAlert;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.classes.TourGuideManager;
import com.zalratra.SmartBillsReminder.contants.CSDefaults;
import com.zalratra.SmartBillsReminder.enumeration.ReportType;
import com.zalratra.SmartBillsReminder.fragment.BillsAlertFragment;
import com.zalratra.SmartBillsReminder.fragment.BillsOverviewFragment;
import com.zalratra.SmartBillsReminder.fragment.DashboardFragment;
import com.zalratra.SmartBillsReminder.fragment.PaidBillsFragment;
import com.zalratra.SmartBillsReminder.fragment.ReportingFragment;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.CurrencyLocalisation;
import com.zalratra.SmartBillsReminder.model.Dashboard;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELShare;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MainScreenActivity extends SmartBillsReminderActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    static final public int REQ_CODE = 1234;
    Menu mMenu;
    /**
     * Label showing the current account type; initialize fills it from "defaultType" and
     * showTypeMenu rewrites it when the type changes.
     */
    TextView tvType;
    /**
     * Must be assigned before initialize runs, because refreshDisplay and the drawer-open listener
     * both read its menu.
     */
    NavigationView navigationView;
    /**
     * Add button; page switches toggle its visibility and the resume tour guide anchors to it.
     */
    FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is hidden; onNavigationItemSelected and refreshDisplay write the page
        // title into tvTitle instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The new entry's date depends on the page. On the bills overview it comes from
                // "defaultCalendarDate", falling back to now. On every other page, including when
                // no page is saved (default 0 matches no id), it is today.
                if (getConfig().GetInteger("defaultPage", 0) != R.id.nav_bills_overview) {
                    CIntents.showBillsAlertEntryScreen(view.getContext(), null, CTools.dateToString(new Date()), true);
                } else {
                    // The stored value is epoch milliseconds, turned back into a Date before
                    // formatting.
                    long date = getConfig().GetLong("defaultCalendarDate", (new Date()).getTime());
                    CIntents.showBillsAlertEntryScreen(view.getContext(), null, CTools.dateToString(new Date(date)), true);
                }
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The anonymous subclass refreshes the drawer's dynamic items each time it opens, so
        // changes made elsewhere show without rebuilding the menu.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                // The header view may not contain tvFuncType, hence the null check; "defaultType"
                // indexes the AccountType array to get the label.
                TextView tvFuncType = (TextView) drawerView.findViewById(R.id.tvFuncType);
                if (tvFuncType != null) {
                    int type = getConfig().GetInteger("defaultType", 0);
                    tvFuncType.setText(getResources().getStringArray(R.array.AccountType)[type]);
                }

                Menu menu = navigationView.getMenu();
                // The remove-ads entry is hidden once this status flag is true and shown
                // otherwise.
                if (getConfig().GetBoolean("ZalraTra Smart Bills Reminder Status", false)) {
                    menu.findItem(R.id.nave_remove_ads).setVisible(false);
                } else {
                    menu.findItem(R.id.nave_remove_ads).setVisible(true);
                }

                // The migrate entry shows only while the legacy file exists; once a successful
                // migration renames that file, the entry disappears the next time the drawer
                // opens.
                if (CTools.isDatabaseExist(MainScreenActivity.this, "smartbillsreminder.db")) {
                    menu.findItem(R.id.nav_migrate_legacy).setVisible(true);
                } else {
                    menu.findItem(R.id.nav_migrate_legacy).setVisible(false);
                }

                super.onDrawerOpened(drawerView);
            }
        };

        drawer.setDrawerListener(toggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // initialize can call refreshDisplay, which uses navigationView and fab, so it has to run
        // after both are found.
        initialize(savedInstanceState);
        // The PIN prompt is only started on a fresh creation, not when the activity is recreated
        // with saved state.
        if (savedInstanceState == null) performLockScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bill entry (0), the previews (1), categories and backup refresh the page only on
        // RESULT_OK. Backup shows an interstitial instead when the result is not OK.
        switch (requestCode) {
            // Request code 1 refreshes only on RESULT_OK.
            case 1:
                if (resultCode == RESULT_OK) {
                    refreshDisplay();
                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    refreshDisplay();
                }
                break;
            case BillsCategoryActivity.REQ_CODE:
                if (resultCode == RESULT_OK) {
                    refreshDisplay();
                }
                break;
            case BackupAndRestoreActivity.REQ_CODE:
                if (resultCode == RESULT_OK) {
                    refreshDisplay();
                } else {
                    // Backup returning without RESULT_OK shows an interstitial with an empty
                    // completion callback, so nothing follows it.
                    showInterstitial(new OnInsterstitial() {
                        @Override
                        public void onDone() {
                        }
                    });
                }
                break;
            case LockScreenActivity.REQ_CODE:
                // This activity finishes when no "editor" extra comes back, or when
                // the result is not OK and "editor" is false.
                if (data != null && data.hasExtra("editor")) {
                    boolean editor = data.getBooleanExtra("editor", false);
                    if (resultCode != RESULT_OK && !editor) {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainscreen, menu);
        mMenu = menu;
        CTools.hideProgressBar(new ArrayList<Integer>(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The saved page picks which config key each popup writes, so every page keeps its own
        // category, display and filter choice. Overview and alerts share the plain keys. With no
        // saved page (0) no case matches, and the action is still reported as handled.
        int iNav = getConfig().GetInteger("defaultPage", 0);
        if (id == R.id.action_category) {
            switch (iNav) {
                case R.id.nav_bills_overview:
                    showCategoryMenu("defaultCategory");
                    break;
                case R.id.nav_bills_alert:
                    showCategoryMenu("defaultCategory");
                    break;
                case R.id.nav_paid_bills:
                    showCategoryMenu("defaultCategoryPaidBills");
                    break;
                case R.id.nav_report:
                    showCategoryMenu("defaultCategoryReport");
                    break;
            }
            return true;
        }

        if (id == R.id.action_display) {
            switch (iNav) {
                case R.id.nav_bills_overview:
                    showDisplayMenu("defaultDisplay");
                    break;
                case R.id.nav_bills_alert:
                    showDisplayMenu("defaultDisplay");
                    break;
                case R.id.nav_paid_bills:
                    showDisplayMenu("defaultDisplayPaidBills");
                    break;
                case R.id.nav_report:
                    showDisplayMenu("defaultDisplayReport");
                    break;
            }
            return true;
        }

        if (id == R.id.action_filter) {
            switch (iNav) {
                case R.id.nav_bills_overview:
                    showFilterTypeMenu("defaultFilter");
                    break;
                case R.id.nav_bills_alert:
                    showFilterTypeMenu("defaultFilter");
                    break;
                case R.id.nav_paid_bills:
                    // Paid bills uses the payment filter list instead of the general filter list.
                    showPaymentFilterTypeMenu("defaultFilterPaidBills");
                    break;
                case R.id.nav_report:
                    showFilterTypeMenu("defaultFilterReport");
                    break;
            }
            return true;
        }

        // Adding a graph to the dashboard only does something on the report page.
        if (id == R.id.action_dashboard) {
            switch (iNav) {
                case R.id.nav_report:
                    addReportToDashboard();
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Stays null for entries that open another screen or dialog; only page entries replace the
        // fragment and update "defaultPage".
        Class<?> fragmentClass = null;

        switch (id) {
            case R.id.nav_dashboard:
                fragmentClass = DashboardFragment.class;
                setTitle(item.getTitle());
                // The dashboard and report pages hide the add button and the bill pages show it;
                // refreshDisplay repeats the same mapping.
                getFloatingActionButton().setVisibility(View.GONE);
                break;
            case R.id.nav_bills_overview:
                fragmentClass = BillsOverviewFragment.class;
                setTitle(item.getTitle());
                getFloatingActionButton().setVisibility(View.VISIBLE);
                break;
            case R.id.nav_bills_alert:
                fragmentClass = BillsAlertFragment.class;
                setTitle(item.getTitle());
                getFloatingActionButton().setVisibility(View.VISIBLE);
                break;
            case R.id.nav_paid_bills:
                fragmentClass = PaidBillsFragment.class;
                setTitle(item.getTitle());
                getFloatingActionButton().setVisibility(View.VISIBLE);
                break;
            case R.id.nav_report:
                fragmentClass = ReportingFragment.class;
                setTitle(item.getTitle());
                getFloatingActionButton().setVisibility(View.GONE);
                break;
            case R.id.nav_manager_categories:
                CIntents.showBillsCategoryScreen(this);
                break;
            case R.id.nav_manager_notification_alert_tone:
                performNotificationSelection();
                break;
            case R.id.nav_more_free_apps:
                getMyApps().showMyApps();
                break;
            case R.id.nav_backup_restore:
                CIntents.showBackupAndRestoreScreen(this);
                break;
            case R.id.nav_date_localization:
                performDateLocalization();
                break;
            case R.id.currency_localization:
                performCurrencyLocalization();
                break;
            case R.id.nav_lock_screen_security:
                performSecurityScreen();
                break;
            case R.id.nav_share_this_app:
                YELShare.SendEmail(this, "", getResources().getString(R.string.str_Share_Subject), getResources().getString(R.string.str_Share_Message));
                break;
            case R.id.nav_migrate_legacy:
                // Existence is checked again because the file may have been renamed since the
                // drawer opened.
                if (CTools.isDatabaseExist(this, "smartbillsreminder.db")) {
                    YELDialogs.showYesNoDialog(this, "Warning", "This will migrate your old database to the latest version. Do you wish to continue?", new YELDialogs.OnYesNoDialogResponse() {
                        @Override
                        public void onYes(DialogInterface dialog, int which) {
                            migrateLegacyDB();
                        }

                        @Override
                        public void onNo(DialogInterface dialog, int which) {
                            // Nothing to do
                        }
                    });
                }
                break;
            case R.id.nav_write_review:
                getMyApps().showRateUs(getResources().getString(R.string.app_name), getResources().getString(R.string.app_id));
                break;
            case R.id.nave_remove_ads:
                CIntents.showInAppPurchaseScreen(this);
                break;
            case R.id.nav_contact_support:
                performContactSupport();
                break;
        }

        if (fragmentClass != null) {
            Fragment fragment = null;
            try {
                // Reflective creation needs each fragment class to have an accessible no-argument
                // constructor.
                fragment = (Fragment) fragmentClass.newInstance();
            } catch (Exception e) {
                CTools.promptSendError(this, Objects.toString(e.getMessage(), e.toString()), null);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Replacing the fragment in content_main makes it the only page fragment shown.
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit();
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(item.getTitle());
            // The saved page id is what refreshDisplay and the toolbar actions later read to know
            // the current page.
            getConfig().SetSettings("defaultPage", id);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes for every item, whether it switched pages or opened something else.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume with the add button as anchor; whether it actually shows is decided
        // inside TourGuideManager.
        TourGuideManager.showSetupNotificationTourGuide(this, fab, "Create Reminder", "Tap (+) to start creating a reminder", Gravity.LEFT | Gravity.TOP, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateBadgeNumber();
    }

    public FloatingActionButton getFloatingActionButton() {
        return fab;
    }

    /**
     * Copies legacy data into the current data stores on a background task, then renames the old
     * file so the migration is not offered or run again.
     */
    private void migrateLegacyDB() {
        getDatabasePath("smartbillsreminder.db");

        YELAsyncTasks.executeSimpleAsyncTask(this, getResources().getString(R.string.str_upgrading_database), getResources().getString(R.string.str_upgrading_database_in_progress), new YELAsyncTasks.OnSimpleAysncTask() {
            // Read in onPostExecute; it is only true when every upgrade step returned true.
            boolean success = false;

            @Override
            public void onPreExecute() {
            }

            @Override
            public String onDoInBackground(String... params) {
                // Categories are emptied before anything is read, so the legacy categories loaded
                // later replace the current ones.
                getCategoryDataAccess().empty();

                try {
                    // Steps run in order: reminders, recurrences, categories, then payments. The
                    // first step that returns false sets success false and returns null. For
                    // example, if categories fail, reminders and recurrences stay upgraded and
                    // payments are skipped.
                    if (getReminderDataAccess().upgrade(getSqliteLegacy().getReminders())) {
                        success = true;

                        if (getRecurrenceDataAccess().upgrade(getSqliteLegacy().getRecurrences())) {
                            success = true;
                        } else {
                            success = false;

                            return null;
                        }
                    } else {
                        success = false;

                        return null;
                    }

                    if (getCategoryDataAccess().upgrade(getSqliteLegacy().getCategories())) {
                        success = true;
                    } else {
                        success = false;

                        return null;
                    }

                    if (getPaymentDataAccess().upgrade(getSqliteLegacy().getPayments())) {
                        success = true;
                    } else {
                        success = false;

                        return null;
                    }
                } catch (Exception e) {
                    // An exception's message, or its name when it has none, becomes the reason. A
                    // non-null reason is treated as failure in onPostExecute.
                    return Objects.toString(e.getMessage(), e.toString());
                }

                // Reached only after all four upgrades returned true.
                return null;
            }

            @Override
            public void onPostExecute(String reason) {
                // There are three outcomes. A null reason with success records the update and
                // retires the legacy file. A null reason without success shows the generic
                // upgrade-failed prompt. A non-null reason shows "Migrate Failed: " followed by
                // that reason.
                if (reason == null) {
                    if (success) {
                        getUpdateDataAccess().insert("Migrated old database version to latest.");
                        File legacyFile = getDatabasePath("smartbillsreminder.db");
                        // The renamed file sits in the same directory as the legacy one, so the
                        // legacy name is no longer found by isDatabaseExist and initialize skips
                        // migration from then on.
                        File renamedFile = new File(legacyFile.getParentFile(), "oldSmartBillsReminder.db");
                        if (legacyFile.exists()) {
                            try {
                                legacyFile.renameTo(renamedFile);
                            } finally {
                                // Runs whether or not the rename worked, so the legacy name does
                                // not remain afterwards.
                                if (legacyFile.exists()) {
                                    legacyFile.delete();
                                }
                            }
                        }
                    } else {
                        CTools.promptSendError(MainScreenActivity.this, getResources().getString(R.string.str_upgrade_failed), new YELDialogs.OnYesNoDialogResponse() {
                            @Override
                            public void onYes(DialogInterface dialog, int which) {
                            }

                            @Override
                            public void onNo(DialogInterface dialog, int which) {
                                // Nothing to do!
                            }
                        });
                    }
                } else {
                    CTools.promptSendError(MainScreenActivity.this, "Migrate Failed: " + reason, new YELDialogs.OnYesNoDialogResponse() {
                        @Override
                        public void onYes(DialogInterface dialog, int which) {
                        }

                        @Override
                        public void onNo(DialogInterface dialog, int which) {
                            // Nothing to do!
                        }
                    });
                }

                // Refresh Display
                refreshDisplay();
                // Refreshing runs for every outcome. initialize skips its own refreshDisplay when
                // migrating, so this call is what first fills the page in that case.
                refreshNotificationReminders();
            }
        });
    }

    /**
     * With no PIN saved, the lock screen opens directly in setup mode (true). Otherwise a menu
     * offers changing the PIN or disabling it.
     */
    private void performSecurityScreen() {
        String pin = getConfig().GetString("defaultAccessPin", "");
        if (pin.isEmpty()) {
            CIntents.showLockScreen(this, true);
        } else {
            final ArrayList<String> items = new ArrayList<>();
            items.add(getResources().getString(R.string.change_pin_code));
            items.add(getResources().getString(R.string.disable_lock_screen));
            YELMenu.showMenu(this, getResources().getString(R.string.security), items, new YELMenu.OnShowSelection() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped entry is matched against the same resource strings used to build
                    // the list.
                    String selection = items.get(which);

                    if (selection.equals(getResources().getString(R.string.change_pin_code))) {
                        CIntents.showLockScreen(MainScreenActivity.this, true);
                    } else if (selection.equals(getResources().getString(R.string.disable_lock_screen))) {
                        // Writing an empty PIN is what performLockScreen and this method treat as
                        // having no lock.
                        getConfig().SetSettings("defaultAccessPin", "");
                        YELDialogs.ShowDialog(MainScreenActivity.this, getResources().getString(R.string.security), getResources().getString(R.string.screen_security_is_now_disabled), null);
                    }
                }
            });
        }
    }

    /**
     * Returns the first position whose category id equals CategoryID, or -1 when none matches,
     * including a null CategoryID.
     */
    private int getCategoryIndex(final ArrayList<Category> mCategory, String CategoryID) {
        for (int i = 0; i < mCategory.size(); i++) {
            if (mCategory.get(i).id.equals(CategoryID)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Multi-select of categories for the current account type, saved under defaultExtra as
     * comma-separated ids. labels, ids and checkedItem must stay index-aligned with the dialog's
     * boolean array.
     */
    public void showCategoryMenu(final String defaultExtra) {
        final YELTools config = getConfig();
        int defaultType = config.GetInteger("defaultType", 0);
        String[] type = getResources().getStringArray(R.array.AccountType);
        // Only categories of the current account type are listed, looked up by that type's name
        // from the AccountType array.
        final ArrayList<Category> mCategory = getCategoryDataAccess().getCategories(type[defaultType]);

        ArrayList<Boolean> checkedItem = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();

        for (int i = 0; i < mCategory.size(); i++) {
            labels.add(mCategory.get(i).description);
            ids.add(mCategory.get(i).id);
            checkedItem.add(false);
        }

        // The "All" entry is inserted at index 0 with id "0" after the loop, so labels, ids and
        // checkedItem all shift by one together.
        labels.add(0, getResources().getString(R.string.str_all_category));
        ids.add(0, "0");
        checkedItem.add(0, false);

        String savedCategories = getConfig().GetString(defaultExtra, null);
        // With nothing saved, only "All" starts checked.
        if (savedCategories == null || savedCategories.isEmpty()) {
            checkedItem.set(0, true);
        } else {
            // Saved ids are split on commas and their boxes ticked. For example, "5,9" ticks the
            // entries whose ids are "5" and "9". An id no longer in the list gives index -1 and is
            // ignored, and a saved "0" ticks "All".
            String[] items = savedCategories.split(",");
            List<String> savedItemID = new ArrayList<String>(Arrays.asList(items));

            // Update Selection
            for (int j = 0; j < savedItemID.size(); j++) {
                int index = ids.indexOf(savedItemID.get(j));
                if (index >= 0) {
                    checkedItem.set(index, true);
                }
            }
        }
        // The dialog takes a primitive boolean array, so the list is copied into one.
        boolean[] savedItems = new boolean[checkedItem.size()];
        for (int i = 0; i < checkedItem.size(); i++) {
            savedItems[i] = checkedItem.get(i);
        }

        YELMenu.showPopupCheckboxSelection(this, "Category", labels, savedItems, new YELMenu.OnShowPopupCheckboxSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, boolean[] listChecked) {
                ArrayList<String> selectedItemID = new ArrayList<>();
                for (int i = 0; i < ids.size(); i++) {
                    if (listChecked[i]) {
                        selectedItemID.add(ids.get(i));
                    }
                }

                // Nothing ticked is stored as "0", the same id used for "All".
                if (selectedItemID.isEmpty()) {
                    getConfig().SetSettings(defaultExtra, "0");
                } else {
                    StringBuilder categories = new StringBuilder();
                    for (String item : selectedItemID) {
                        categories.append(",").append(item);
                    }

                    // Every id was written with a leading comma, so dropping the first character
                    // leaves the joined list. For example, ["0","7"] builds ",0,7" and stores
                    // "0,7". The builder is never empty here, so deleteCharAt(0) always has a
                    // character to remove.
                    String updateCategories = categories.deleteCharAt(0).toString();
                    getConfig().SetSettings(defaultExtra, updateCategories);
                }

                refreshDisplay();
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which, boolean isChecked) {
                return false;
            }
        });
    }

    /**
     * Stores the index chosen from arrayDisplay as an integer under the given key; 0 is
     * preselected when nothing is saved.
     */
    public void showDisplayMenu(final String defaultExtra) {
        final String[] displaySelections = getResources().getStringArray(R.array.arrayDisplay);
        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < displaySelections.length; i++) {
            items.add(displaySelections[i]);
        }

        int defaultDisplay = getConfig().GetInteger(defaultExtra, 0);

        YELMenu.showPopupRadioButtons(this, "Display Type", items, defaultDisplay, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                getConfig().SetSettings(defaultExtra, which);
                refreshDisplay();
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });
    }

    /**
     * Changing the type updates the label and "defaultType". That key also selects which
     * categories showCategoryMenu lists and the label the drawer header shows.
     */
    public void showTypeMenu() {
        final String[] types = getResources().getStringArray(R.array.AccountType);
        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            items.add(types[i]);
        }

        int defaultType = getConfig().GetInteger("defaultType", 0);

        YELMenu.showPopupRadioButtons(this, "Type", items, defaultType, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                // Here the label comes from the AccountType array entry, while initialize uses the
                // separate payables and receivable strings.
                tvType.setText(items.get(which));
                getConfig().SetSettings("defaultType", which);
                refreshDisplay();
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });
    }

    /**
     * Same flow as showFilterTypeMenu but with the arrayPaymentFilter choices, used for the paid
     * bills page.
     */
    public void showPaymentFilterTypeMenu(final String defaultExtra) {
        final String[] filterTypes = getResources().getStringArray(R.array.arrayPaymentFilter);
        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < filterTypes.length; i++) {
            items.add(filterTypes[i]);
        }

        int defaultFilter = getConfig().GetInteger(defaultExtra, 0);

        YELMenu.showPopupRadioButtons(this, "Filter Type", items, defaultFilter, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                getConfig().SetSettings(defaultExtra, which);
                refreshDisplay();
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });
    }

    /**
     * Stores the chosen arrayFilter index under filterExtra; 0 is preselected when nothing is
     * saved.
     */
    public void showFilterTypeMenu(final String filterExtra) {
        final String[] filterTypes = getResources().getStringArray(R.array.arrayFilter);
        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < filterTypes.length; i++) {
            items.add(filterTypes[i]);
        }

        int defaultFilter = getConfig().GetInteger(filterExtra, 0);

        YELMenu.showPopupRadioButtons(this, "Filter Type", items, defaultFilter, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                getConfig().SetSettings(filterExtra, which);
                refreshDisplay();
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });
    }

    private void performNotificationSelection() {
        // The current tone is found by its saved title, defaulting to "Smart Bills Reminder", and
        // its id preselects the list. Only the title is stored on selection, so later lookups go
        // by title too.
        CNotificationAlert.showNotificationSoundSelection(this, "Select default alert tone", CNotificationAlert.getNotificationSearchByTitle(this, getConfig().GetString("DefaultNotificationAlertToneTitle", "Smart Bills Reminder")).id, new CNotificationAlert.OnshowNotificationSoundSelection() {
            @Override
            public void onSelected(CNotificationAlert.SoundItem selection) {
                getConfig().SetSettings("DefaultNotificationAlertToneTitle", selection.title);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void performContactSupport() {
        // Without a network the request is not attempted and a dialog explains that a connection
        // is needed.
        if (getConfig().isNetworkAvailable()) {
            YELAsyncTasks.executeSimpleAsyncTask(this, getResources().getString(R.string.str_contacting_server), getResources().getString(R.string.str_retrieving_ticket_number), new YELAsyncTasks.OnSimpleAysncTask() {
                // Filled by the background step and read in onPostExecute. It is only read when
                // the reason is null, and that requires a non-empty response.
                List<String> resp;

                @Override
                public void onPreExecute() {
                }

                @Override
                public String onDoInBackground(String... params) {
                    try {
                        YELDataUploader localUpload = new YELDataUploader("https://www.vendor.example/smartbillsreminder/ticketNumber.php", "UTF-8", new YELDataUploader.OnUpload() {
                            @Override
                            public void onProgress(int progress) {
                            }
                        });

                        // Two form fields are posted: today's date in the "MMMM dd, yyyy EEEE"
                        // pattern as keyId, and the account id as userId.
                        localUpload.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                        localUpload.addFormField("userId", getAccount().id);
                        resp = localUpload.finish();
                        if (resp.isEmpty()) {
                            return getResources().getString(R.string.str_there_is_a_problem_contacting_zalratra_server);
                        }
                    } catch (Exception e) {
                        return Objects.toString(e.getMessage(), e.toString());
                    }

                    return null;
                }

                @Override
                public void onPostExecute(String reason) {
                    if (reason == null) {
                        // The first response line, trimmed, is the ticket number. Only a numeric
                        // value opens an email whose subject carries the app version and the
                        // ticket.
                        String ticketNumber = resp.get(0).trim();
                        if (YELTools.isNumeric(ticketNumber)) {
                            YELShare.SendEmail(MainScreenActivity.this, "support@vendor.example", "Smart Bills Reminder " + YELTools.getVersion(MainScreenActivity.this) + " - Ticket# " + ticketNumber, "");
                        } else {
                            CTools.promptSendError(MainScreenActivity.this, getResources().getString(R.string.str_invalid_ticket_number), null);
                        }
                    } else {
                        CTools.promptSendError(MainScreenActivity.this, reason, null);
                    }
                }
            });
        } else {
            YELDialogs.ShowDialog(this, "Oops!", getResources().getString(R.string.str_Internet_Connection_is_require), null);
        }
    }

    /**
     * Offers twelve date patterns in three groups: weekday first, month first and year first, each
     * with long or short month and weekday names. The menu shows today rendered in each pattern,
     * so the user picks by example.
     */
    private void performDateLocalization() {
        final Date date = new Date();
        final ArrayList<String> dateFormat = new ArrayList<>();
        dateFormat.add("EEEE, dd MMMM yyyy");
        dateFormat.add("EEEE, dd MMM yyyy");
        dateFormat.add("EEE, dd MMMM yyyy");
        dateFormat.add("EEE, dd MMM yyyy");

        dateFormat.add("MMMM dd, yyyy EEEE");
        dateFormat.add("MMM dd, yyyy EEEE");
        dateFormat.add("MMMM dd, yyyy EEE");
        dateFormat.add("MMM dd, yyyy EEE");

        dateFormat.add("yyyy MMMM dd, EEEE");
        dateFormat.add("yyyy MMM dd, EEEE");
        dateFormat.add("yyyy MMMM dd, EEE");
        dateFormat.add("yyyy MMM dd, EEE");

        final ArrayList<String> menu = new ArrayList<>();
        for (int i = 0; i < dateFormat.size(); i++) {
            menu.add(CTools.dateToString(date, dateFormat.get(i)));
        }

        String defaultDateFormat = getConfig().GetString("defaultDateFormatLocalization", "MMMM dd, yyyy EEEE");
        // indexOf gives -1 when the saved pattern is not one of the twelve, and that -1 is passed
        // on as the preselection.
        int index = dateFormat.indexOf(defaultDateFormat);

        YELMenu.showPopupRadioButtons(this, getResources().getString(R.string.str_select_date_format), menu, index, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                // The pattern is set on the application's static field for immediate use and also
                // stored in config under "defaultDateFormatLocalization".
                SmartBillsReminderApplication.defaultDateFormat = dateFormat.get(which);
                getConfig().SetSettings("defaultDateFormatLocalization", dateFormat.get(which));
                refreshDisplay();

                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });
    }

    private void performCurrencyLocalization() {
        String defaultCurrencyFormatName = getConfig().GetString("defaultCurrencyFormatLocalizationName", "NONE");
        int defaultIndex = 0;
        final ArrayList<CurrencyLocalisation> currencyIndex = new ArrayList<>();
        final ArrayList<String> menu = new ArrayList<>();
        final ArrayList<HashMap<String, String>> currencies = CTools.getCurrencies();

        // Index 0 is a "NONE" entry, keeping currencyIndex and menu index-aligned, with every real
        // currency one position later.
        currencyIndex.add(new CurrencyLocalisation("NONE", "", "No Currency"));
        menu.add("NONE");
        for (int i = 0; i < currencies.size(); i++) {
            String name = currencies.get(i).get("NAME");
            String symbol = currencies.get(i).get("SYMBOL");
            String code = currencies.get(i).get("CODE");

            currencyIndex.add(new CurrencyLocalisation(code, symbol, name));

            // A currency with a symbol is labelled "name (symbol)"; without one, just its name.
            if (!symbol.isEmpty()) {
                menu.add(name + " (" + symbol + ")");
            } else {
                menu.add(name);
            }
        }

        // Preselection matches on the stored name. If no name matches, it stays at 0, the NONE
        // entry.
        for (int i = 0; i < currencyIndex.size(); i++) {
            if (currencyIndex.get(i).getName().equals(defaultCurrencyFormatName)) {
                defaultIndex = i;
                break;
            }
        }

        YELMenu.showPopupRadioButtons(this, getResources().getString(R.string.str_select_date_format), menu, defaultIndex, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                // Both code and name are saved; the name is what this method matches on when it
                // reopens.
                getConfig().SetSettings("defaultCurrencyFormatLocalization", currencyIndex.get(which).getCode());
                getConfig().SetSettings("defaultCurrencyFormatLocalizationName", currencyIndex.get(which).getName());
                refreshDisplay();

                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });
    }

    /**
     * The lock screen is only requested when a PIN is set. The false argument separates this check
     * from the setup mode used by performSecurityScreen, and the onActivityResult lock screen case
     * may finish this activity.
     */
    private void performLockScreen() {
        String defaultPin = getConfig().GetString("defaultAccessPin", "");

        if (!defaultPin.isEmpty()) {
            CIntents.showLockScreen(this, false);
        }
    }

    private void refreshDisplay() {
        try {
            // Rebuilds the saved page from scratch so settings changed in popups take effect; with
            // nothing saved it opens bill alerts.
            int defaultNav = getConfig().GetInteger("defaultPage", R.id.nav_bills_alert);
            Class<?> fragmentClass = null;
            // Position of the page's entry in the drawer menu, which gets checked and supplies the
            // title. The mapping expects the menu order dashboard, alerts, overview, paid bills,
            // report.
            int position = 0;

            switch (defaultNav) {
                case R.id.nav_bills_alert:
                    getFloatingActionButton().setVisibility(View.VISIBLE);
                    position = 1;
                    fragmentClass = BillsAlertFragment.class;
                    break;
                case R.id.nav_dashboard:
                    getFloatingActionButton().setVisibility(View.GONE);
                    position = 0;
                    fragmentClass = DashboardFragment.class;
                    break;
                case R.id.nav_bills_overview:
                    getFloatingActionButton().setVisibility(View.VISIBLE);
                    position = 2;
                    fragmentClass = BillsOverviewFragment.class;
                    break;
                case R.id.nav_paid_bills:
                    position = 3;
                    getFloatingActionButton().setVisibility(View.VISIBLE);
                    fragmentClass = PaidBillsFragment.class;
                    break;
                case R.id.nav_report:
                    position = 4;
                    fragmentClass = ReportingFragment.class;
                    getFloatingActionButton().setVisibility(View.GONE);
                    break;
                // An unknown saved id shows the alerts page at position 1.
                default:
                    getFloatingActionButton().setVisibility(View.VISIBLE);
                    fragmentClass = BillsAlertFragment.class;
                    position = 1;
                    break;
            }

            Fragment fragment = null;
            fragment = (Fragment) fragmentClass.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit();
            Menu menu = navigationView.getMenu();
            menu.getItem(position).setChecked(true);
            // defaultNav is written back unchanged, so a first run with no saved page stores the
            // alerts id.
            getConfig().SetSettings("defaultPage", defaultNav);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(menu.getItem(position).getTitle());
        } catch (java.lang.InstantiationException e) {
            CTools.promptSendError(this, Objects.toString(e.getMessage(), e.toString()), null);
        } catch (IllegalAccessException e) {
            CTools.promptSendError(this, Objects.toString(e.getMessage(), e.toString()), null);
        }
    }

    /**
     * Copies the report page's current settings into a new dashboard graph. With no saved month,
     * it uses Calendar.DECEMBER + 1, which is 12 because Calendar months start at 0. The new graph
     * gets index 0 and size 5.
     */
    private void addReportToDashboard() {
        int graph = getConfig().GetInteger("defaultReportingGraph", 0);
        // ReportType.valueOf receives the saved integer, or
        // CSDefaults.DASHBOARD_DEFAULT_REPORT_TYPE when none is saved.
        ReportType reportType = ReportType.valueOf(getConfig().GetInteger("defaultReportingType", CSDefaults.DASHBOARD_DEFAULT_REPORT_TYPE));
        int month = getConfig().GetInteger("defaultReportingMonth", Calendar.DECEMBER + 1);
        int accountType = getConfig().GetInteger("defaultType", 0);
        Dashboard dashboard = new Dashboard();
        dashboard.index = 0;
        dashboard.accountType = accountType;
        dashboard.reportType = reportType;
        dashboard.graphType = graph;
        dashboard.month = month;
        dashboard.graphSize = 5;

        getDashboard().Add(dashboard);

        Toast.makeText(this, getText(R.string.graph_added_to_dashboard), Toast.LENGTH_LONG).show();
    }

    /**
     * Wires the type label and, unless a migration will refresh the page itself, shows the saved
     * page on a fresh creation.
     */
    private void initialize(Bundle savedInstanceState) {
        tvType = (TextView) findViewById(R.id.tvType);
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeMenu();
            }
        });

        int type = getConfig().GetInteger("defaultType", 0);
        // Only types 0 and 1 set a label; any other value leaves the layout's text.
        switch (type) {
            case 0:
                tvType.setText(getResources().getString(R.string.AccountType_Payables));
                break;
            case 1:
                tvType.setText(getResources().getString(R.string.AccountType_Receivable));
                break;
            default:
                break;
        }

        // While the legacy file exists migration runs, and its onPostExecute calls refreshDisplay.
        if (CTools.isDatabaseExist(this, "smartbillsreminder.db")) {
            migrateLegacyDB();
        } else {
            // On recreation no page is built here; the fragment manager restores the previous
            // fragment from saved state.
            if (savedInstanceState == null) {
                refreshDisplay();
            }
        }
    }
}
