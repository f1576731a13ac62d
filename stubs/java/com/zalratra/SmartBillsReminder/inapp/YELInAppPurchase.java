// Stand-in for the app's billing helper YELInAppPurchase (Google Play Billing is not served
// here): plain stand-in. It answers unpaid: start() reports an inventory that owns nothing and
// every purchase fails with a message. The one exception is setTestPaid, for tests only.
package com.zalratra.SmartBillsReminder.inapp;

import android.app.Activity;
import android.content.Context;

public class YELInAppPurchase {
    private static boolean sTestPaid = false;

    private final Inventory mInventory = new Inventory();

    public interface OnInAppPurchase {
        void onSuccess(Inventory inventory);

        void onFailed(String message);
    }

    public interface OnPurchaseFinished {
        void onPurchased(Purchase purchase);

        void onFailed(String message);
    }

    public YELInAppPurchase(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: true lets a purchase started afterwards complete. Never called by the app.
     */
    public static void setTestPaid(boolean paid) {
        sTestPaid = paid;
    }

    // Reports the items owned
    public void start(OnInAppPurchase callback) {
        callback.onSuccess(mInventory);
    }

    // Buys sku; on completion the inventory holds the purchase
    public void launchPurchaseFlow(Activity activity, String sku, OnPurchaseFinished callback) {
        if (!sTestPaid) {
            callback.onFailed("The purchase could not be completed: billing is not available.");
            return;
        }
        Purchase purchase = new Purchase(sku);
        mInventory.addPurchase(purchase);
        callback.onPurchased(purchase);
    }
}
