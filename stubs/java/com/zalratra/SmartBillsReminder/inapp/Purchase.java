// Stand-in for the app's billing Purchase (Google Play Billing is not served here): plain
// stand-in. One owned item.
package com.zalratra.SmartBillsReminder.inapp;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
