/*
 * Checks the remove-ads purchase from the drawer to the stored result, under Robolectric. The
 * drawer item starts InAppPurchaseActivity for a result, the purchase button is clicked, and the
 * outcome is read from four places: the dialog or toast, whether the activity is finishing, the
 * status flag in the app config, and whether the drawer still offers the item. The first test
 * keeps the app's own billing and expects a refusal. The second installs PaidBilling in
 * SmartBillsReminderApplication.inAppPurchase before the main screen is built; PaidBilling
 * completes each purchase at once and reports what it owns when started.
 */
package com.zalratra.SmartBillsReminder;

import android.app.Activity;
import android.app.AlertDialog;

import com.zalratra.SmartBillsReminder.activity.InAppPurchaseActivity;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.inapp.PaidBilling;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoveAdsTest extends AppTestCase {

    /**
     * Config key of the remove-ads flag; every read here passes false as the default, so a missing
     * key counts as not paid.
     */
    private static final String STATUS = "ZalraTra Smart Bills Reminder Status";

    // Remove ads from the drawer, then the purchase button
    private InAppPurchaseActivity buy(MainScreenActivity main) {
        DrawerSettingsTest.drawerItem(main, R.id.nave_remove_ads);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The drawer item must start exactly this screen, with request code 100.
        assertEquals(InAppPurchaseActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(100, request.requestCode);
        // Building the purchase screen from the intent the main screen sent lets any extras it
        // carries reach the activity, as on a device.
        InAppPurchaseActivity purchase = Robolectric.buildActivity(InAppPurchaseActivity.class, request.intent).setup().get();
        purchase.findViewById(R.id.btnPurchase).performClick();
        idle();
        return purchase;
    }

    @Test
    public void whileUnpaidThePurchaseIsRefusedAndTheDrawerKeepsTheItem() {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        assertTrue(DrawerSettingsTest.drawerOffers(main, R.id.nave_remove_ads));

        InAppPurchaseActivity purchase = buy(main);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.str_purchase_failed), shadowOf(refused).getTitle().toString());
        // A refused purchase leaves the purchase screen open.
        assertFalse(purchase.isFinishing());
        assertFalse(app().getConfig(app()).GetBoolean(STATUS, false));

        assertTrue(DrawerSettingsTest.drawerOffers(main, R.id.nave_remove_ads));
    }

    @Test
    public void aCompletedPurchaseStoresTheFlagAndHidesTheItem() {
        // Set before the main screen is built so that every billing call in this test, including
        // the later onCreate, reaches PaidBilling.
        SmartBillsReminderApplication.inAppPurchase = new PaidBilling(app());
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();

        InAppPurchaseActivity purchase = buy(main);
        assertEquals(app().getString(R.string.str_purchase_done), ShadowToast.getTextOfLatestToast());
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertTrue(app().getConfig(app()).GetBoolean(STATUS, false));
        assertFalse(DrawerSettingsTest.drawerOffers(main, R.id.nave_remove_ads));

        // With the flag lost (data cleared), the Application's start check finds the purchase in the inventory
        // and sets it again (onCreate run once more stands for the next start)
        app().getConfig(app()).SetSettings(STATUS, false);
        assertTrue(DrawerSettingsTest.drawerOffers(main, R.id.nave_remove_ads));
        app().onCreate();
        assertTrue(app().getConfig(app()).GetBoolean(STATUS, false));
        assertFalse(DrawerSettingsTest.drawerOffers(main, R.id.nave_remove_ads));
    }
}
