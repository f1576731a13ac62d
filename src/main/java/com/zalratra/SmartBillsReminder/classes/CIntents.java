/*
 * Static helpers that open each app screen with startActivityForResult and pass that screen's
 * inputs as intent extras. Every method casts its context to Activity, so callers must pass an
 * Activity; any other Context fails with a ClassCastException. Results come back to the calling
 * activity's onActivityResult under the request code each method uses, either a literal number or
 * the target class's REQ_CODE.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalratra.SmartBillsReminder.activity.BackupAndRestoreActivity;
import com.zalratra.SmartBillsReminder.activity.BillsAlertEntryActivity;
import com.zalratra.SmartBillsReminder.activity.BillsCategoryActivity;
import com.zalratra.SmartBillsReminder.activity.BillsImagePreviewActivity;
import com.zalratra.SmartBillsReminder.activity.BillsPayActivity;
import com.zalratra.SmartBillsReminder.activity.BillsPaymentPreviewActivity;
import com.zalratra.SmartBillsReminder.activity.InAppPurchaseActivity;
import com.zalratra.SmartBillsReminder.activity.LockScreenActivity;
import com.zalratra.SmartBillsReminder.activity.LoginActivity;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.activity.RegisterActivity;
import com.zalratra.SmartBillsReminder.activity.RestoreActivity;
import com.zalratra.SmartBillsReminder.activity.UploadBackupActivity;

public class CIntents
{
    /**
     * Uses the literal request code 1234 to recognise the main screen's result.
     */
    public static void showMainScreen(Context context)
    {
        Intent intent = new Intent(context, MainScreenActivity.class);
        ((Activity)context).startActivityForResult(intent, 1234);
    }

    /**
     * The receiving screen reads its inputs under the keys reminderID, isSeries and defaultDate;
     * defaultDate travels as a string exactly as the caller formatted it, with request code 0.
     */
    public static void showBillsAlertEntryScreen(Context context, String reminderID, String defaultDate, boolean isSeries)
    {
        Intent intent = new Intent(context, BillsAlertEntryActivity.class);
        intent.putExtra("reminderID", reminderID);
        intent.putExtra("isSeries", isSeries);
        intent.putExtra("defaultDate", defaultDate);
        ((Activity)context).startActivityForResult(intent, 0);
    }

    /**
     * The extra keys differ from the parameter names: imageUri is stored as uriString and
     * isCreateAndSave as canFinalizeBill, so the preview screen must read those keys.
     */
    public static void showBillsImagePreviewScreen(Context context, String reminderID, String imageUri, boolean isCreateAndSave)
    {
        Intent intent = new Intent(context, BillsImagePreviewActivity.class);
        intent.putExtra("reminderID", reminderID);
        intent.putExtra("uriString", imageUri);
        intent.putExtra("canFinalizeBill", isCreateAndSave);
        ((Activity)context).startActivityForResult(intent, BillsImagePreviewActivity.REQ_CODE);
    }

    /**
     * Request code 1 identifies the payment preview's result in the caller.
     */
    public static void showBillsPaymentScreen(Context context, String reminderID)
    {
        Intent intent = new Intent(context, BillsPaymentPreviewActivity.class);
        intent.putExtra("reminderID", reminderID);
        ((Activity)context).startActivityForResult(intent, 1);
    }

    public static void showBillsCategoryScreen(Context context)
    {
        Intent intent = new Intent(context, BillsCategoryActivity .class);
        ((Activity)context).startActivityForResult(intent, BillsCategoryActivity.REQ_CODE);
    }

    /**
     * This key is spelled reminderId with a lower-case d, unlike the reminderID key used by the
     * other helpers; extra keys are case-sensitive, so the pay screen must read this exact
     * spelling.
     */
    public static void showBillsPayScreen(Context context, String reminderId)
    {
        Intent intent = new Intent(context, BillsPayActivity.class);
        intent.putExtra("reminderId", reminderId);
        ((Activity)context).startActivityForResult(intent, BillsPayActivity.REQ_CODE);
    }

    /**
     * The caller's email address is handed to the sign-in screen under the emailAddress key.
     */
    public static void showSignInScreen(Context context, String emailAddress)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("emailAddress", emailAddress);
        ((Activity)context).startActivityForResult(intent, LoginActivity.REQ_CODE);
    }

    public static void showRegisterScreen(Context context)
    {
        Intent intent = new Intent(context, RegisterActivity.class);
        ((Activity)context).startActivityForResult(intent, RegisterActivity.REQ_CODE);
    }

    /**
     * Request codes 7 here and 8 in showUploadBackupScreen let the caller tell these two results
     * apart.
     */
    public static void showBackupAndRestoreScreen(Context context)
    {
        Intent intent = new Intent(context, BackupAndRestoreActivity.class);
        ((Activity)context).startActivityForResult(intent, 7);
    }

    public static void showUploadBackupScreen(Context context)
    {
        Intent intent = new Intent(context, UploadBackupActivity.class);
        ((Activity)context).startActivityForResult(intent, 8);
    }

    public static void showRestoreScreen(Context context, String backupId, String backupLabel)
    {
        Intent intent = new Intent(context, RestoreActivity.class);
        intent.putExtra("backupId", backupId);
        intent.putExtra("backupLabel", backupLabel);
        ((Activity)context).startActivityForResult(intent, RestoreActivity.REQ_CODE);
    }

    /**
     * The isEditor flag is stored under the key editor, which the lock screen must read.
     */
    public static void showLockScreen(Context context, boolean isEditor)
    {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.putExtra("editor", isEditor);
        ((Activity)context).startActivityForResult(intent, LockScreenActivity.REQ_CODE);
    }

    /**
     * Request code 100 identifies the purchase screen's result in the caller.
     */
    public static void showInAppPurchaseScreen(Context context)
    {
        Intent intent = new Intent(context, InAppPurchaseActivity.class);
        ((Activity)context).startActivityForResult(intent, 100);
    }
}
