/*
 * Two static calls that build an AlertDialog, show it and return at once. The user's answer
 * arrives later, only through the listener, when a button is tapped. The caller is never blocked
 * waiting for the dialog.
 */
package com.zalratra.yellibbaselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message and Yes/No dialogs.
 */
public class YELDialogs
{
    /**
     * Callback for ShowDialog's single button. It receives the dialog that was tapped.
     */
    public interface OnDialogResponse
    {
        void onOK(DialogInterface dialog);
    }

    /**
     * Callbacks for showYesNoDialog. which is the button constant the dialog passes: the positive
     * button for Yes, the negative button for No.
     */
    public interface OnYesNoDialogResponse
    {
        void onYes(DialogInterface dialog, int which);

        void onNo(DialogInterface dialog, int which);
    }

    // One OK button; not cancelable, so the flow always goes on through OK. listener may be null
    public static void ShowDialog(Context context, String title, String message, final OnDialogResponse listener)
    {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (listener != null) listener.onOK(dialog);
                    }
                })
                .show();
    }

    /**
     * This dialog keeps the builder's default of being cancelable, unlike ShowDialog. Closing it
     * with Back calls neither onYes nor onNo, so the caller must not count on one of them always
     * running.
     */
    public static void showYesNoDialog(Context context, String title, String message, final OnYesNoDialogResponse listener)
    {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onYes(dialog, which);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onNo(dialog, which);
                    }
                })
                .show();
    }
}
