package com.zalratra.SmartBillsReminder.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CMarkAsPaid;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;

/**
 * Lists the payments of one reminder, newest first, started by CIntents.showBillsPaymentScreen.
 * A row can be edited through CMarkAsPaid or removed, as on the Paid Bills page. RESULT_OK is set
 * once anything changed, so the caller reloads.
 */
public class BillsPaymentPreviewActivity extends SmartBillsReminderActivity {
    public static final int REQ_CODE = 1;
    public static final String EXTRA_REMINDER_ID = "reminderID";

    ListView lvPayments;
    String reminderID;
    ArrayList<Payment> payments;
    YELListViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_payment_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_bills_payment_preview);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        reminderID = getIntent().getStringExtra(EXTRA_REMINDER_ID);
        payments = new ArrayList<Payment>();
        // Rows reuse the Paid Bills row; only its item section is shown.
        adapter = new YELListViewAdapter(this, R.layout.item_bills_payment, payments,
                new YELListViewAdapter.OnSFUtilsListViewAdapter() {
                    @Override
                    public void OnGetView(int position, View convertView, ArrayList objectList) {
                        Payment payment = (Payment) objectList.get(position);
                        ((LinearLayout) convertView.findViewById(R.id.llHeader)).setVisibility(View.GONE);
                        ((LinearLayout) convertView.findViewById(R.id.llFooter)).setVisibility(View.GONE);
                        ((LinearLayout) convertView.findViewById(R.id.llSpacer)).setVisibility(View.GONE);
                        ((LinearLayout) convertView.findViewById(R.id.llItem)).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.tvDayDisplay)).setText(CTools.getDayString(payment.datePaid));
                        ((TextView) convertView.findViewById(R.id.tvMonthDisplay)).setText(CTools.getMonthShortString(payment.datePaid));
                        ((TextView) convertView.findViewById(R.id.tvDescription)).setText(CTools.dateToString(payment.datePaid));
                        ((TextView) convertView.findViewById(R.id.tvCategory)).setText(payment.payTo);
                        ((TextView) convertView.findViewById(R.id.tvAmount)).setText(doubleToCurrency(payment.amount));
                        TextView tvNotes = (TextView) convertView.findViewById(R.id.tvNotes);
                        tvNotes.setText(payment.comment);
                        tvNotes.setVisibility(payment.comment == null || payment.comment.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
        lvPayments = (ListView) findViewById(R.id.lvPayments);
        lvPayments.setEmptyView(findViewById(R.id.tvEmpty));
        lvPayments.setAdapter(adapter);
        lvPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(payments.get(position));
            }
        });
        refresh();
    }

    private void refresh() {
        // The adapter holds this list, so it is refilled in place.
        payments.clear();
        payments.addAll(getPaymentDataAccess().getPaymentsByReminderId(reminderID));
        adapter.notifyDataSetChanged();
    }

    private void performUpdatePayment(Payment payment) {
        new CMarkAsPaid(this, payment, true).show(new CMarkAsPaid.OnMarkAsPaid() {
            @Override
            public void paid(Payment pay) {
                setResult(RESULT_OK);
                refresh();
            }

            @Override
            public void cancel() {
            }
        });
    }

    private void performRemovePayment(final Payment payment) {
        String msg = "\n\n" +
                "Paid " +
                doubleToCurrency(payment.amount) +
                " on " +
                CTools.dateToString(payment.datePaid);
        YELDialogs.showYesNoDialog(this, getResources().getString(R.string.str_warning),
                getResources().getString(R.string.str_remove_this_payment) + msg,
                new YELDialogs.OnYesNoDialogResponse() {
                    @Override
                    public void onYes(DialogInterface dialog, int which) {
                        // Same removal and change entry as the Paid Bills page
                        getPaymentDataAccess().removeByPaymentId(payment.id);
                        getUpdateDataAccess().insert("Payment for " + payment.payTo + " " +
                                doubleToCurrency(payment.amount) + " was removed.");
                        setResult(RESULT_OK);
                        refresh();
                    }

                    @Override
                    public void onNo(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Row actions, matched by label text like the Paid Bills menu.
     */
    private void showMenu(final Payment payment) {
        final ArrayList<YELMenu.YELMenuItem> items = new ArrayList<YELMenu.YELMenuItem>();
        items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_Update)
                , R.mipmap.ic_edit_black_48dp
                , Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_Remove)
                , R.mipmap.ic_delete_black_48dp
                , Integer.toHexString(getResources().getColor(R.color.colorAccent))));

        YELMenu.showMenuWithIcons(this, null, items, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (items.get(position).text.equals(getResources().getString(R.string.str_Update))) {
                    performUpdatePayment(payment);
                } else if (items.get(position).text.equals(getResources().getString(R.string.str_Remove))) {
                    performRemovePayment(payment);
                }
            }
        });
    }
}
