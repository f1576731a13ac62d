// Stand-in for the app's billing Inventory (Google Play Billing is not served here): plain
// stand-in. The items owned; the stand-in's billing never adds one.
package com.zalratra.SmartBillsReminder.inapp;

import java.util.HashMap;

public class Inventory {
    private final HashMap<String, Purchase> mPurchases = new HashMap<>();

    // null when the item is not owned
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
