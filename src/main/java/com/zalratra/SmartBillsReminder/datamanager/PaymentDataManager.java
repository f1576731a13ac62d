/*
 * Adds nothing to PaymentFactory; its constructor only passes the Context up.
 */
package com.zalratra.SmartBillsReminder.datamanager;

import android.content.Context;

import com.zalratra.SmartBillsReminder.factory.PaymentFactory;

public class PaymentDataManager extends PaymentFactory {
    public PaymentDataManager(Context context) {
        super(context);
    }


}
