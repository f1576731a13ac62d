package com.zalratra.SmartBillsReminder.inapp;

import android.app.Activity;
import android.content.Context;

/**
 * For tests only: billing that completes every purchase, the one place where billing answers paid. A test puts
 * it in SmartBillsReminderApplication.inAppPurchase; the app's billing stand-in itself always answers unpaid.
 */
public class PaidBilling extends YELInAppPurchase {
    private final Inventory owned = new Inventory();

    public PaidBilling(Context context) {
        super(context, "");
    }

    @Override
    public void start(OnInAppPurchase callback) {
        callback.onSuccess(owned);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String sku, OnPurchaseFinished callback) {
        Purchase purchase = new Purchase(sku);
        owned.addPurchase(purchase);
        callback.onPurchased(purchase);
    }
}
