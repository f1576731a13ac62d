/*
 * Wraps the shared string-entry dialog to ask for a backup label, mapping its positive and
 * negative callbacks onto OnBackupLabel.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.zalratra.SmartBillsReminder.R;

/**
 * Asks for the label of a new backup. OK hands the text as typed (possibly empty) to OnDone;
 * Cancel calls OnCancel.
 */
public class CBackupLabel {

    Activity activity;

    public CBackupLabel(Activity activity) {
        this.activity = activity;
    }

    public interface OnBackupLabel {
        void OnDone(String label);

        void OnCancel();
    }

    public void showDialog(String title, final OnBackupLabel onBackupLabel) {
        // The entry starts empty, showing the backup-label hint, with OK and Cancel buttons taken
        // from the app's strings.
        DialogUtils.showStringEntryDialog(activity, title, null, "", activity.getResources().getString(R.string.str_backup_label_hint),
                activity.getResources().getString(R.string.str_OK), activity.getResources().getString(R.string.str_Cancel),
                new DialogUtils.OnStringEntryDialog() {
                    @Override
                    public void OnPositive(String entry) {
                        onBackupLabel.OnDone(entry);
                    }

                    @Override
                    public void OnNegative() {
                        onBackupLabel.OnCancel();
                    }

                    @Override
                    public void OnInitializeView(View promptsView, AlertDialog alertDialog) {
                    }
                });
    }
}
