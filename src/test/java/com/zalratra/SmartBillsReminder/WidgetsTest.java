/*
 * Tests the two single-row home-screen widgets, payable and receivable, through Robolectric's
 * AppWidgetManager shadow. Bills are inserted straight through the app's reminder data access,
 * widgets are created for a provider and its layout, and each box is read once its value view
 * turns visible. The boxes fill in background tasks that post their results to the main thread. A
 * tap on a box goes through the provider to a selection activity whose dialog picks the bucket;
 * after that only that box of that widget changes. Other tests check that two widgets load their
 * boxes separately, that a failed load is shown in a toast, and that the manifest meta-data and
 * layouts fit together.
 */
package com.zalratra.SmartBillsReminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalratra.SmartBillsReminder.activity.WidgetBoxSelectionPayableActivity;
import com.zalratra.SmartBillsReminder.activity.WidgetBoxSelectionReceivableActivity;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.classes.CSingleRowPayableWidgetProvider;
import com.zalratra.SmartBillsReminder.classes.CSingleRowReceivableWidgetProvider;
import com.zalratra.SmartBillsReminder.datamanager.ReminderDataManager;
import com.zalratra.SmartBillsReminder.model.Reminder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetsTest extends AppTestCase {

    /**
     * dueInDays is counted from now, so -2 is overdue, 0 is due today and 1 is due tomorrow; a
     * positive paid amount is recorded as a payment dated now.
     */
    private void bill(int type, String payTo, double amount, double paid, int dueInDays) {
        app().getCategoryDataAccess(app());  // seeds the categories, as the first start does
        Reminder reminder = app().resetReminder();
        // The type is stored as the localized account type string, so it is read from the
        // resource.
        reminder.type = app().getString(type);
        reminder.payTo = payTo;
        reminder.amount = amount;
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, dueInDays);
        reminder.dueDateTime = due.getTime();
        app().getReminderDataAccess(app()).insert(reminder);
        if (paid > 0) {
            pay(reminder, paid, new Date());
        }
    }

    private static String text(View widget, String name) {
        // Box view ids are built from the box number at run time, so they are looked up by name; a
        // name that does not exist fails the test instead of returning text.
        int id = widget.getResources().getIdentifier(name, "id", widget.getContext().getPackageName());
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    // Title, count and remaining amount of one box, once it has loaded
    private String box(View widget, int box) throws Exception {
        // The value view turning VISIBLE marks the box as loaded; until then the title shows the
        // loading text, as checked further down.
        waitUntil(() -> widget.findViewById(widget.getResources().getIdentifier("tvBox" + box + "Value", "id", widget.getContext().getPackageName())).getVisibility() == View.VISIBLE);
        // Gives, for example, "Overdue 1 " followed by the remaining amount in currency format.
        return text(widget, "tvBox" + box + "Title") + " " + text(widget, "tvBox" + box + "Value") + " " + text(widget, "tvBox" + box + "Amount");
    }

    // Robolectric also hands an explicit broadcast to every receiver whose filter matches, which a device does not;
    // the other widget provider is taken out so that the update reaches only the provider it names
    private void onlyProvider(Class<?> provider) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            // Receivers that are not widget providers, and the named provider itself, stay
            // registered.
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider && !provider.isInstance(wrapper.broadcastReceiver)) {
                app().unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
    }

    // Taps a box: its broadcast reaches the provider, which opens the box's selection screen; picks the bucket there
    private Activity tapAndChoose(View widget, int boxView, Class<? extends Activity> screenClass, String bucket) {
        // idle lets the box's broadcast reach the provider, which then starts the selection
        // screen.
        widget.findViewById(boxView).performClick();
        idle();
        // getNextStartedActivity removes the intent from the queue, so each tap reads its own
        // selection screen.
        Intent selection = shadowOf(app()).getNextStartedActivity();
        assertEquals(screenClass.getName(), selection.getComponent().getClassName());
        // Built from the started intent so the widget and box extras reach the screen.
        Activity screen = Robolectric.buildActivity(screenClass, selection).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // Items are matched by their toString; if no item matches, nothing is selected and the
        // positive button is still clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(bucket)) {
                // performItemClick needs a row view, so one is made from the adapter for that
                // position.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return screen;
    }

    // Runs the UI thread's next tasks one by one, as the background tasks post them
    private static void runPosted(int tasks) throws InterruptedException {
        for (int i = 0; i < tasks; i++) {
            // isIdle is true while nothing is queued, so this sleeps in 5 ms steps until a
            // background task posts; runOneTask then runs exactly one task and leaves any later
            // ones queued.
            while (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    // Two widgets placed together: once the second widget's first box has its totals, its second box still loads
    private void secondWidgetsBoxesLoadOnTheirOwn(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        settle();
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // Creates two widgets of the same provider in one call, and ids holds both.
        int[] ids = shadowOf(manager).createWidgets(provider, layout, 2);
        // The bills' load, the first widget's five boxes, then the second widget's first box
        runPosted(7);
        // After seven tasks the second widget's first box must be filled while its second box
        // still shows the loading text; this fails if one task fills the boxes of both widgets or
        // every box of a widget.
        assertEquals("Overdue", text(shadowOf(manager).getViewFor(ids[1]), "tvBox1Title"));
        assertEquals(app().getString(R.string.str_Loading), text(shadowOf(manager).getViewFor(ids[1]), "tvBox2Title"));
    }

    @Test
    public void aWidgetShowsNoOtherWidgetsBoxes() throws Exception {
        // Runs once per provider with its own layout; each run calls settle() first.
        secondWidgetsBoxesLoadOnTheirOwn(CSingleRowPayableWidgetProvider.class, R.layout.widget_single_row_payable);
        secondWidgetsBoxesLoadOnTheirOwn(CSingleRowReceivableWidgetProvider.class, R.layout.widget_single_row_receivable);
    }

    @Test
    public void aFailedLoadOfTheBillsIsToldInAToast() throws Exception {
        // The field is static, which is why set takes null as the object; the replacement manager
        // throws on every bill query the widgets make.
        Field bills = SmartBillsReminderApplication.class.getDeclaredField("reminderDataAccess");
        bills.setAccessible(true);
        bills.set(null, new ReminderDataManager(app()) {
            @Override
            public ArrayList<Reminder> getRemindersBetweenDates(String type, Date fromDate, Date untilDate) {
                throw new NullPointerException();
            }
        });
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        shadowOf(manager).createWidget(CSingleRowPayableWidgetProvider.class, R.layout.widget_single_row_payable);
        shadowOf(manager).createWidget(CSingleRowReceivableWidgetProvider.class, R.layout.widget_single_row_receivable);
        // Two toasts, one for each widget's failed load.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void payablesWidgetShowsOverdueTodayAndTomorrowAndATapChangesThatBoxOnly() throws Exception {
        // Power has 70 left after paying 30, and Water is fully paid and not counted, so Overdue
        // shows one bill and 70.
        bill(R.string.AccountType_Payables, "Power", 100, 30, -2);
        bill(R.string.AccountType_Payables, "Water", 40, 40, -1);
        bill(R.string.AccountType_Payables, "Rent", 50, 0, 0);
        bill(R.string.AccountType_Payables, "Phone", 20, 0, 1);
        // A receivable due today must not appear in the payables widget.
        bill(R.string.AccountType_Receivable, "Loan to Sam", 999, 0, 0);

        onlyProvider(CSingleRowPayableWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // Two widgets, so the test can show that changing a box of the first one leaves the second
        // one as it was.
        int[] ids = shadowOf(manager).createWidgets(CSingleRowPayableWidgetProvider.class, R.layout.widget_single_row_payable, 2);
        View widget = shadowOf(manager).getViewFor(ids[0]);
        assertEquals("Overdue 1 " + app().doubleToCurrency(70.0), box(widget, 1));
        assertEquals("Due today 1 " + app().doubleToCurrency(50.0), box(widget, 2));
        assertEquals("Due tomorrow 1 " + app().doubleToCurrency(20.0), box(widget, 3));

        Activity screen = tapAndChoose(widget, R.id.llBox3, WidgetBoxSelectionPayableActivity.class, "Overdue");
        assertTrue(screen.isFinishing());
        // The widget view is fetched again on each poll, because the update replaces what was
        // shown.
        waitUntil(() -> text(shadowOf(manager).getViewFor(ids[0]), "tvBox3Title").equals("Overdue"));
        assertEquals("Overdue 1 " + app().doubleToCurrency(70.0), box(shadowOf(manager).getViewFor(ids[0]), 3));
        // The second widget's third box still shows its own bucket.
        assertEquals("Due tomorrow 1 " + app().doubleToCurrency(20.0), box(shadowOf(manager).getViewFor(ids[1]), 3));
    }

    @Test
    public void receivablesWidgetCountsReceivablesAndATapChangesABox() throws Exception {
        bill(R.string.AccountType_Receivable, "Loan to Sam", 40, 0, -1);
        bill(R.string.AccountType_Receivable, "Invoice 12", 25, 0, 0);
        // A payable due today must stay out of the receivables counts.
        bill(R.string.AccountType_Payables, "Rent", 50, 0, 0);

        onlyProvider(CSingleRowReceivableWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        int id = shadowOf(manager).createWidget(CSingleRowReceivableWidgetProvider.class, R.layout.widget_single_row_receivable);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Overdue 1 " + app().doubleToCurrency(40.0), box(widget, 1));
        assertEquals("Due today 1 " + app().doubleToCurrency(25.0), box(widget, 2));
        // Nothing is due tomorrow, so the box shows a count of 0 and a zero amount.
        assertEquals("Due tomorrow 0 " + app().doubleToCurrency(0.0), box(widget, 3));

        tapAndChoose(widget, R.id.llBox1, WidgetBoxSelectionReceivableActivity.class, "Due today");
        waitUntil(() -> text(shadowOf(manager).getViewFor(id), "tvBox1Title").equals("Due today"));
        assertEquals("Due today 1 " + app().doubleToCurrency(25.0), box(shadowOf(manager).getViewFor(id), 1));
    }

    @Test
    public void eachWidgetIsDeclaredWithItsLayoutAndTheLayoutWorksAsRemoteViews() throws Exception {
        Class<?>[] providers = {CSingleRowPayableWidgetProvider.class, CSingleRowReceivableWidgetProvider.class};
        int[] layouts = {R.layout.widget_single_row_payable, R.layout.widget_single_row_receivable};
        for (int i = 0; i < providers.length; i++) {
            // GET_META_DATA is needed for metaData to hold the provider's XML resource id.
            ActivityInfo info = app().getPackageManager().getReceiverInfo(new ComponentName(app(), providers[i]), PackageManager.GET_META_DATA);
            XmlResourceParser xml = app().getResources().getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Skips to the first start tag; the empty body is enough because next() itself moves
            // the parser forward.
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            assertEquals("appwidget-provider", xml.getName());
            // The default 0 makes a missing initialLayout attribute fail the comparison.
            assertEquals(layouts[i], xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));

            // RemoteViews inflates only the views it allows
            new RemoteViews(app().getPackageName(), layouts[i]).apply(app(), new FrameLayout(app()));
        }
    }
}
