/*
 * Adds nothing to AccountFactory; its constructor only passes the Context to the parent.
 */
package com.zalratra.SmartBillsReminder.datamanager;

import android.content.Context;

import com.zalratra.SmartBillsReminder.factory.AccountFactory;

public class AccountDataManager extends AccountFactory {


    public AccountDataManager(Context context) {
        super(context);
    }


}
