/*
 * Declares one contract: implementers return a Bitmap through getBitmap().
 */
package com.zalratra.SmartBillsReminder.classes.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
    Bitmap getBitmap();
}
