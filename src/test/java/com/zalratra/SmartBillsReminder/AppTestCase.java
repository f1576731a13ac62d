package com.zalratra.SmartBillsReminder;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app as the manifest starts it, and the process-wide statics cleared after each
 * test, since Robolectric keeps the app's classes loaded from one test to the next while each test gets a
 * fresh Application, database folder and settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestCase {

    protected SmartBillsReminderApplication app() {
        return (SmartBillsReminderApplication) RuntimeEnvironment.getApplication();
    }

    // Runs what the UI thread has queued
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Lets the background tasks finish and their results reach the UI thread, until the condition holds
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    // Lets the queued background tasks run out
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    // Waits out the day's last two minutes, so that a reminder today at 23:59 is still ahead while a test runs
    protected static void awayFromMidnight() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        while (now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) >= 58) {
            Thread.sleep(1000);
            now = Calendar.getInstance();
        }
    }

    protected AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    // The alarm that the receiver's task with this id has set, or null
    protected ScheduledAlarm alarmFor(Class<?> receiver, int id) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName()) && intent.getIntExtra("ID", 0) == id) {
                return alarm;
            }
        }
        return null;
    }

    // A payment of the bill, stored through the app's data manager
    protected static Payment pay(Reminder reminder, double amount, Date datePaid) {
        Payment payment = new Payment();
        payment.id = YELTools.GenerateUniqueUID();
        payment.reminderId = reminder.id;
        payment.amount = amount;
        payment.comment = "";
        payment.datePaid = datePaid;
        payment.dueDate = reminder.dueDateTime;
        SmartBillsReminderApplication app = (SmartBillsReminderApplication) RuntimeEnvironment.getApplication();
        app.getPaymentDataAccess(app).insert(payment);
        return payment;
    }

    // The texts a view shows, " | " between them
    protected static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @After
    public void resetStatics() throws Exception {
        settle();
        clearStatics(SmartBillsReminderApplication.class);
        clearStatics(Class.forName("com.zalratra.SmartBillsReminder.classes.CNotificationAlert"));
        clearStatics(Class.forName("com.zalratra.SmartBillsReminder.classes.TourGuideManager"));
        clearStatics(Class.forName("com.zalratra.SmartBillsReminder.fragment.BillsOverviewFragment"));
        clearStatics(Class.forName("com.zalratra.SmartBillsReminder.activity.BillsAlertEntryActivity"));
    }

    private static void clearStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
