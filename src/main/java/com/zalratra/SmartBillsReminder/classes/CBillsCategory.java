/*
 * Builds the category dialog in show(): a description field, a preview of the chosen colour, and
 * palette rows generated in code. Tapping a swatch updates selectedColor and the preview. Save
 * copies the field and selectedColor into the category, creating one first when editing nothing,
 * then hands it to save(). That runs the database write in a background task and reports the
 * result.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELTools;
import java.util.Objects;

/**
 * Dialog that adds a category (when constructed with null) or edits the given one: its
 * description and its colour, picked from a small palette. The category is saved through
 * CategoryDataManager before OnBillsCategory.onSave() is called with it.
 */
public class CBillsCategory {

    /**
     * The palette, as #RRGGBB text that Color.parseColor() reads.
     */
    private static final String[] COLORS = {
            "#F22E17", "#F34160", "#FF00FF", "#8C3DF8", "#8000FF", "#3C62F9",
            "#39C6FB", "#0089A0", "#38FCC1", "#1FF21F", "#80FF00", "#FFFF80",
            "#FCBC38", "#FD8237", "#E41B39", "#1891BE", "#757575", "#000000"};
    /**
     * With 18 colours this gives three full rows of six.
     */
    private static final int COLORS_PER_ROW = 6;

    private Context context;
    private Category category;
    private SmartBillsReminderApplication app;
    /**
     * The colour as text, shared by the swatch listeners and the Save button. show() resets it on
     * each call.
     */
    private String selectedColor;

    public interface OnBillsCategory {
        void onSave(Category category);

        void onCancel();
    }

    /**
     * A null category means the dialog creates a new one when saved.
     */
    public CBillsCategory(Context context, Category category) {
        this.context = context;
        this.category = category;
        // The cast requires the app's Application class to be SmartBillsReminderApplication.
        app = (SmartBillsReminderApplication) context.getApplicationContext();
    }

    public void show(final OnBillsCategory onBillsCategory) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bills_category, null);
        final EditText etCategoryDescription = (EditText) view.findViewById(R.id.etCategoryDescription);
        final LinearLayout llSelectedColor = (LinearLayout) view.findViewById(R.id.llSelectedColor);
        LinearLayout llColorPalette = (LinearLayout) view.findViewById(R.id.llColorPalette);

        // An edited category keeps its colour until another swatch is tapped.
        if (category != null) {
            etCategoryDescription.setText(category.description);
            // The stored colour must be text that Color.parseColor accepts, or the next line
            // throws IllegalArgumentException.
            selectedColor = category.color;
        } else {
            selectedColor = COLORS[0];
        }
        llSelectedColor.setBackgroundColor(Color.parseColor(selectedColor));

        // Swatches in rows of COLORS_PER_ROW, each sharing the row width.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int c = 0; c < COLORS.length; c++) {
            // A new row starts at c = 0, 6 and 12, so row is never null when a swatch is added.
            if (c % COLORS_PER_ROW == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                llColorPalette.addView(row);
            }
            // A final copy so the click listener can capture this swatch's colour.
            final String color = COLORS[c];
            View swatch = new View(context);
            swatch.setBackgroundColor(Color.parseColor(color));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    llSelectedColor.setBackgroundColor(Color.parseColor(color));
                }
            });
            // Width 0 with weight 1 splits the row width equally among its swatches. Only the
            // height is fixed.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(category == null ? R.string.category_dialog_title_new : R.string.category_dialog_title_edit);
        // Not cancelable, so Back and outside taps cannot close it. Each close then goes through a
        // button, and onSave or onCancel runs.
        builder.setCancelable(false)
                .setPositiveButton(R.string.category_dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An edited category is changed in place, so the caller's object already
                        // holds the new values before the write succeeds or fails.
                        Category result = category;
                        // A new category belongs to the type the app currently shows.
                        if (result == null) {
                            result = new Category();
                            result.id = YELTools.GenerateUniqueUID();
                            String[] types = context.getResources().getStringArray(R.array.AccountType);
                            // The saved "defaultType" setting is an index into
                            // R.array.AccountType, defaulting to the first type. The array stores
                            // the type's text, not the index.
                            result.type = types[app.getConfig(context).GetInteger("defaultType", 0)];
                        }
                        // Taken as typed, with no trimming or empty check.
                        result.description = etCategoryDescription.getText().toString();
                        result.color = selectedColor;
                        save(result, onBillsCategory);
                    }
                })
                .setNegativeButton(R.string.str_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Called after the dialog is cancelled, so the callback runs with it
                        // already closing.
                        onBillsCategory.onCancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Writes the category off the UI thread. onSave runs only on success; on failure the error is
     * shown.
     */
    private void save(final Category result, final OnBillsCategory onBillsCategory) {
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    // One call serves both the new and the edited case.
                    app.getCategoryDataAccess(context).insertOrUpdate(result);
                    return null;
                } catch (Exception ex) {
                    // Uses toString() when the exception has no message, so the error dialog has
                    // text.
                    return Objects.toString(ex.getMessage(), ex.toString());
                }
            }

            @Override
            public void onPostExecute(String error) {
                if (error == null) {
                    // Reached only when the write returned without an exception; otherwise the
                    // caller is not told, and only the dialog below appears.
                    onBillsCategory.onSave(result);
                } else {
                    YELDialogs.ShowDialog(context, "Oops!", error, null);
                }
            }
        });
    }
}
