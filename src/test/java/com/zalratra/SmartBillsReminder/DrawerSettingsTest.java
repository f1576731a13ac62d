/*
 * Drives the main screen's navigation drawer under Robolectric and checks the settings it opens:
 * the date format and currency radio dialogs, the share, more-apps and review intents, and the
 * first-start coach mark. Bills are inserted straight into the reminder store before the activity
 * is built, so the list it shows already holds them. Small static helpers tap a drawer item by its
 * menu id, open the drawer to read an item's visibility, and collect every visible text under the
 * window; the lock screen and migration tests reuse them. Dialog checks read the latest
 * AlertDialog Robolectric recorded, so each check must follow the tap that opened it.
 */
package com.zalratra.SmartBillsReminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerSettingsTest extends AppTestCase {

    /**
     * The coach mark's title and hint as one text with a newline between them; screen() must hold
     * this exact string for the mark to count as shown.
     */
    private static final String COACH_MARK = "Create Reminder\nTap (+) to start creating a reminder";

    /**
     * Stores an active payable bill due dueInDays days from now, with the reminder date and time
     * set to that same moment. Each call asks GenerateUniqueUID for both its id and its recurrence
     * id, and fills the category with "-1" and the comment with an empty string.
     */
    private void addBill(String payTo, double amount, int dueInDays) {
        Reminder reminder = new Reminder();
        reminder.id = YELTools.GenerateUniqueUID();
        reminder.recurrenceId = YELTools.GenerateUniqueUID();
        reminder.payTo = payTo;
        reminder.amount = amount;
        reminder.type = app().getString(R.string.AccountType_Payables);
        reminder.categoryId = "-1";
        reminder.comment = "";
        // addDay starts from new Date(), so the due moment keeps the current time of day.
        reminder.dueDateTime = CTools.addDay(new Date(), dueInDays);
        reminder.reminderDate = reminder.dueDateTime;
        reminder.timeOfReminder = reminder.dueDateTime;
        reminder.active = true;
        app().getReminderDataAccess(app()).insert(reminder);
    }

    // A tap on the drawer item
    static void drawerItem(MainScreenActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // The checks after a drawer tap read dialogs, started intents and the screen, so they run
        // only after this idle() call.
        idle();
    }

    // Opens the drawer as a swipe would, and tells whether it shows the item
    static boolean drawerOffers(MainScreenActivity main, int id) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Closing first, without animation, means the open call starts from a closed drawer
        // whatever an earlier step left behind.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // Reads the menu item's visibility flag, not whether a view for it is laid out on screen.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id).isVisible();
    }

    // The texts the screen shows
    static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Buttons and EditTexts extend TextView, so their texts are collected as well.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, so texts come in view-tree order, and the same text shown by two
                // views appears twice.
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> screen(MainScreenActivity main) {
        // The activity window's decor view covers the toolbar and content but not dialogs, which
        // live in their own windows.
        return allTexts(main.getWindow().getDecorView());
    }

    private static List<String> items(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        // Each adapter item is turned into its label with toString().
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    // Picks the entry of the radio dialog and presses OK
    private static void choose(AlertDialog dialog, int index) {
        // The item click only picks the radio entry; OK is then pressed, and idle() lets what it
        // started run before the checks.
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void eachDateFormatIsStoredAndShownOnTheBills() throws Exception {
        // Twelve patterns in the order the dialog lists them: item i must match patterns[i], and
        // the default index 4 below is the fifth entry.
        String[] patterns = {"EEEE, dd MMMM yyyy", "EEEE, dd MMM yyyy", "EEE, dd MMMM yyyy", "EEE, dd MMM yyyy",
                "MMMM dd, yyyy EEEE", "MMM dd, yyyy EEEE", "MMMM dd, yyyy EEE", "MMM dd, yyyy EEE",
                "yyyy MMMM dd, EEEE", "yyyy MMM dd, EEEE", "yyyy MMMM dd, EEE", "yyyy MMM dd, EEE"};
        // One bill whose header shows its date (due in 3 days), one whose line shows it (due in 10 days)
        addBill("Water", 30, 3);
        addBill("Phone", 40, 10);
        // Computed with the same offsets as the two bills above, so the expected texts name the
        // same days the list shows.
        Date in3 = CTools.addDay(new Date(), 3);
        Date in10 = CTools.addDay(new Date(), 10);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();

        // Position the dialog should preselect: 4 before any choice, then the index picked on the
        // last pass.
        int previous = 4; // the default, "MMMM dd, yyyy EEEE"
        for (int i = 0; i < patterns.length; i++) {
            drawerItem(main, R.id.nav_date_localization);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Each choice is today's date in that format, and the stored one is preselected
            assertEquals(new SimpleDateFormat(patterns[i]).format(new Date()), items(dialog).get(i));
            assertEquals(previous, dialog.getListView().getCheckedItemPosition());
            choose(dialog, i);

            // The choice must reach both the stored config value and the static defaultDateFormat
            // field.
            assertEquals(patterns[i], app().getConfig(app()).GetString("defaultDateFormatLocalization", ""));
            assertEquals(patterns[i], SmartBillsReminderApplication.defaultDateFormat);
            // The bill due in 3 days is expected as a text holding only its date, the one due in
            // 10 days as a text with the date plus " (Due in 10 days)"; both must match a screen
            // text exactly.
            final String header = new SimpleDateFormat(patterns[i]).format(in3);
            final String line = new SimpleDateFormat(patterns[i]).format(in10) + " (Due in 10 days)";
            // The condition rereads the screen each time it is checked, so it passes once the list
            // shows the new format.
            waitUntil(() -> screen(main).contains(header) && screen(main).contains(line));
            previous = i;
        }
    }

    @Test
    public void theChosenCurrencyFormatsAmountsAndNoCurrencyShowsPlainNumbers() throws Exception {
        addBill("Rent", 1234.5, 3);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // With no currency the amount is a plain number with two decimals and no grouping: 1234.5
        // shows as 1234.50.
        waitUntil(() -> screen(main).contains("1234.50"));

        ArrayList<HashMap<String, String>> currencies = CTools.getCurrencies();
        // usd is the dialog position, not the list index: position 0 is NONE, so currency i sits
        // at i + 1. It stays -1 when the list has no USD code.
        int usd = -1;
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).get("CODE").equals("USD")) usd = i + 1;
        }
        drawerItem(main, R.id.currency_localization);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = items(dialog);
        // One extra item for the leading NONE entry.
        assertEquals(currencies.size() + 1, items.size());
        assertEquals("NONE", items.get(0));
        // Each currency item reads NAME followed by SYMBOL in parentheses.
        assertEquals(currencies.get(usd - 1).get("NAME") + " (" + currencies.get(usd - 1).get("SYMBOL") + ")", items.get(usd));
        // NONE is preselected while no currency has been chosen.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        choose(dialog, usd);

        // The stored value is the currency code, not the dialog position.
        assertEquals("USD", app().getConfig(app()).GetString("defaultCurrencyFormatLocalization", ""));
        // With USD the same 1234.5 needs a text holding both "$" and the grouped "1,234.50"; the
        // symbol may sit anywhere in it.
        waitUntil(() -> screen(main).stream().anyMatch(text -> text.contains("$") && text.contains("1,234.50")));

        // Back to no currency; the dialog preselects the stored one
        drawerItem(main, R.id.currency_localization);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(usd, dialog.getListView().getCheckedItemPosition());
        choose(dialog, 0);
        assertEquals("NONE", app().getConfig(app()).GetString("defaultCurrencyFormatLocalization", ""));
        waitUntil(() -> screen(main).contains("1234.50"));
        // Once NONE is stored, no text on the screen may keep a dollar sign.
        assertFalse(screen(main).stream().anyMatch(text -> text.contains("$")));
    }

    @Test
    public void tellAFriendMoreAppsAndReviewOpenTheirIntents() {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();

        drawerItem(main, R.id.nav_share_this_app);
        // The share item starts a chooser; the email intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // SENDTO with a mailto: data URI is the platform's way to reach only email apps.
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(app().getString(R.string.str_Share_Subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app().getString(R.string.str_Share_Message), email.getStringExtra(Intent.EXTRA_TEXT));

        drawerItem(main, R.id.nav_more_free_apps);
        // These two intents are expected among the activities started through the application, not
        // the activity, so they are read from the application's shadow.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A market: URI that searches the store by publisher.
        assertEquals("market://search?q=pub:ZalraTra", store.getDataString());

        drawerItem(main, R.id.nav_write_review);
        store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The review link is built from the app_id string resource.
        assertEquals("market://details?id=" + app().getString(R.string.app_id), store.getDataString());
    }

    @Test
    public void theCoachMarkShowsOnTheFirstStartOnly() throws Exception {
        MainScreenActivity first = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        settle();
        // The first start on an empty store shows the mark.
        assertTrue(screen(first).contains(COACH_MARK));

        // The next process start: the category manager is made anew, and its init finds the stored categories
        Field categories = SmartBillsReminderApplication.class.getDeclaredField("categoryDataAccess");
        // setAccessible lets the test write the field whatever its declared access.
        categories.setAccessible(true);
        // The first null is the target, allowed because the field is static; the second null
        // clears it.
        categories.set(null, null);
        MainScreenActivity next = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        settle();
        // Same process and settings as the first start, so only what that start stored can keep
        // the mark away.
        assertFalse(screen(next).contains(COACH_MARK));
    }
}
