/*
 * Builds and shows AlertDialog choice menus. Each static method returns at once and reports taps
 * through a listener interface. The radio and checkbox variants keep the current choice in a local
 * array captured by their click handlers, so OK reports what the user picked in this dialog. In
 * the checkbox variant, the caller's array is left as passed in.
 */
package com.zalratra.yellibbaselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List, list-with-icons, single-choice and multi-choice dialogs.
 */
public class YELMenu
{
    /**
     * Row model for showMenuWithIcons: text is the label and icon a drawable resource id.
     */
    public static class YELMenuItem
    {
        public String text;
        public int icon;
        // Integer.toHexString of an ARGB colour, without "#"
        public String color;

        public YELMenuItem(String text, int icon, String color)
        {
            this.text = text;
            this.icon = icon;
            this.color = color;
        }
    }

    /**
     * which is the index of the tapped row in the items list passed in.
     */
    public interface OnShowSelection
    {
        void onClick(DialogInterface dialog, int which);
    }

    /**
     * Callbacks of showPopupRadioButtons. onCancelClicked fires for the Cancel button and also for
     * any other cancel of the dialog, such as Back.
     */
    public interface OnShowPopupRadioSelection
    {
        boolean onOKClicked(DialogInterface dialog, int which);

        boolean onCancelClicked(DialogInterface dialog);

        boolean onSelectionClick(DialogInterface dialog, int which);
    }

    /**
     * The checked array passed to onOKClicked is the dialog's working copy, with one entry per
     * label.
     */
    public interface OnShowPopupCheckboxSelection
    {
        boolean onOKClicked(DialogInterface dialog, boolean[] checked);

        boolean onCancelClicked(DialogInterface dialog);

        boolean onSelectionClick(DialogInterface dialog, int which, boolean isChecked);
    }

    // A plain list; a tap reports its index and closes the dialog. title may be null
    public static void showMenu(Context context, String title, ArrayList<String> items, final OnShowSelection listener)
    {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onClick(dialog, which);
                    }
                })
                .show();
    }

    // Rows with the item's icon, tinted with its colour, in front of its text
    public static void showMenuWithIcons(final Context context, String title, ArrayList<YELMenuItem> items, final OnShowSelection listener)
    {
        // Converts 32 dp and 16 dp to pixels once per dialog rather than per row. For example,
        // density 2.0 gives 64 px icons and 32 px padding.
        final int iconSize = (int) (32 * context.getResources().getDisplayMetrics().density);
        final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        // select_dialog_item is the platform row layout of list dialogs, so these rows match
        // showMenu. getView relies on its text1 view being a TextView.
        ArrayAdapter<YELMenuItem> adapter = new ArrayAdapter<YELMenuItem>(context, android.R.layout.select_dialog_item, android.R.id.text1, items)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // super.getView reuses convertView and fills it from toString. YELMenuItem has no
                // toString of its own, so the text is set again from item.text.
                TextView row = (TextView) super.getView(position, convertView, parent);
                YELMenuItem item = getItem(position);
                row.setText(item.text);

                // mutate gives this row its own drawable state, so the colour filter does not tint
                // other users of the same resource.
                Drawable icon = context.getResources().getDrawable(item.icon, context.getTheme()).mutate();
                // color holds hex digits only, so "#" is prefixed here. Color.parseColor accepts 6
                // or 8 digits and throws IllegalArgumentException on anything else.
                icon.setColorFilter(Color.parseColor("#" + item.color), PorterDuff.Mode.SRC_IN);
                // setCompoundDrawables draws nothing without explicit bounds. This line sets every
                // icon to the same square regardless of its intrinsic size.
                icon.setBounds(0, 0, iconSize, iconSize);
                row.setCompoundDrawables(icon, null, null, null);
                row.setCompoundDrawablePadding(padding);
                return row;
            }
        };

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onClick(dialog, which);
                    }
                })
                .show();
    }

    /**
     * Single choice with OK and Cancel. checkedIndex -1 preselects nothing; OK stays disabled until
     * a choice is made, so onOKClicked always gets a valid index. The dialog closes after OK and
     * Cancel whatever the callbacks return.
     */
    public static void showPopupRadioButtons(Context context, String title, ArrayList<String> items, int checkedIndex, final OnShowPopupRadioSelection listener)
    {
        // A one-element array lets the anonymous listeners change the choice. It starts at
        // checkedIndex and then follows each tap.
        final int[] selected = {checkedIndex};

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items.toArray(new String[0]), checkedIndex, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The first real choice re-enables OK, undoing the disable applied after
                        // show when nothing was preselected.
                        selected[0] = which;
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        listener.onSelectionClick(dialog, which);
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Reports the last tapped index or, if there was no tap, the preselected
                        // one.
                        listener.onOKClicked(dialog, selected[0]);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onCancelClicked(dialog);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Back and other cancels take the same path as the Cancel button.
                        listener.onCancelClicked(dialog);
                    }
                })
                .create();

        // getButton returns the buttons only once show has created them, so the disabling below
        // has to come after this call.
        dialog.show();
        if (checkedIndex < 0)
        {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    // Multiple choice with OK and Cancel; OK reports the current state of every label
    public static void showPopupCheckboxSelection(Context context, String title, ArrayList<String> labels, boolean[] checked, final OnShowPopupCheckboxSelection listener)
    {
        // The array is cloned so taps change only the dialog's copy. The caller's array keeps its
        // values, and Cancel leaves nothing changed.
        final boolean[] state = checked.clone();

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMultiChoiceItems(labels.toArray(new String[0]), state, new DialogInterface.OnMultiChoiceClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked)
                    {
                        // Kept in step with the list so OK can hand over the full state. For
                        // example, checked {true, false} followed by a tap that unchecks row 0
                        // gives state {false, false}.
                        state[which] = isChecked;
                        listener.onSelectionClick(dialog, which, isChecked);
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Passes the working array itself, so the listener sees every row's final
                        // state.
                        listener.onOKClicked(dialog, state);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onCancelClicked(dialog);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Back and the Cancel button both end here, and the state array is
                        // dropped.
                        listener.onCancelClicked(dialog);
                    }
                })
                .show();
    }
}
