/*
 * Checks the PIN lock between the main screen and the lock screen activity under Robolectric. The
 * main screen starts the lock screen for a result with request code 10, either as an editor from
 * the drawer or as a gate at startup when a PIN is stored. Robolectric does not run the started
 * activity, so each test builds it from the recorded intent, types PINs with an OK press each,
 * then hands its result code and intent back to the main screen. The PIN is read from the config
 * key defaultAccessPin, where an empty string means none is set.
 */
package com.zalratra.SmartBillsReminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratra.SmartBillsReminder.activity.LockScreenActivity;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenTest extends AppTestCase {

    // The lock screen the main screen asked for (request code 10), with the PINs typed in, OK after each
    private static LockScreenActivity lockScreen(ShadowActivity.IntentForResult request, String... pins) {
        // Building from request.intent keeps the editor extra the main screen put on it.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, request.intent).setup().get();
        enter(lock, pins);
        return lock;
    }

    private static void enter(LockScreenActivity lock, String... pins) {
        for (String pin : pins) {
            ((EditText) lock.findViewById(R.id.etPin)).setText(pin);
            lock.findViewById(R.id.btnOK).performClick();
        }
    }

    // The lock screen's result handed back to the main screen
    private static void returnResult(MainScreenActivity main, ShadowActivity.IntentForResult request, Activity lock) {
        // Robolectric does not deliver a finished activity's result by itself, so it is passed to
        // the main screen here under the intent it was started with.
        shadowOf(main).receiveResult(request.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
    }

    private String storedPin() {
        // An empty default means no PIN is stored.
        return app().getConfig(app()).GetString("defaultAccessPin", "");
    }

    @Test
    public void setChangeAndDisableThePin() {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // No PIN yet: the app opens without asking
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Set: cancelled first (back), which keeps the app open and stores nothing
        DrawerSettingsTest.drawerItem(main, R.id.nav_lock_screen_security);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The drawer opens the lock screen in editor mode, with the same request code the startup
        // check uses.
        assertEquals(10, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("editor", false));
        LockScreenActivity lock = lockScreen(request);
        // Back on the editor returns a result that must not finish the main screen.
        lock.onBackPressed();
        returnResult(main, request, lock);
        assertFalse(main.isFinishing());
        assertEquals("", storedPin());

        // Set: an empty PIN is refused, a PIN that is not confirmed is not stored, a confirmed one is
        DrawerSettingsTest.drawerItem(main, R.id.nav_lock_screen_security);
        request = shadowOf(main).getNextStartedActivityForResult();
        lock = lockScreen(request, "");
        // An empty PIN only shows a toast; the editor stays on the first entry.
        assertEquals(app().getString(R.string.str_lock_pin_required), ShadowToast.getTextOfLatestToast());
        enter(lock, "1111", "2222");
        // A first entry of 1111 and a confirmation of 2222 do not match, so nothing is stored and
        // the editor starts over with a new first PIN.
        assertEquals(app().getString(R.string.str_lock_pins_do_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals("", storedPin());
        enter(lock, "1234");
        // After one entry the title changes to ask for confirmation.
        assertEquals(app().getString(R.string.str_lock_confirm_pin), ((TextView) lock.findViewById(R.id.tvLockTitle)).getText().toString());
        enter(lock, "1234");
        // The second matching entry finishes the editor with RESULT_OK.
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        returnResult(main, request, lock);
        assertFalse(main.isFinishing());
        // Checked only after the result is handed back to the main screen.
        assertEquals("1234", storedPin());

        // Change: the drawer item now offers Change / Disable
        DrawerSettingsTest.drawerItem(main, R.id.nav_lock_screen_security);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // With a PIN stored the drawer shows a list dialog instead of the editor: item 0 changes
        // the PIN, item 1 disables it.
        assertEquals(app().getString(R.string.change_pin_code), menu.getListView().getAdapter().getItem(0));
        shadowOf(menu).clickOnItem(0);
        request = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("editor", false));
        // A change takes the new PIN twice; no old PIN is asked for first.
        lock = lockScreen(request, "5678", "5678");
        returnResult(main, request, lock);
        assertEquals("5678", storedPin());

        // Disable
        DrawerSettingsTest.drawerItem(main, R.id.nav_lock_screen_security);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Disabling clears the PIN at once, without any lock screen, and shows a dialog saying so.
        assertEquals("", storedPin());
        assertEquals(app().getString(R.string.screen_security_is_now_disabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void withAPinSetOpeningTheAppAsksForIt() {
        // The PIN is stored before the main screen is built, so its startup finds it.
        app().getConfig(app()).SetSettings("defaultAccessPin", "1234");

        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LockScreenActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(10, request.requestCode);
        // The lookup defaults to true, so this passes only when the extra is present and false.
        assertFalse(request.intent.getBooleanExtra("editor", true));

        // A wrong PIN is refused and the lock screen stays
        LockScreenActivity lock = lockScreen(request, "0000");
        assertEquals(app().getString(R.string.str_lock_wrong_pin), ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the lock screen is not finishing, so no result is sent yet.
        assertFalse(lock.isFinishing());

        // The right one opens the main screen
        enter(lock, "1234");
        assertTrue(lock.isFinishing());
        returnResult(main, request, lock);
        assertFalse(main.isFinishing());
    }

    @Test
    public void leavingTheLockScreenWithoutThePinClosesTheApp() {
        app().getConfig(app()).SetSettings("defaultAccessPin", "1234");

        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        LockScreenActivity lock = lockScreen(request, "9999");
        // Back after a wrong PIN ends the gate without the right PIN; the result handed back must
        // finish the main screen too.
        lock.onBackPressed();
        returnResult(main, request, lock);
        assertTrue(main.isFinishing());
    }
}
