/*
 * Static helpers that build and show Android dialogs and pass each button press to a callback
 * interface declared next to its method. Each method configures an AlertDialog.Builder or a
 * ProgressDialog and shows it at once, and several return the shown dialog so the caller can
 * dismiss it later. Dialogs built from the AlertDialog builder are made non-cancelable, so back
 * presses and outside taps don't close them. The two entry dialogs also let the caller wire up the
 * inflated view before it appears.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalratra.SmartBillsReminder.R;

public class DialogUtils {

    /**
     * Callbacks for showCustomLayoutDialog; OnInitializeView runs after the dialog is created but
     * before it is shown, and receives the inflated layout so its views can be looked up and
     * filled.
     */
    public interface OnCustomLayoutDialog {
        public void OnPositive();
        public void OnNegative();
        public void OnInitializeView(View promptsView, AlertDialog alertDialog );
    }

    /**
     * A null title, message or button label is simply left out, so passing null for both buttons
     * gives a dialog that only the caller can close through the returned AlertDialog. The callback
     * is called without a null check and must be supplied.
     */
    public static AlertDialog showCustomLayoutDialog(Context context, int id_layout, String title, String message, String positiveButton, String negativeButton, OnCustomLayoutDialog onCustomLayoutDialog) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(id_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        if (title != null) {
            alertDialogBuilder.setTitle(title);
        }

        if (message != null) {
            alertDialogBuilder.setMessage(message);
        }
        alertDialogBuilder.setCancelable(false);

        if (positiveButton != null) {
            alertDialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onCustomLayoutDialog.OnPositive();
                }
            });
        }

        if (negativeButton != null) {
            alertDialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel() fires any cancel listener the caller attached in OnInitializeView,
                    // and then OnNegative runs.
                    dialog.cancel();
                    onCustomLayoutDialog.OnNegative();
                }
            });
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Called before show() so that changes to the views or the dialog are in place when it
        // first appears.
        onCustomLayoutDialog.OnInitializeView(promptsView, alertDialog);
        alertDialog.show();
        // getWindow() is used after show(); the flag keeps the soft keyboard closed when the
        // dialog opens, even if the layout has an input field.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return alertDialog;
    }

    public interface OnStringEntryDialog {
        public void OnPositive(String entry);
        public void OnNegative();
        public void OnInitializeView(View promptsView, AlertDialog alertDialog );
    }

    /**
     * Shows R.layout.dialog_string_entry with its edtEntry field prefilled with entry; a null or
     * empty hint keeps the layout's own hint. Nothing is returned, so the text reaches the caller
     * only through OnPositive.
     */
    public static void showStringEntryDialog(Context context, String title, String message,String entry, String hint, String positiveButton, String negativeButton, OnStringEntryDialog onStringEntryDialog) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_string_entry, null);
        final EditText edtEntry = (EditText) promptsView.findViewById(R.id.edtEntry);
        edtEntry.setText(entry);
        if (hint != null && !hint.isEmpty()) edtEntry.setHint(hint);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        if (title != null) {
            alertDialogBuilder.setTitle(title);
        }

        if (message != null) {
            alertDialogBuilder.setMessage(message);
        }
        alertDialogBuilder.setCancelable(false);

        if (positiveButton != null) {
            alertDialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Read at click time, so it carries what the user typed rather than the
                    // initial entry.
                    String entry = edtEntry.getText().toString();
                    onStringEntryDialog.OnPositive(entry);
                }
            });
        }

        if (negativeButton != null) {
            alertDialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    onStringEntryDialog.OnNegative();
                }
            });
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        onStringEntryDialog.OnInitializeView(promptsView, alertDialog);
        alertDialog.show();
        // As in showCustomLayoutDialog, the keyboard stays closed until the user taps the field.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public interface OnShowMessageDialog {
        public void onClick(DialogInterface dialog, int which);
    }

    /**
     * One fixed "OK" button; the callback is optional and, when given, receives the dialog and the
     * button id of that press.
     */
    public static AlertDialog ShowMessageDialog(Context context, String title, String message, final OnShowMessageDialog onShowMessageDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (onShowMessageDialog != null) {
                            onShowMessageDialog.onClick(dialog, id);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }


    public interface OnShowProgressDialog {
        public void onCancel(DialogInterface dialog);
    }

    /**
     * Spinner dialog with no buttons. Without a callback, outside taps don't close it; with one
     * they do, and like any other cancel they reach onCancel. An exception while configuring or
     * showing is swallowed, and the dialog is returned whether or not show() succeeded.
     */
    public static ProgressDialog ShowProgressDialog(Context context, String title, String message, final OnShowProgressDialog onShowProgressDialog) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        try {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (onShowProgressDialog != null) {
                        onShowProgressDialog.onCancel(dialog);
                    }
                }
            });
            progressDialog.setCanceledOnTouchOutside((onShowProgressDialog != null));

            progressDialog.show();
        } catch (Exception e) {
        }
        return progressDialog;
    }

    /**
     * Can't be canceled by a back press or an outside tap; only its "Cancel" button reaches
     * onCancel. Exceptions are swallowed as in ShowProgressDialog.
     */
    public static ProgressDialog ShowProgressWithCancelDialog(Context context, String title, String message, final OnShowProgressDialog onShowProgressDialog) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        try {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (onShowProgressDialog != null) {
                        onShowProgressDialog.onCancel(dialog);
                    }
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
        }
        return progressDialog;
    }

    public interface OnDialogWithCustomButtonLabel {
        public void onButton1Clicked();

        public void onButton2Clicked();
    }

    /**
     * button1 becomes the positive button and button2 the negative one, so the platform decides
     * where they sit; the callback is required.
     */
    public static void ShowDialogWithCustomButtonLabel(Context context, String title, String message, String button1, String button2, final OnDialogWithCustomButtonLabel onDialogWithCustomButtonLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setNegativeButton(button2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDialogWithCustomButtonLabel.onButton2Clicked();
                    }
                })
                .setPositiveButton(button1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDialogWithCustomButtonLabel.onButton1Clicked();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
