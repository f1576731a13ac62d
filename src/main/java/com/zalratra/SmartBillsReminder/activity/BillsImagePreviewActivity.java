/*
 * Shows a bill image from a file path passed in the intent and, when allowed, offers a menu to
 * record a full or partial payment or open the reminder's payments. The reminder is read from
 * storage at start and read again after each payment, and that reload also sets isUpdated. When
 * the user leaves by Up or back, isUpdated makes the activity return RESULT_OK so the caller can
 * see that something changed. The canFinalizeBill extra decides whether any toolbar item is
 * visible.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CIntents;
import com.zalratra.SmartBillsReminder.classes.CMarkAsPaid;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.util.ArrayList;

public class BillsImagePreviewActivity extends SmartBillsReminderActivity {
    public static final int REQ_CODE = 1;
    /**
     * Keys for the extras read in initialize; callers must put the reminder id and the image path
     * under these.
     */
    public static final String EXTRA_CAN_FINALIZE_BILL = "canFinalizeBill";
    public static final String EXTRA_REMINDER_ID = "reminderID";
    public static final String EXTRA_URI_STRING = "uriString";

    ImageView ivImage;
    String reminderID;
    boolean canFinalizeBill;
    String uriString;
    /**
     * Set only by refresh and read by performExit.
     */
    boolean isUpdated;
    Reminder reminder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_image_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        initialize();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bills_preview, menu);
        // When finalizing is not allowed, every inflated item is hidden, so the payment menu
        // cannot be reached from the toolbar.
        if (!canFinalizeBill){
            hideToolBars(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                performExit();
            break;
            // Opens the payment menu built from the reminder's current totals.
            case R.id.ic_action_more:
                showMenu();
            default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK under this class's request code reloads the reminder and marks it updated.
        if (requestCode == REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        performExit();
    }

    private void performExit(){
        // If nothing was updated, no result is set, and Activity then returns RESULT_CANCELED.
        if (isUpdated) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    private void showImage(String uri){
        // A null or empty path shows nothing; a path to a file that does not exist on disk is
        // skipped as well.
        if (uri==null || uri.isEmpty())
            return;

        if (new File(uri).exists()) {
            getImageLoader().displayImage(YELTools.toFilename(uri), ivImage);
        }
    }
    private void performPayment(boolean isFull){
        // The dialog receives the inverse of isFull, so performPayment(false) passes true.
        new CMarkAsPaid(this, reminderID,!isFull).show(new CMarkAsPaid.OnMarkAsPaid() {
            @Override
            public void paid(Payment payment) {
                refresh();
            }

            @Override
            public void cancel() {
                //Do Nothing...
            }
        });
    }
    private void refresh(){
        // Reads the reminder on the calling thread and marks the screen as updated for
        // performExit.
        this.reminder = getReminderDataAccess().getReminderById(reminderID);
        this.isUpdated = true;
    }
    private void viewBillsPayment(){
        CIntents.showBillsPaymentScreen(this, reminderID);
    }

    private void showMenu(){
        final ArrayList<YELMenu.YELMenuItem> items = new ArrayList<YELMenu.YELMenuItem>();

        // Entries depend on the totals. With amount 100 and totalPaid 40, all three appear; with
        // totalPaid 100 only the payments view appears; with totalPaid 0 only the two payment
        // entries appear.
        if (reminder.totalPaid < reminder.amount) {
            items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_alerts_MarkAsPaid)
                    ,R.mipmap.paid, Integer.toHexString(getResources().getColor(R.color.colorAccent))));
            items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_alerts_MarkPartialPayment)
                    , R.mipmap.ic_attach_money_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        }
        if (reminder.totalPaid > 0) {
            items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_alerts_ViewPartialPayments)
                    , R.mipmap.ic_account_balance_wallet_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        }
        YELMenu.showMenuWithIcons(this, null, items, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                // The choice is matched by the tapped item's text, because the entries present
                // vary from call to call.
                if (items.get(pos).text.equals(getResources().getString(R.string.str_alerts_MarkAsPaid))) {
                    performPayment(true);
                } else if (items.get(pos).text.equals(getResources().getString(R.string.str_alerts_MarkPartialPayment))) {
                    performPayment(false);
                } else if (items.get(pos).text.equals(getResources().getString(R.string.str_alerts_ViewPartialPayments))) {
                    viewBillsPayment();
                }
            }
        });
    }
    public void hideToolBars(Menu menu){
        // A null menu is ignored; otherwise every item is hidden, one index at a time.
        if (menu==null)
            return;

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
    }

    private void initialize(){
        isUpdated = false;
        Intent intent = this.getIntent();
        // Missing extras leave reminderID and uriString null and canFinalizeBill false.
        this.reminderID = intent.getStringExtra(EXTRA_REMINDER_ID);
        this.canFinalizeBill = intent.getBooleanExtra(EXTRA_CAN_FINALIZE_BILL,false);
        this.uriString = intent.getStringExtra(EXTRA_URI_STRING);
        this.ivImage = (ImageView) findViewById(R.id.ivImage);

        // The image is shown before the reminder is read, and the reminder is read on the UI
        // thread.
        showImage(this.uriString);

        //Load the reminder
        reminder = getReminderDataAccess().getReminderById(reminderID);
    }

}
