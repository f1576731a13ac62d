// Stand-in for the app's billing helper YELInAppPurchase (Google Play Billing is not served
// here): plain stand-in. It answers unpaid: start() reports an inventory that owns nothing and
// every purchase fails with a message.
package com.zalratra.SmartBillsReminder.inapp;

import android.app.Activity;
import android.content.Context;

public class YELInAppPurchase {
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

    // Reports the items owned
    public void start(OnInAppPurchase callback) {
        callback.onSuccess(mInventory);
    }

    // Buys sku
    public void launchPurchaseFlow(Activity activity, String sku, OnPurchaseFinished callback) {
        callback.onFailed("The purchase could not be completed: billing is not available.");
    }
}
