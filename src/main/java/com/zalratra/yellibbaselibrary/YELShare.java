package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the user's e-mail app with a prepared message.
 */
public class YELShare
{
    // An empty address leaves the recipient for the user to fill in
    public static void SendEmail(Context context, String to, String subject, String message)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(intent, "Send email"));
    }
}
