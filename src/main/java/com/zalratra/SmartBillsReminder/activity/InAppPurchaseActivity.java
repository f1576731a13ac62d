package com.zalratra.SmartBillsReminder.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.inapp.Purchase;
import com.zalratra.SmartBillsReminder.inapp.YELInAppPurchase;
import com.zalratra.yellibbaselibrary.YELDialogs;

/**
 * Remove-ads purchase, started by CIntents.showInAppPurchaseScreen. A completed purchase stores
 * the flag the drawer and the interstitials read and returns RESULT_OK; a refused one shows its
 * message and leaves the flag as it was.
 */
public class InAppPurchaseActivity extends SmartBillsReminderActivity {
    public static final int REQ_CODE = 100;
    // The SKU and the status key SmartBillsReminderApplication checks (not the ones in CSSKU)
    public static final String SKU = "com.zalratra.smartbillsreminder";
    public static final String STATUS = "ZalraTra Smart Bills Reminder Status";

    Button btnPurchase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_in_app_purchase);

        btnPurchase = (Button) findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performPurchase();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void performPurchase() {
        getInAppPurchase().launchPurchaseFlow(this, SKU, new YELInAppPurchase.OnPurchaseFinished() {
            @Override
            public void onPurchased(Purchase purchase) {
                // Same check as the application's start-up query
                if (purchase != null && purchase.getSku().equals(SKU)) {
                    getConfig().SetSettings(STATUS, true);
                    Toast.makeText(InAppPurchaseActivity.this, R.string.str_purchase_done, Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailed(String message) {
                YELDialogs.ShowDialog(InAppPurchaseActivity.this, getResources().getString(R.string.str_purchase_failed), message, null);
            }
        });
    }
}
