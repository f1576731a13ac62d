/*
 * Asks for one runtime permission only when it isn't granted yet, using request code 0; the answer
 * arrives in the activity's onRequestPermissionsResult.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class YELPermission {
    public static void requestPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission}, 0);
        }
    }
}
