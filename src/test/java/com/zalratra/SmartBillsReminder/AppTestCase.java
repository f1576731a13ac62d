package com.zalratra.SmartBillsReminder;

import android.os.Looper;

import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
