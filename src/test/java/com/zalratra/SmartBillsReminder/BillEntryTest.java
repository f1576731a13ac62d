/*
 * Drives BillsAlertEntryActivity under Robolectric the way a user would: it taps views, answers
 * the latest alert dialog or picker, saves through the options menu, and then checks what the
 * application's data-access objects stored. Tests build their data directly with bill() and a
 * Recurrence, or they reach the screen from MainScreenActivity's button, and then read results
 * back by id or by recurrence id. Dates are compared as whole days built with day() and at(), so
 * the expected values follow the run date. The dialog helpers act on ShadowAlertDialog's latest
 * dialog, so each one has to follow the tap that opens that dialog.
 */
package com.zalratra.SmartBillsReminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalratra.SmartBillsReminder.activity.BillsAlertEntryActivity;
import com.zalratra.SmartBillsReminder.activity.BillsImagePreviewActivity;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.manager.BillsAlertEntryPage1Manager;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Recurrence;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.SmartBillsReminder.model.Update;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding and editing a bill on BillsAlertEntryActivity: the details page, its photo and category, and the save
 * of a new bill, a whole series or one occurrence.
 */
public class BillEntryTest extends AppTestCase {

    @Test
    public void newBillFromThePlusButtonIsSavedAndListed() throws Exception {
        awayFromMidnight();
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        settle();
        main.findViewById(R.id.fab).performClick();
        // The button starts the entry screen for a result with request code 0 and today's date in
        // the "defaultDate" extra. That same intent then builds the entry activity, so the screen
        // gets exactly what the main screen sent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals(CTools.dateToString(new Date()), started.intent.getStringExtra("defaultDate"));

        BillsAlertEntryActivity entry = Robolectric.buildActivity(BillsAlertEntryActivity.class, started.intent).setup().get();
        settle();
        View page1 = page(entry, BillsAlertEntryPage1Manager.class).getView();
        page1.findViewById(R.id.tvAmount).performClick();
        // Clear comes first so the keys replace any preset amount; 4, 2, dot, 5 enter 42.5, which
        // is checked below as the amount and as "42.50" in the update text.
        calculator(R.id.btnClear, R.id.btn4, R.id.btn2, R.id.btnDot, R.id.btn5);
        press(DialogInterface.BUTTON_POSITIVE);
        page1.findViewById(R.id.tvDescription).performClick();
        ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtEntry)).setText("Phone");
        press(DialogInterface.BUTTON_POSITIVE);
        ((TextView) page1.findViewById(R.id.etNotes)).setText("contract 12");
        // This choice is left unchanged, and the saved bill is expected to carry notifyReminder 1.
        assertEquals("On the due date", ((TextView) page1.findViewById(R.id.tvNotificationReminder)).getText().toString());
        TimePicker time = page1.findViewById(R.id.tpNotificationTime);
        // 23:59 is the last minute of the day, and reminderDate is expected to be today at 23:59.
        time.setHour(23);
        time.setMinute(59);
        page1.findViewById(R.id.tvNotificationSound).performClick();
        // Item 1 of the sound list is expected to come back as notificationTitle "No notification
        // sound".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);

        save(entry);

        List<Reminder> saved = app().getReminderDataAccess(app()).getReminders(app().getString(R.string.AccountType_Payables), null, 0, "", 50, 0);
        // Exactly one payable is expected: the bill just saved.
        assertEquals(1, saved.size());
        Reminder phone = saved.get(0);
        assertEquals("Phone", phone.payTo);
        assertEquals(42.5, phone.amount, 0.001);
        assertEquals("contract 12", phone.comment);
        assertEquals("No notification sound", phone.notificationTitle);
        assertEquals(1, phone.notifyReminder);
        // The day's update log records the addition with the amount formatted to two decimals.
        assertTrue(updates().contains("New reminder has been added Phone 42.50"));
        // dueDateTime is the bare day, while reminderDate carries the chosen time.
        assertEquals(day(0), phone.dueDateTime);
        assertEquals(at(day(0), 23, 59), phone.reminderDate);
        assertTrue(app().getRecurrenceDataAccess(app()).getRecurrenceById(phone.recurrenceId) != null);
        // Due today, its alarm is set at once
        boolean alarm = false;
        // Scans every alarm scheduled on the shadow AlarmManager for one whose trigger time equals
        // the reminder's date in milliseconds; the |= keeps the flag true once any alarm matches.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarm |= scheduled.getTriggerAtMs() == phone.reminderDate.getTime();
        }
        assertTrue(alarm);

        // RESULT_OK for the original intent is handed back to the main screen, after which the
        // rows drawn in lvReminders are expected to include the new bill.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(rows(main, R.id.lvReminders).toString().contains("Phone"));
    }

    @Test
    public void editingASeriesReplacesItsUnpaidBillsAndKeepsThePaidOne() throws Exception {
        // Every 7 days from today, 3 times
        Recurrence weekly = app().createRecurrence();
        weekly.recurrencePattern = 1;
        weekly.recurrenceDailyEveryXDaysValue = 7;
        weekly.recurrenceRangeStartDate = day(0);
        weekly.recurrenceRangeEndAfterXOccurrences = 3;
        app().getRecurrenceDataAccess(app()).insertOrUpdate(weekly);
        // Only this first occurrence is paid, so it is the one that must survive the edit
        // unchanged.
        Reminder paid = bill("Gym", 40, day(0), weekly.id);
        pay(paid, 40, new Date());
        Reminder second = bill("Gym", 40, day(7), weekly.id);
        bill("Gym", 40, day(14), weekly.id);

        // Opened as a series from its second occurrence, the pager shows three pages; a single
        // occurrence opens with one page, as the next test checks.
        BillsAlertEntryActivity entry = openEntry(second.id, true, null);
        assertEquals(3, ((ViewPager) entry.findViewById(R.id.vpBillsAlertEntry)).getAdapter().getCount());
        View page1 = page(entry, BillsAlertEntryPage1Manager.class).getView();
        assertEquals("Gym", ((TextView) page1.findViewById(R.id.tvDescription)).getText().toString());
        page1.findViewById(R.id.tvAmount).performClick();
        // The new amount is 45, against 40 on every stored occurrence.
        calculator(R.id.btnClear, R.id.btn4, R.id.btn5);
        press(DialogInterface.BUTTON_POSITIVE);
        save(entry);

        // The count stays 3 because the range ends after 3 occurrences. The loop requires the paid
        // bill to keep its id and its amount of 40, while every other row must carry 45 under an
        // id other than second's, so the unpaid bills were replaced by new rows rather than
        // updated in place.
        ArrayList<Reminder> series = app().getReminderDataAccess(app()).getRemindersByRecurrenceId(weekly.id);
        assertEquals(3, series.size());
        for (Reminder reminder : series) {
            if (reminder.dueDateTime.equals(day(0))) {
                assertEquals(paid.id, reminder.id);
                assertEquals(40, reminder.amount, 0.001);
            } else {
                assertTrue(!reminder.id.equals(second.id) && reminder.amount == 45);
            }
        }
        // The third row returned is expected to fall on day 14, so the new rows keep the weekly
        // dates.
        assertEquals(day(14), series.get(2).dueDateTime);
        assertTrue(updates().contains("Reminder has been updated Gym 45.00"));
    }

    @Test
    public void editingOneOccurrenceChangesItAlone() throws Exception {
        // A fresh id groups the two bills without storing any Recurrence row for it.
        String series = YELTools.GenerateUniqueUID();
        Reminder first = bill("Gym", 40, day(0), series);
        Reminder second = bill("Gym", 40, day(7), series);

        // With isSeries false the pager has one page, and the llReminderDate row is visible.
        BillsAlertEntryActivity entry = openEntry(first.id, false, null);
        assertEquals(1, ((ViewPager) entry.findViewById(R.id.vpBillsAlertEntry)).getAdapter().getCount());
        View page1 = page(entry, BillsAlertEntryPage1Manager.class).getView();
        assertEquals(View.VISIBLE, page1.findViewById(R.id.llReminderDate).getVisibility());
        page1.findViewById(R.id.tvReminderDate).performClick();
        Calendar moved = Calendar.getInstance();
        moved.setTime(day(3));
        ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(moved.get(Calendar.YEAR), moved.get(Calendar.MONTH), moved.get(Calendar.DATE));
        press(DialogInterface.BUTTON_POSITIVE);
        page1.findViewById(R.id.tvType).performClick();
        choose("Receivables");
        page1.findViewById(R.id.tvNotificationReminder).performClick();
        // "2 days before" is expected to be stored as notifyReminder 3.
        choose("2 days before");
        TimePicker time = page1.findViewById(R.id.tpNotificationTime);
        time.setHour(9);
        time.setMinute(30);
        save(entry);

        // The reminder follows the due date: 2 days before it, at the time chosen
        Reminder edited = app().getReminderDataAccess(app()).getReminderById(first.id);
        assertEquals(day(3), edited.dueDateTime);
        assertEquals("Receivables", edited.type);
        assertEquals(3, edited.notifyReminder);
        // Worked through: the due date is day 3, two days before that is day 1, and the time 9:30
        // is applied on that day.
        assertEquals(at(day(1), 9, 30), edited.reminderDate);
        // The edited bill keeps its recurrence id, its sibling keeps day 7, and the group still
        // holds 2 bills, so editing one occurrence neither detaches it nor regenerates the others.
        assertEquals(series, edited.recurrenceId);
        assertEquals(day(7), app().getReminderDataAccess(app()).getReminderById(second.id).dueDateTime);
        assertEquals(2, app().getReminderDataAccess(app()).getRemindersByRecurrenceId(series).size());
    }

    @Test
    public void photoIsAttachedViewedChangedAndRemoved() throws Exception {
        // A null id with a default date opens the screen for a new bill.
        BillsAlertEntryActivity entry = openEntry(null, true, new Date());
        View page1 = page(entry, BillsAlertEntryPage1Manager.class).getView();
        // Without a photo the tap starts the picker at once, and pickPhoto answers it.
        page1.findViewById(R.id.ivImage).performClick();
        pickPhoto(entry, "first");
        String attached = app().getReminder().imageUri;
        // The picked file must be copied into the app folder under a ".cpy" name, and the byte
        // check proves the copy holds the picked content; the path is the assertion message.
        assertTrue(attached, attached.startsWith(app().getAppFolderFile().getPath()) && attached.endsWith(".cpy"));
        assertEquals("first", new String(Files.readAllBytes(new File(attached).toPath())));

        page1.findViewById(R.id.ivImage).performClick();
        choose("View Image");
        Intent view = shadowOf(entry).getNextStartedActivity();
        assertEquals(BillsImagePreviewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(attached, view.getStringExtra("uriString"));
        // The default passed to getBooleanExtra is true, so this passes only if the screen
        // explicitly sends canFinalizeBill false.
        assertFalse(view.getBooleanExtra("canFinalizeBill", true));

        page1.findViewById(R.id.ivImage).performClick();
        choose("Change Image");
        pickPhoto(entry, "second");
        String changed = app().getReminder().imageUri;
        assertEquals("second", new String(Files.readAllBytes(new File(changed).toPath())));

        page1.findViewById(R.id.ivImage).performClick();
        choose("Remove Image");
        // Removing the photo deletes the copied file from disk and clears imageUri on the reminder
        // being edited.
        assertFalse(new File(changed).exists());
        assertEquals(null, app().getReminder().imageUri);

        // Without a photo a tap opens the picker again; cancelled, it says so
        page1.findViewById(R.id.ivImage).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(entry).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Task Cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryIsPickedCreatedInlineAndItsColourEdited() throws Exception {
        BillsAlertEntryActivity entry = openEntry(null, true, new Date());
        View page1 = page(entry, BillsAlertEntryPage1Manager.class).getView();
        // A new bill starts in the "Others" category.
        assertEquals("Others", ((TextView) page1.findViewById(R.id.tvCategory)).getText().toString());

        page1.findViewById(R.id.tvCategory).performClick();
        settle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The "Add Category.." row opens a second dialog, which newCategory fills. The list dialog
        // stays open and is expected to show the new row.
        tapRow(list, "Add Category..");
        newCategory("Streaming", 5);
        assertTrue(list.isShowing());
        tapRow(list, "Streaming");
        // Tapping an actual category closes the list.
        assertFalse(list.isShowing());
        Category streaming = category("Streaming");
        assertEquals(app().getString(R.string.AccountType_Payables), streaming.type);
        // Palette index 5 is stored as "#3C62F9", and index 17, used below, as "#000000".
        assertEquals("#3C62F9", streaming.color);
        assertEquals("Streaming", ((TextView) page1.findViewById(R.id.tvCategory)).getText().toString());
        assertEquals(streaming.id, app().getReminder().categoryId);

        // The colour swatch edits the chosen category
        page1.findViewById(R.id.llCategoryColor).performClick();
        settle();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Streaming", ((TextView) edit.findViewById(R.id.etCategoryDescription)).getText().toString());
        swatch(edit, 17).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("#000000", category("Streaming").color);
        // The swatch's background takes the edited colour without reopening the screen.
        assertEquals(Color.BLACK, ((ColorDrawable) page1.findViewById(R.id.llCategoryColor).getBackground()).getColor());

        // "Others" (id -1, as the list's "Add Category.." row) is picked like any other
        page1.findViewById(R.id.tvCategory).performClick();
        settle();
        tapRow(ShadowAlertDialog.getLatestAlertDialog(), "Others");
        assertEquals("Others", ((TextView) page1.findViewById(R.id.tvCategory)).getText().toString());
        // The category id is stored as the string "-1".
        assertEquals("-1", app().getReminder().categoryId);
    }

    // Helpers, shared with RecurrenceTest and CategoriesTest

    // The entry screen as the + button or a list row opens it, after the categories the main screen seeds
    static BillsAlertEntryActivity openEntry(String reminderId, boolean isSeries, Date defaultDate) throws Exception {
        SmartBillsReminderApplication app = (SmartBillsReminderApplication) RuntimeEnvironment.getApplication();
        app.getCategoryDataAccess(app);
        // "reminderID" is null for a new bill, and "defaultDate" uses the same CTools.dateToString
        // format the main screen sends, or null when no date is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillsAlertEntryActivity.class)
                .putExtra("reminderID", reminderId)
                .putExtra("isSeries", isSeries)
                .putExtra("defaultDate", defaultDate == null ? null : CTools.dateToString(defaultDate));
        BillsAlertEntryActivity entry = Robolectric.buildActivity(BillsAlertEntryActivity.class, intent).setup().get();
        settle();
        return entry;
    }

    static void save(BillsAlertEntryActivity entry) throws Exception {
        // Saving calls onOptionsItemSelected with a fake menu item. waitUntil then repeats its
        // check until the activity's result code is RESULT_OK, so callers can read the stored data
        // as soon as save() returns.
        entry.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_bill));
        waitUntil(() -> shadowOf(entry).getResultCode() == Activity.RESULT_OK);
    }

    // Midnight of today plus offset days
    static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(CTools.removeTime(new Date()));
        // Calendar.add rolls over months and years, so on the 30th of a 31-day month day(3) is the
        // 2nd of the next month.
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }

    /**
     * Only the hour and minute are set; seconds and milliseconds stay as they are in the given
     * day, so a day from day() gives an exact minute.
     */
    private static Date at(Date day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    // A payable bill in the given series, stored (after the categories the main screen seeds)
    private Reminder bill(String payTo, double amount, Date due, String recurrenceId) {
        app().getCategoryDataAccess(app());
        Reminder reminder = app().resetReminder();
        reminder.payTo = payTo;
        reminder.amount = amount;
        reminder.dueDateTime = due;
        reminder.recurrenceId = recurrenceId;
        app().getReminderDataAccess(app()).insert(reminder);
        return reminder;
    }

    /**
     * Today's update descriptions are joined with newlines so that a test can look for one message
     * with contains().
     */
    private String updates() {
        StringBuilder text = new StringBuilder();
        for (Update update : app().getUpdateDataAccess(app()).getTodaysUpdate()) {
            text.append(update.description).append('\n');
        }
        return text.toString();
    }

    // Answers the image picker the page started with a picked file of this content
    private void pickPhoto(BillsAlertEntryActivity entry, String content) throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A temporary file with the given content is returned to the activity as a file Uri in the
        // result intent's data.
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), content.getBytes());
        shadowOf(entry).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
    }

    static Category category(String description) {
        SmartBillsReminderApplication app = (SmartBillsReminderApplication) RuntimeEnvironment.getApplication();
        // Returns the first category whose description matches, or null if none does; a caller
        // that then reads a field of the result throws NullPointerException.
        for (Category category : app.getCategoryDataAccess(app).getCategories(null)) {
            if (category.description.equals(description)) {
                return category;
            }
        }
        return null;
    }

    // Fills the latest category dialog with a description and the palette's colour at this index, and saves it
    static void newCategory(String description, int color) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.etCategoryDescription)).setText(description);
        swatch(dialog, color).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static View swatch(AlertDialog dialog, int index) {
        ViewGroup palette = dialog.findViewById(R.id.llColorPalette);
        // The palette holds rows of six swatches: index 5 is row 0, column 5, and index 17 is row
        // 2, column 5.
        return ((ViewGroup) palette.getChildAt(index / 6)).getChildAt(index % 6);
    }

    // Taps the row showing this text in the list of a dialog built with its own ListView
    static void tapRow(AlertDialog dialog, String text) throws Exception {
        // The list is looked up in the window's view tree rather than through the dialog's own
        // list view.
        ListView list = findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView creates a fresh row, used here only to read its
            // texts and match them against the label.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // Position i is passed as the row id as well.
                list.performItemClick(row, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Searches depth-first and returns the first ListView it meets, or null when the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the requested type, or fails when none is
        // attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    // The visible texts of each row of a list, as its adapter draws them
    static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Header and footer views are skipped, so the indices cover only data rows.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    // Labels of the latest list dialog
    static List<String> menuLabels() {
        ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // YELMenuItem entries give their text field, and any other item gives its toString().
            labels.add(item instanceof YELMenu.YELMenuItem ? ((YELMenu.YELMenuItem) item).text : item.toString());
        }
        return labels;
    }

    // Taps the entry with this label in the latest list dialog
    static void choose(String label) throws Exception {
        // indexOf takes the first matching label; on a miss, the failure lists the labels that are
        // present.
        int index = menuLabels().indexOf(label);
        if (index < 0) {
            fail(label + " not in " + menuLabels());
        }
        // clickOnItem picks the entry by position, so it relies on the index menuLabels()
        // returned.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle();
    }

    static void press(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    // Presses the calculator's keys
    static void calculator(int... keys) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Keys are pressed in the order given, and nothing runs between presses.
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
    }
}
