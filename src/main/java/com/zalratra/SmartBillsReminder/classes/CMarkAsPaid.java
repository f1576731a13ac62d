/*
 * Shows the mark-as-paid dialog for a reminder, either recording a new payment or editing an
 * existing one, depending on which constructor built the object. show() loads the reminder and its
 * total paid so far in a background task, then builds the dialog on the main thread. Pressing Paid
 * assembles a Payment and hands it to a second background task, which saves it, logs an update
 * entry and refreshes reminder notifications. Whether mPayment is null is the single switch that
 * decides the prefilled values, the saved id, and insert versus update. Results reach the caller
 * through OnMarkAsPaid: paid after a successful save, cancel after an error or the Cancel button.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELCurrency;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.Date;
import java.util.Objects;

public class CMarkAsPaid {

	private Activity activity;
	private SmartBillsReminderApplication app;
	/**
	 * Payment being edited, or null when a new payment is recorded; this null check picks insert
	 * or update and decides which values prefill the dialog.
	 */
	private Payment mPayment;
	private String reminderID;
	/**
	 * When true, the amount can be changed through a calculator; when false, the dialog records a
	 * fixed amount.
	 */
	private boolean isPartialPayment;

	/**
	 * Edit mode: the reminder id is taken from the payment itself.
	 */
	public CMarkAsPaid(Activity activity, Payment payment,  boolean isPartialPayment)
	{
		this.activity = activity;
		this.reminderID = payment.reminderId;
		this.isPartialPayment = isPartialPayment;
		app = (SmartBillsReminderApplication)activity.getApplicationContext();
		mPayment = payment;
	}

	/**
	 * New-payment mode: nothing is prefilled from an earlier payment.
	 */
	public CMarkAsPaid(Activity activity, String reminderID, boolean isPartialPayment)
	{
		this.activity = activity;
		this.reminderID = reminderID;
		this.isPartialPayment = isPartialPayment;
		app = (SmartBillsReminderApplication)activity.getApplicationContext();
		mPayment = null;
	}

	private Activity getActivity()
	{
		return activity;
	}

	public interface OnMarkAsPaid
	{
		void paid(Payment pay);
		void cancel();
	}

	public void show(OnMarkAsPaid onMarkAsPaid)
	{
		YELAsyncTasks.executeSimpleAsyncTask(activity, getActivity().getResources().getString(R.string.str_Checking),
				getActivity().getResources().getString(R.string.str_Checking_for_payments), new YELAsyncTasks.OnSimpleAysncTask() {
					// These two fields carry the lookup result from the background step to
					// onPostExecute, which runs after it.
					double subTotal = 0;
					Reminder reminder;

					@Override
					public String onDoInBackground(String... values) {
						try
						{
							// In edit mode the payment's own reminder id is used, the same value
							// the first constructor stored in reminderID.
							if(mPayment == null) {
								reminder = app.getReminderDataAccess(activity).getReminderById(reminderID);
							}else{
								reminder = app.getReminderDataAccess(activity).getReminderById(mPayment.reminderId);
							}
							// A missing reminder counts as nothing paid so far.
							if (reminder != null)
								subTotal = reminder.totalPaid;
							else
								subTotal = 0;
						}catch (Exception e)
						{
							// A null return means success, so the error text must never be null;
							// an exception without a message falls back to its toString.
							return Objects.toString(e.getMessage(), e.toString());
						}
						return null;
					}

					@Override
					public void onPostExecute(String message){
						if (message == null)
							showDialog(reminder, subTotal, onMarkAsPaid);
						else
							YELDialogs.ShowDialog(activity, "Oops!", message, new YELDialogs.OnDialogResponse() {
								@Override
								public void onOK(DialogInterface dialogInterface) {
									onMarkAsPaid.cancel();
								}
							});
					}

					@Override
					public void onPreExecute(){}
				});
	}

	private void markAsPaid(final Payment pay, final OnMarkAsPaid onMarkAsPaid)
	{
		YELAsyncTasks.executeSimpleAsyncTask(activity, getActivity().getResources().getString(R.string.str_Processing),
				getActivity().getResources().getString(R.string.str_Processing_Request), new YELAsyncTasks.OnSimpleAysncTask(){
					@Override
					public String onDoInBackground(String... values) {
						try
						{
							// Same mode switch as the dialog: an edited payment keeps its id and
							// is overwritten, and a new one is inserted.
							if (mPayment != null) {
								app.getPaymentDataAccess(activity).update(pay);
							}else{
								app.getPaymentDataAccess(activity).insert(pay);
							}
							// Runs only if the save did not throw, and adds an activity line built
							// from "Paid", the formatted amount and the payee.
							app.getUpdateDataAccess(activity).insert("Paid " + app.doubleToCurrency(pay.amount) + " for " + pay.payTo);
						}catch (Exception ex){
							return  Objects.toString(ex.getMessage(), ex.toString());
						}
						return  null;
					}

					@Override
					public void onPostExecute(String message){
						if (message == null) {
							// Notifications are rebuilt after the save, so they reflect the new
							// payment before the caller is told.
							new CNotificationService(activity).refreshAllReminders();
							onMarkAsPaid.paid(pay);
						} else
							YELDialogs.ShowDialog(activity, "Oops!", message, new YELDialogs.OnDialogResponse() {
								@Override
								public void onOK(DialogInterface dialogInterface) {
									onMarkAsPaid.cancel();
								}
							});
					}

					@Override
					public void onPreExecute(){}
				});
	}

	private void showDialog(final Reminder reminder, double alreadyPaid, final OnMarkAsPaid onMarkAsPaid){

		// Remaining balance: a 120.00 bill with 45.00 already paid leaves 75.00, which prefills a
		// new payment; an edited payment shows its stored amount instead.
		final double amountUnPaid = reminder.amount - alreadyPaid;
		final double amountPaid;

		if (mPayment != null){
			amountPaid = mPayment.amount;
		}else
		{
			amountPaid = amountUnPaid;
		}

		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(activity);
		View mView = layoutInflaterAndroid.inflate(R.layout.dialog_mark_as_paid, null);

		TextView tvCurrency = (TextView) mView.findViewById(R.id.tvCurrency);
		String currency = app.getConfig(activity).GetString("defaultCurrencyFormatLocalization", "NONE");
		// "NONE" is the stored value when no currency format is chosen, and it leaves the symbol
		// blank.
		if ("NONE".equals(currency)) {
			tvCurrency.setText("");
		}
		else {
			tvCurrency.setText(YELCurrencyHelper.getCurrencySymbol(currency));
		}

		final TextView tvAmountPaid = (TextView) mView.findViewById(R.id.tvAmountPaid);
		tvAmountPaid.setText(YELCurrency.toString(amountPaid));

		final TextView etAmountPaid = (TextView) mView.findViewById(R.id.etAmountPaid);
		etAmountPaid.setText(YELCurrency.toString(amountPaid));

		// Partial mode swaps the read-only label for the amount field. The field is not focusable,
		// so tapping it opens the calculator instead of the keyboard, and the calculator result is
		// written back into the field.
		if (isPartialPayment)
		{
			tvAmountPaid.setVisibility(View.GONE);
			etAmountPaid.setVisibility(View.VISIBLE);
			etAmountPaid.setFocusable(false);

			etAmountPaid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new YELCalculator().showCalculator(getActivity(), etAmountPaid.getText().toString(), new YELCalculator.OnCalculator() {
						@Override
						public void onApply(String response) {
							etAmountPaid.setText(response);
						}

						@Override
						public void onCancel() {}
					});
				}
			});
		}else{
			tvAmountPaid.setVisibility(View.VISIBLE);
			etAmountPaid.setVisibility(View.GONE);
		}

		// The date field's text is the value saved later: the picker writes a formatted date back
		// into it, and the Paid button parses it again.
		final TextView etDatePaid = (TextView) mView.findViewById(R.id.etDatePaid);
		if (mPayment != null){
			etDatePaid.setText(CTools.dateToString(mPayment.datePaid));
		}else
		{
			etDatePaid.setText(CTools.dateToString(new Date()));
		}

		etDatePaid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CTools.showDatePicker(activity, CTools.stringToDate(etDatePaid.getText().toString()), new CTools.OnDatePicker() {
					@Override
					public void onDateSelected(Date date) {
						etDatePaid.setText(CTools.dateToString(date));
					}
				});
			}
		});

		final EditText etNotes = (EditText) mView.findViewById(R.id.etNotes);
		if (mPayment != null){
			etNotes.setText(mPayment.comment);
		}else
		{
			etNotes.setText("");
		}

		final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(activity);
		alertDialogBuilderUserInput.setView(mView);
		alertDialogBuilderUserInput.setTitle(reminder.payTo);

		// Not cancelable, so back or outside taps cannot close the dialog; it closes only through
		// its two buttons, each of which leads to a callback.
		alertDialogBuilderUserInput
				.setCancelable(false)
				.setPositiveButton(getActivity().getResources().getString(R.string.str_Paid), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogBox, int id) {
						Payment pay = new Payment();
						if (isPartialPayment){
							// In partial mode the text is cleaned by the calculator helper, parsed
							// as a double and rounded to money; text that does not parse makes
							// parseDouble throw.
							pay.amount = YELCurrency.toMoney(Double.parseDouble(YELCalculator.cleanNumber(etAmountPaid.getText().toString())));
						}else
						{
							pay.amount = amountPaid;
						}

						// Editing keeps the original id and reminder link, so the later update
						// overwrites the same record; a new payment gets a fresh unique id.
						if (mPayment != null){
							pay.id = mPayment.id;
							pay.reminderId = mPayment.reminderId;
						}else{
							pay.id = YELTools.GenerateUniqueUID();
							pay.reminderId = reminder.id;
						}

						pay.payTo = reminder.payTo;
						pay.datePaid = CTools.stringToDate(etDatePaid.getText().toString());
						// Records which due date this payment settles, taken from the reminder as
						// loaded.
						pay.dueDate = reminder.dueDateTime;
						pay.comment = etNotes.getText().toString();

						markAsPaid(pay, onMarkAsPaid);

					}
				})

				.setNegativeButton(getActivity().getResources().getString(R.string.str_Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogBox, int id) {
								dialogBox.cancel();
								onMarkAsPaid.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilderUserInput.create();
		alertDialog.show();
		// Applied after show(), this keeps the keyboard hidden when the dialog opens, even though
		// the notes field can take input.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

}
