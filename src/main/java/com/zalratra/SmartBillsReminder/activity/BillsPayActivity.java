/*
 * Shows a small non-modal window, opened with a reminder id and an action, that either records a
 * payment against that reminder or snoozes it. For the paid action it loads the reminder in the
 * background, cancels its notification and fills a form whose Paid, Snooze and Dismiss buttons
 * finish the flow. Snooze offers a list of durations, reloads the reminder, moves its reminder
 * date and saves it, then refreshes notifications and closes. Each background step returns null on
 * success or an error text, and its post-execute step turns that into a call on one of the two
 * callback interfaces.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.classes.CNotificationService;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.classes.YELCalculator;
import com.zalratra.SmartBillsReminder.classes.YELCurrencyHelper;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELCurrency;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class BillsPayActivity extends SmartBillsReminderActivity {

  /**
   * Intent extra keys: the reminder id is passed to getReminderById, and the action picks the
   * branch in initialize.
   */
  public static final String EXTRA_REMINDER_ID = "reminderId";
  public static final String EXTRA_ACTION = "action";
  /**
   * Values for EXTRA_ACTION; initialize acts only on ACTION_PAID and ACTION_SNOOZE, and any other
   * value leaves the layout shown with its entries unfilled.
   */
  public static final String ACTION_PAID = "paid";
  public static final String ACTION_SNOOZE = "snooze";
  public static final String ACTION_DISMISS = "dismiss";

  public static final int REQ_CODE = 0x04;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, and
    // WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE events.
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    // The layout must be set before initialize, because setupEntries looks its views up by id.
    setContentView(R.layout.activity_bills_pay);
    initialize(bundle);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // swallow touches outside the window so the dialog stays open
    if (MotionEvent.ACTION_OUTSIDE == event.getAction()) return true;
    // Returning true before this call keeps Activity.onTouchEvent from finishing a window that is
    // set to close on outside touch.
    return super.onTouchEvent(event);
  }

  /**
   * Callback for markAsPaid: paid follows a successful insert, and cancel follows the user closing
   * the error dialog.
   */
  public interface OnMarkAsPaid {
    void paid(Payment payment);

    void cancel();
  }

  /**
   * Callback for getReminder: OnDone gets the loaded reminder, and OnError runs only after the
   * user closes the error dialog.
   */
  private interface OnGetReminder {
    void OnDone(Reminder reminder);

    void OnError();
  }

  /**
   * Loads the reminder off the main thread behind a progress dialog; the result reaches the caller
   * through onGetReminder on the post-execute step.
   */
  public void getReminder(final String reminderID, final OnGetReminder onGetReminder) {
    YELAsyncTasks.executeSimpleAsyncTask(this, getResources().getString(R.string.str_Checking), getResources().getString(R.string.str_Checking_for_payments), new YELAsyncTasks.OnSimpleAysncTask() {
      // Carries the loaded reminder from the background step to onPostExecute.
      Reminder reminder;

      @Override
      public void onPreExecute() {
      }

      @Override
      public String onDoInBackground(String... params) {
        try {
          reminder = getReminderDataAccess().getReminderById(reminderID);
          return null;
        } catch (Exception ex) {
          // Falls back to toString when the exception has no message, so a failure always yields a
          // non-null text.
          return Objects.toString(ex.getMessage(), ex.toString());
        }
      }

      @Override
      public void onPostExecute(String error) {
        // A null result is the success signal from onDoInBackground.
        if (null == error) {
          onGetReminder.OnDone(reminder);
        } else {
          YELDialogs.ShowDialog(BillsPayActivity.this, "Oops!", error, new YELDialogs.OnDialogResponse() {
            @Override
            public void onOK(DialogInterface dialog) {
              onGetReminder.OnError();
            }
          });
        }
      }
    });
  }

  /**
   * Stores the payment and then an activity-log line in one try block, so if the second insert
   * throws, the error dialog appears even though the payment row was already written.
   */
  private void markAsPaid(final Payment payment, final OnMarkAsPaid onMarkAsPaid) {
    YELAsyncTasks.executeSimpleAsyncTask(this, getResources().getString(R.string.str_Processing), getResources().getString(R.string.str_Processing_Request), new YELAsyncTasks.OnSimpleAysncTask() {
      @Override
      public void onPreExecute() {
      }

      @Override
      public String onDoInBackground(String... params) {
        try {
          getPaymentDataAccess().insert(payment);
          // The log text joins the payee and the amount as formatted by doubleToCurrency.
          getUpdateDataAccess().insert("New payment has been added " + payment.payTo + " " + doubleToCurrency(payment.amount));
          return null;
        } catch (Exception ex) {
          return Objects.toString(ex.getMessage(), ex.toString());
        }
      }

      @Override
      public void onPostExecute(String error) {
        if (null == error) {
          onMarkAsPaid.paid(payment);
        } else {
          YELDialogs.ShowDialog(BillsPayActivity.this, "Oops!", error, new YELDialogs.OnDialogResponse() {
            @Override
            public void onOK(DialogInterface dialog) {
              onMarkAsPaid.cancel();
            }
          });
        }
      }
    });
  }

  /**
   * Builds the payment from the form (amount, date paid, notes) and from the reminder (payee,
   * reminder id, due date), with a newly generated id.
   */
  private void performPaid(final Reminder reminder) {
    Payment payment = new Payment();
    // This text is what the user last applied through the calculator, or the prefilled balance.
    // Both are formatted in the default locale, so cleanNumber turns a decimal comma into a point.
    payment.amount = YELCurrency.toMoney(Double.parseDouble(YELCalculator.cleanNumber(((TextView) findViewById(R.id.tvAmountPaid)).getText().toString())));
    payment.payTo = reminder.payTo;
    payment.id = YELTools.GenerateUniqueUID();
    payment.reminderId = reminder.id;
    // The text was written by CTools.dateToString in setupEntries or in the date picker, so
    // stringToDate must read the same format.
    payment.datePaid = CTools.stringToDate(((TextView) findViewById(R.id.tvDatePaid)).getText().toString());
    payment.dueDate = reminder.dueDateTime;
    payment.comment = ((EditText) findViewById(R.id.etNotes)).getText().toString();
    // On success the caller gets RESULT_OK and the window closes; on failure cancel does nothing,
    // so the form stays open for another try.
    markAsPaid(payment, new OnMarkAsPaid() {
      @Override
      public void paid(Payment payment) {
        setResult(Activity.RESULT_OK);
        finish();
      }

      @Override
      public void cancel() {
      }
    });
  }

  private void updateReminder(final Reminder reminder) {
    // Runs with empty titles; the background step always returns null, so onPostExecute takes the
    // same path every time.
    YELAsyncTasks.executeSimpleAsyncTask(this, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
      @Override
      public void onPreExecute() {
      }

      @Override
      public String onDoInBackground(String... params) {
        getReminderDataAccess().update(reminder);
        // Logs the payee, the formatted amount and the new reminder date in the default date
        // format plus a 24-hour time, for example "... new snooze time is on <date> 14:30:00".
        getUpdateDataAccess().insert(reminder.payTo + " (" + doubleToCurrency(reminder.amount) + ") new snooze time is on " + CTools.dateToString(reminder.reminderDate, SmartBillsReminderApplication.defaultDateFormat + " HH:mm:ss"));
        return null;
      }

      @Override
      public void onPostExecute(String error) {
        // The finally block cancels the notification and closes the window even when
        // refreshAllReminders throws.
        try {
          new CNotificationService(BillsPayActivity.this).refreshAllReminders();
        } finally {
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          notificationManager.cancel(reminder.notificationID);
          setResult(Activity.RESULT_OK);
          finish();
        }
      }
    });
  }

  /**
   * canClose is true only when the window was opened just to snooze; it decides whether cancelling
   * the list or a load failure closes the window.
   */
  private void performSnooze(final String reminderId, final boolean canClose) {
    final ArrayList<String> data = new ArrayList<>();
    data.add(getResources().getString(R.string.str_act_dlg_snooze5min));
    data.add(getResources().getString(R.string.str_act_dlg_snooze10min));
    data.add(getResources().getString(R.string.str_act_dlg_snooze15min));
    data.add(getResources().getString(R.string.str_act_dlg_snooze20min));
    data.add(getResources().getString(R.string.str_act_dlg_snooze30min));
    data.add(getResources().getString(R.string.str_act_dlg_snooze1hr));
    data.add(getResources().getString(R.string.str_act_dlg_snooze2hrs));
    data.add(getResources().getString(R.string.str_act_dlg_snooze3hrs));
    data.add(getResources().getString(R.string.str_act_dlg_snooze4hrs));
    data.add(getResources().getString(R.string.str_act_dlg_snooze5hrs));
    data.add(getResources().getString(R.string.str_act_dlg_snooze6hrs));
    data.add(getResources().getString(R.string.str_act_dlg_snooze12hrs));
    data.add(getResources().getString(R.string.str_act_dlg_snooze1day));
    data.add(getResources().getString(R.string.str_act_dlg_snooze2days));
    data.add(getResources().getString(R.string.str_act_dlg_snooze3days));
    data.add(getResources().getString(R.string.str_act_dlg_snooze4days));
    data.add(getResources().getString(R.string.str_act_dlg_snooze5days));
    data.add(getResources().getString(R.string.str_act_dlg_snooze6days));
    data.add(getResources().getString(R.string.str_act_dlg_snooze7days));
    data.add(getResources().getString(R.string.str_act_dlg_snooze1month));
    data.add(getResources().getString(R.string.str_act_dlg_snooze2month));
    data.add(getResources().getString(R.string.str_act_dlg_snoozedismiss));

    // Index 0 preselects the first label, the five-minute snooze.
    YELMenu.showPopupRadioButtons(this, "Snooze Reminder", data, 0, new YELMenu.OnShowPopupRadioSelection() {

      @Override
      public boolean onSelectionClick(DialogInterface dialog, int which) {
        return false;
      }

      @Override
      public boolean onOKClicked(DialogInterface dialog, final int i) {
        // The reminder is reloaded by id, so the update writes the stored record with the new
        // date.
        getReminder(reminderId, new OnGetReminder() {
          @Override
          public void OnDone(Reminder reminder) {

            // Counts from now with seconds and milliseconds cleared, so at 14:07:42 a 15-minute
            // snooze gives 14:22:00.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // The choice is matched by the label text of the chosen row, not by its index, so this
            // chain and the list above must use the same string resources; a label that matches no
            // branch leaves the time at now.
            if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze5min))) {
              cal.add(Calendar.MINUTE, 5);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze10min))) {
              cal.add(Calendar.MINUTE, 10);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze15min))) {
              cal.add(Calendar.MINUTE, 15);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze20min))) {
              cal.add(Calendar.MINUTE, 20);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze30min))) {
              cal.add(Calendar.MINUTE, 30);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze1hr))) {
              cal.add(Calendar.HOUR_OF_DAY, 1);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze2hrs))) {
              cal.add(Calendar.HOUR_OF_DAY, 2);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze3hrs))) {
              cal.add(Calendar.HOUR_OF_DAY, 3);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze4hrs))) {
              cal.add(Calendar.HOUR_OF_DAY, 4);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze5hrs))) {
              cal.add(Calendar.HOUR_OF_DAY, 5);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze6hrs))) {
              cal.add(Calendar.HOUR_OF_DAY, 6);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze12hrs))) {
              cal.add(Calendar.HOUR_OF_DAY, 12);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze1day))) {
              cal.add(Calendar.DAY_OF_MONTH, 1);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze2days))) {
              cal.add(Calendar.DAY_OF_MONTH, 2);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze3days))) {
              cal.add(Calendar.DAY_OF_MONTH, 3);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze4days))) {
              cal.add(Calendar.DAY_OF_MONTH, 4);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze5days))) {
              cal.add(Calendar.DAY_OF_MONTH, 5);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze6days))) {
              cal.add(Calendar.DAY_OF_MONTH, 6);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze7days))) {
              cal.add(Calendar.DAY_OF_MONTH, 7);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze1month))) {
              // Calendar clamps the day when adding months, so Jan 31 plus one month gives the
              // last day of February.
              cal.add(Calendar.MONTH, 1);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snooze2month))) {
              cal.add(Calendar.MONTH, 2);
            } else if (data.get(i).equals(getResources().getString(R.string.str_act_dlg_snoozedismiss))) {
              // Dismiss clears the flag, so the check below skips the new date and only the flag
              // change is saved.
              reminder.notifyReminder = 0;
            }
            // The date moves only while the flag is positive; a reminder already at 0 keeps its
            // old date whatever duration is chosen.
            if (reminder.notifyReminder > 0)
              reminder.reminderDate = cal.getTime();
            // Runs for every choice, dismiss included, and ends with the window closed and
            // RESULT_OK set.
            updateReminder(reminder);
          }

          @Override
          public void OnError() {
            // As on cancel: a screen opened just to snooze has nothing left to show.
            if (canClose) {
              finish();
            }
          }
        });
        return true;
      }

      @Override
      public boolean onCancelClicked(DialogInterface dialog) {
        if (canClose) {
          finish();
        }
        return false;
      }
    });
  }

  /**
   * Fills the form from the reminder and wires the amount, date and button handlers; it is called
   * only after the reminder has loaded.
   */
  private void setupEntries(final Reminder reminder) {
    TextView tvPayToDescription = (TextView) findViewById(R.id.tvPayToDescription);
    // Only the Payables type gets the bill-to label; any other type shows the receive-from label.
    if (reminder.type.equals(getResources().getString(R.string.AccountType_Payables)))
      tvPayToDescription.setText(getResources().getString(R.string.str_entry_bill_to));
    else
      tvPayToDescription.setText(getResources().getString(R.string.str_entry_receive_from));
    ((TextView) findViewById(R.id.tvPayTo)).setText(reminder.payTo);
    TextView tvCurrency = (TextView) findViewById(R.id.tvCurrency);
    // "NONE" means no currency format is configured, and then the symbol is left blank.
    final String currencyTemplate = getConfig().GetString("defaultCurrencyFormatLocalization", "NONE");
    if ("NONE".equals(currencyTemplate)) {
      tvCurrency.setText("");
    } else {
      tvCurrency.setText(YELCurrencyHelper.getCurrencySymbol(currencyTemplate));
    }
    final TextView tvAmountPaid = (TextView) findViewById(R.id.tvAmountPaid);
    // Prefills the outstanding balance: amount 120.00 with totalPaid 45.50 shows "74.50", and an
    // overpaid reminder of 100.00 with 120.00 paid shows "-20.00".
    tvAmountPaid.setText(String.format("%.2f", reminder.amount - reminder.totalPaid));
    tvAmountPaid.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        YELCalculator calculator = new YELCalculator();
        // The calculator opens with the current text; Apply replaces it, and Cancel leaves it
        // unchanged.
        calculator.showCalculator(BillsPayActivity.this, tvAmountPaid.getText().toString(), new YELCalculator.OnCalculator() {
          @Override
          public void onApply(String value) {
            tvAmountPaid.setText(value);
          }

          @Override
          public void onCancel() {
          }
        });
      }
    });
    final TextView tvDatePaid = (TextView) findViewById(R.id.tvDatePaid);
    // Defaults to today; the picker opens at the date parsed from the current text.
    tvDatePaid.setText(CTools.dateToString(new Date()));
    tvDatePaid.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CTools.showDatePicker(v.getContext(), CTools.stringToDate(tvDatePaid.getText().toString()), new CTools.OnDatePicker() {
          @Override
          public void onDateSelected(Date selectedDate) {
            tvDatePaid.setText(CTools.dateToString(selectedDate));
          }
        });
      }
    });
    ((Button) findViewById(R.id.btnDismiss)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This update runs on the main thread; the finally block still cancels the notification
        // and closes the window if it throws, and the exception continues after that.
        try {
          reminder.notifyReminder = 0;
          getReminderDataAccess().update(reminder);
        } finally {
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          notificationManager.cancel(reminder.notificationID);
          setResult(Activity.RESULT_OK);
          finish();
        }
      }
    });
    ((Button) findViewById(R.id.btnSnooze)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // false keeps the form open when the snooze list is cancelled or the reload fails.
        performSnooze(reminder.id, false);
      }
    });
    ((Button) findViewById(R.id.btnPaid)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        performPaid(reminder);
      }
    });
  }

  private void initialize(Bundle bundle) {
    Intent intent = getIntent();
    String reminderId = intent.getStringExtra(EXTRA_REMINDER_ID);
    String action = intent.getStringExtra(EXTRA_ACTION);
    // Closes the notification shade and other system dialogs so that this window can be seen after
    // a notification action.
    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    if (action.equals(ACTION_PAID)) {
      // The notification is cancelled only once the reminder has loaded; if loading fails, the
      // window closes without changing anything.
      getReminder(reminderId, new OnGetReminder() {
        @Override
        public void OnDone(Reminder reminder) {
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          notificationManager.cancel(reminder.notificationID);
          setupEntries(reminder);
        }

        @Override
        public void OnError() {
          finish();
        }
      });
    } else if (action.equals(ACTION_SNOOZE)) {
      // The snooze list is shown straight away, and the form is never filled on this path.
      performSnooze(reminderId, true);
    }
  }

  /**
   * The back key is ignored, so the window closes only through the buttons or the snooze flow.
   */
  @Override
  public void onBackPressed() {
    // do nothing;
  }
}
