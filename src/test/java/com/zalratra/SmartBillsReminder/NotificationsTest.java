/*
 * Tests the bill-reminder notification path under Robolectric. A bill is stored through the data
 * access layer and CNotificationService schedules it. The test fires the alarm's PendingIntent by
 * hand, then checks the notification's text, channel and actions. The helpers chain: addBill
 * stores the bill, ring schedules and fires its alarm and then waits for the stored reminder date
 * to move on, and tap sends one action, runs CNotificationActionService by hand and builds the
 * BillsPayActivity it started. Other tests cover paying, snoozing and dismissing, rescheduling
 * after boot and clock broadcasts, the tone chooser, the launcher badge and the raw sound file.
 */
package com.zalratra.SmartBillsReminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalratra.SmartBillsReminder.activity.BillsPayActivity;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.classes.CNotificationActionService;
import com.zalratra.SmartBillsReminder.classes.CNotificationAlert;
import com.zalratra.SmartBillsReminder.classes.CNotificationReceiver;
import com.zalratra.SmartBillsReminder.classes.CNotificationService;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.SmartBillsReminder.receiver.OnBootReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestCase {

    // Today at hh:mm (23:59 keeps a reminder in today's list, away from midnight)
    private static Date todayAt(int hour, int minute) {
        // Calendar.getInstance() uses the default time zone, so the result is local wall-clock
        // time. Seconds and milliseconds are zeroed so results compare exactly with stored dates,
        // as in the tomorrow check of the first test.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Calendar.DATE rolls over month and year ends: 31 January plus 1 gives 1 February, and
     * negative days go back.
     */
    private static Date daysFrom(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    // A payable due today, reminded today at 23:59, with the default tone, as the entry screen saves it
    private Reminder addBill(String payTo, double amount, double paid) throws InterruptedException {
        // Called before any date below is taken, so todayAt reads the clock after it returns.
        awayFromMidnight();
        app().getCategoryDataAccess(app());  // seeds the categories, as the first start does
        // A fresh draft carries the defaults, such as the tone title that
        // theChosenDefaultToneIsPreviewedAndGoesToNewBills reads back through resetReminder.
        Reminder reminder = app().resetReminder();
        reminder.payTo = payTo;
        reminder.amount = amount;
        reminder.reminderDate = todayAt(23, 59);
        // This time of day differs from the 23:59 reminderDate, and the first test shows the next
        // reminder takes 9:30 from here.
        reminder.timeOfReminder = todayAt(9, 30);
        // reload below looks the bill up by reminder.id, so it depends on this insert filling in
        // the id.
        app().getReminderDataAccess(app()).insert(reminder);
        // A paid amount of 0 stores no payment. addBill("Power company", 120, 20) leaves 100 owed,
        // the "100.00 due today" of the first test.
        if (paid > 0) {
            pay(reminder, paid, new Date());
        }
        // The stored copy is returned so the tests see fields the storage layer keeps, such as
        // totalPaid.
        return reload(reminder);
    }

    private Reminder reload(Reminder reminder) {
        return app().getReminderDataAccess(app()).getReminderById(reminder.id);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // Schedules today's reminders and lets the bill's alarm go off; the user answers once it has moved the reminder on
    private Notification ring(Reminder bill) throws Exception {
        // Scheduling comes first so the alarm exists when alarmFor looks for it.
        new CNotificationService(app()).refreshAllReminders();
        // Sending the PendingIntent delivers what the receiver would get at trigger time, without
        // moving the clock.
        alarmFor(CNotificationReceiver.class, bill.notificationID).operation.send();
        // The moved reminderDate signals that the receiver has handled the ring. This comparison
        // needs bill to be the copy from before the ring, which is why callers pass a fresh
        // reload.
        waitUntil(() -> !reload(bill).reminderDate.equals(bill.reminderDate));
        return shadowOf(notificationManager()).getNotification(bill.notificationID);
    }

    // Taps a notification action: its PendingIntent starts the action service, which opens the pay screen
    private BillsPayActivity tap(Notification notification, String title) throws Exception {
        // Every action whose title matches is sent. With no match nothing is sent, and no service
        // is started for the next step.
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                action.actionIntent.send();
            }
        }
        // Robolectric records started services instead of running them, so the intent is taken
        // here and the IntentService is built and run by hand.
        Intent service = shadowOf(app()).getNextStartedService();
        Robolectric.buildIntentService(CNotificationActionService.class, service).create().handleIntent();
        Intent screen = shadowOf(app()).getNextStartedActivity();
        // Null when the action started no activity, as Dismiss does in
        // dismissTurnsTheRemindersOff.
        return screen == null ? null : Robolectric.buildActivity(BillsPayActivity.class, screen).setup().get();
    }

    /**
     * Clicks each row whose text equals item, then presses OK. OK is pressed even if no row
     * matched.
     */
    private static void choose(AlertDialog dialog, String item) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void todaysReminderRingsWithItsActionsAndMovesToTomorrow() throws Exception {
        // 120 owed with 20 paid gives the 100.00 checked in the text.
        Reminder bill = addBill("Power company", 120, 20);

        new CNotificationService(app()).refreshAllReminders();
        ScheduledAlarm alarm = alarmFor(CNotificationReceiver.class, bill.notificationID);
        // The alarm fires at the reminderDate itself, 23:59 today.
        assertEquals(bill.reminderDate.getTime(), alarm.triggerAtTime);

        alarm.operation.send();
        idle();
        Notification notification = shadowOf(notificationManager()).getNotification(bill.notificationID);
        assertEquals("Power company", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("100.00 due today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(CNotificationAlert.CHANNEL_ID, notification.getChannelId());
        ArrayList<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            actions.add(action.title.toString());
        }
        // The actions are listed in this order.
        assertArrayEquals(new String[]{"Dismiss", "Later", "Paid"}, actions.toArray());

        // The next reminder is tomorrow at the reminder's time of day
        Date tomorrow = daysFrom(todayAt(9, 30), 1);
        // The new date is tomorrow at timeOfReminder (9:30), not at 23:59.
        waitUntil(() -> reload(bill).reminderDate.equals(tomorrow));
    }

    @Test
    public void anOverdueReminderSaysByHowManyDays() throws Exception {
        Reminder bill = addBill("Gas", 100, 0);
        // Three days back in due date, with the reminder still set for today, gives the overdue
        // wording.
        bill.dueDateTime = daysFrom(new Date(), -3);
        app().getReminderDataAccess(app()).update(bill);
        // A fresh reload is passed so ring compares against the stored reminderDate.
        Notification notification = ring(reload(bill));
        assertEquals("100.00 3 days overdue!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theCpuMaySleepAgainAFewMinutesAfterARing() throws Exception {
        ring(addBill("Gas", 100, 0));
        // Five minutes of main-looper time pass. By then the wake lock taken for the ring must be
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aReminderThatLeftTodaysListNoLongerHasItsAlarm() throws Exception {
        Reminder bill = addBill("Water", 40, 0);
        new CNotificationService(app()).refreshAllReminders();
        assertNotNull(alarmFor(CNotificationReceiver.class, bill.notificationID));

        // Tomorrow's date takes the bill out of today's list. The next refresh must then remove
        // its alarm, not just skip it.
        bill.reminderDate = daysFrom(bill.reminderDate, 1);
        app().getReminderDataAccess(app()).update(bill);
        new CNotificationService(app()).refreshAllReminders();
        assertNull(alarmFor(CNotificationReceiver.class, bill.notificationID));
    }

    @Test
    public void paidFromTheNotificationStoresThePayment() throws Exception {
        // 100 owed with 40 paid, so the pay screen fills in the 60.00 still due.
        Reminder bill = addBill("Power company", 100, 40);
        BillsPayActivity screen = tap(ring(bill), "Paid");

        TextView amount = screen.findViewById(R.id.tvAmountPaid);
        waitUntil(() -> "60.00".equals(amount.getText().toString()));
        assertEquals("Power company", ((TextView) screen.findViewById(R.id.tvPayTo)).getText().toString());
        // Opening the pay screen from Paid clears the bill's notification.
        assertNull(shadowOf(notificationManager()).getNotification(bill.notificationID));

        // Amount through the calculator: 55
        amount.performClick();
        // Clicking the amount opens the calculator as the newest AlertDialog.
        AlertDialog calculator = ShadowAlertDialog.getLatestAlertDialog();
        calculator.findViewById(R.id.btn5).performClick();
        calculator.findViewById(R.id.btn5).performClick();
        calculator.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The calculator's result is shown with two decimals.
        assertEquals("55.00", amount.getText().toString());

        // Paid yesterday, with a note
        Date yesterday = daysFrom(todayAt(0, 0), -1);
        screen.findViewById(R.id.tvDatePaid).performClick();
        // The date picker is the newest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar cal = Calendar.getInstance();
        cal.setTime(yesterday);
        // DatePickerDialog months are 0-based like Calendar.MONTH, so the values pass straight
        // through.
        picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) screen.findViewById(R.id.etNotes)).setText("paid online");

        screen.findViewById(R.id.btnPaid).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The bill also has the 40 stored by addBill, so the payment of 55 is picked out. If none
        // matches, payment stays null and the next line fails.
        Payment payment = null;
        for (Payment stored : app().getPaymentDataAccess(app()).getPaymentsByReminderId(bill.id)) {
            if (stored.amount == 55) payment = stored;
        }
        assertEquals("paid online", payment.comment);
        // datePaid must equal yesterday at 00:00, so the chosen day is stored at midnight.
        assertEquals(yesterday, payment.datePaid);
    }

    @Test
    @Config(qualifiers = "+de-rDE")
    public void paidUnderADecimalCommaStoresTheBalance() throws Exception {
        Reminder bill = addBill("Power company", 100, 40);
        // The pay screen is opened directly with the reminderId and action extras, without a
        // notification.
        Intent intent = new Intent(app(), BillsPayActivity.class).putExtra("reminderId", bill.id).putExtra("action", "paid");
        BillsPayActivity screen = Robolectric.buildActivity(BillsPayActivity.class, intent).setup().get();
        // Under the German locale the 60 still due is shown with a decimal comma.
        waitUntil(() -> "60,00".equals(((TextView) screen.findViewById(R.id.tvAmountPaid)).getText().toString()));

        screen.findViewById(R.id.btnPaid).performClick();
        waitUntil(screen::isFinishing);
        // Two payments (40 from addBill, then this one) and a total of 100 show that "60,00" was
        // read back as 60.
        assertEquals(2, app().getPaymentDataAccess(app()).getPaymentsByReminderId(bill.id).size());
        assertEquals(100, reload(bill).totalPaid, 0);
    }

    @Test
    public void laterMovesTheReminderByTheChosenDelayAndStopTurnsItOff() throws Exception {
        Reminder bill = addBill("Rent", 800, 0);
        BillsPayActivity screen = tap(ring(bill), "Later");
        // The delay is measured from just before the snooze choice.
        Date before = new Date();
        choose(ShadowAlertDialog.getLatestAlertDialog(), screen.getString(R.string.str_act_dlg_snooze1hr));
        waitUntil(screen::isFinishing);

        Reminder snoozed = reload(bill);
        long delay = snoozed.reminderDate.getTime() - before.getTime();
        // One hour, within a minute either way.
        assertTrue(delay > 59 * 60 * 1000 && delay < 61 * 60 * 1000);
        // The snoozed time falls on a whole minute, with seconds and milliseconds at zero.
        assertEquals(0, snoozed.reminderDate.getTime() % 60000);
        // Snoozing keeps the reminders on.
        assertEquals(1, snoozed.notifyReminder);
        assertNull(shadowOf(notificationManager()).getNotification(bill.notificationID));

        // The pay screen's Snooze button, "stop": the reminders are off
        Intent intent = new Intent(app(), BillsPayActivity.class).putExtra("reminderId", bill.id).putExtra("action", "paid");
        BillsPayActivity payScreen = Robolectric.buildActivity(BillsPayActivity.class, intent).setup().get();
        // Non-empty pay-to text shows the reminder has loaded before Snooze is pressed.
        waitUntil(() -> ((TextView) payScreen.findViewById(R.id.tvPayTo)).getText().length() > 0);
        payScreen.findViewById(R.id.btnSnooze).performClick();
        choose(ShadowAlertDialog.getLatestAlertDialog(), payScreen.getString(R.string.str_act_dlg_snoozedismiss));
        waitUntil(payScreen::isFinishing);
        assertEquals(0, reload(bill).notifyReminder);
        // Stop turns the reminders off but leaves the snoozed reminderDate as it was.
        assertEquals(snoozed.reminderDate, reload(bill).reminderDate);
    }

    @Test
    public void dismissTurnsTheRemindersOff() throws Exception {
        Reminder bill = addBill("Phone", 30, 0);
        // Dismiss opens no screen, so tap returns null.
        assertNull(tap(ring(bill), "Dismiss"));
        assertEquals(0, reload(bill).notifyReminder);
        assertNull(shadowOf(notificationManager()).getNotification(bill.notificationID));

        // Off, it gets no alarm at the next refresh
        new CNotificationService(app()).refreshAllReminders();
        assertNull(alarmFor(CNotificationReceiver.class, bill.notificationID));
    }

    @Test
    public void rebootClockAndTimeZoneChangesRescheduleTheAlarms() throws Exception {
        Reminder bill = addBill("Internet", 50, 0);
        new CNotificationService(app()).refreshAllReminders();
        // For each broadcast the alarm is cancelled first, so its return proves that broadcast
        // rescheduled it.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            // Cancelling with the same PendingIntent removes the alarm from ShadowAlarmManager's
            // list.
            alarmManager().cancel(alarmFor(CNotificationReceiver.class, bill.notificationID).operation);
            app().sendBroadcast(new Intent(action));
            idle();
            // The action string is the assertion message, naming the broadcast that failed.
            assertNotNull(action, alarmFor(CNotificationReceiver.class, bill.notificationID));
        }

        // The app's daily midnight task refreshes them too
        ScheduledAlarm midnight = alarmFor(OnBootReceiver.class, -9999999);
        assertEquals(AlarmManager.INTERVAL_DAY, midnight.interval);
        // The repeating alarm first fires at 00:00 tomorrow, local time.
        assertEquals(daysFrom(todayAt(0, 0), 1).getTime(), midnight.triggerAtTime);
        alarmManager().cancel(alarmFor(CNotificationReceiver.class, bill.notificationID).operation);
        midnight.operation.send();
        idle();
        assertNotNull(alarmFor(CNotificationReceiver.class, bill.notificationID));
    }

    @Test
    public void theChosenDefaultToneIsPreviewedAndGoesToNewBills() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        settle();
        // Every data source reports a 500 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare and play any URI.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each player created from here on, so players.get(0) is the first
        // one the dialog makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        NavigationView navigation = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_manager_notification_alert_tone));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        assertEquals(CNotificationAlert.DEFAULT_NOTIFICATION_SOUND_TITLE, list.getItemAtPosition(0).toString());
        assertEquals(CNotificationAlert.DEFAULT_NOTIFICATION_NO_SOUND_TITLE, list.getItemAtPosition(1).toString());
        // The default sound starts out checked.
        assertEquals(0, list.getCheckedItemPosition());

        // Tapping the app's own sound plays it
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping a row plays a preview without closing the dialog.
        assertEquals(DataSource.toDataSource(main, Uri.parse(CNotificationAlert.DEFAULT_NOTIFICATION_SOUND_URI)), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        choose(dialog, CNotificationAlert.DEFAULT_NOTIFICATION_NO_SOUND_TITLE);
        // After OK, new drafts carry the chosen no-sound title.
        assertEquals(CNotificationAlert.DEFAULT_NOTIFICATION_NO_SOUND_TITLE, app().resetReminder().notificationTitle);
    }

    @Test
    public void theLauncherBadgeCountsOverdueAndDueTodayBills() throws Exception {
        // A launcher that takes badge broadcasts
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "Home";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);

        // Four bills: overdue, due today, paid in full today and due tomorrow. The expected count
        // of 2 is the overdue bill plus the one due today.
        Reminder overdue = addBill("Overdue", 10, 0);
        overdue.dueDateTime = daysFrom(new Date(), -3);
        app().getReminderDataAccess(app()).update(overdue);
        addBill("Today", 20, 0);
        addBill("Paid today", 20, 20);
        Reminder tomorrow = addBill("Tomorrow", 30, 0);
        tomorrow.dueDateTime = daysFrom(new Date(), 1);
        app().getReminderDataAccess(app()).update(tomorrow);

        new CNotificationService(app()).refreshAllReminders();
        Integer count = null;
        // The last broadcast that carries badge_count sets count.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (intent.hasExtra("badge_count")) count = intent.getIntExtra("badge_count", -1);
        }
        assertEquals(Integer.valueOf(2), count);
    }

    @Test
    public void theAppsOwnSoundIsItsRawSound() throws Exception {
        // The URI is built from the package name and the raw resource id.
        assertEquals("android.resource://" + app().getPackageName() + "/" + R.raw.smartbillsreminder, CNotificationAlert.DEFAULT_NOTIFICATION_SOUND_URI);
        byte[] header = new byte[12];
        try (InputStream in = app().getResources().openRawResource(R.raw.smartbillsreminder)) {
            // Reads 12 bytes in one call. WAV files start with "RIFF" at bytes 0–3 and "WAVE" at
            // bytes 8–11, and bytes 4–7 hold a chunk size that is not checked.
            assertEquals(12, in.read(header));
            // More than 1000 bytes remain after the header.
            assertTrue(in.available() > 1000);
        }
        assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(header, 8, 4, "US-ASCII"));
    }
}
