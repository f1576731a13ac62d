/*
 * Fragment page that shows the core fields of the reminder returned by getReminder() and lets the
 * user edit them through dialogs, pickers and menus. initialize() runs once the activity exists
 * and fills every view from the reminder. Category and image changes are written into the reminder
 * as soon as they are made. The text, amount, time and date fields live only in the views until
 * refreshValues() copies them back, which happens when the page stops being visible while resumed.
 * Category loading runs as async tasks whose results arrive through the two small callback
 * interfaces.
 */
package com.zalratra.SmartBillsReminder.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.activity.BillsAlertEntryActivity;
import com.zalratra.SmartBillsReminder.classes.CBillsCategory;
import com.zalratra.SmartBillsReminder.classes.CIntents;
import com.zalratra.SmartBillsReminder.classes.CNotificationAlert;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.classes.DialogUtils;
import com.zalratra.SmartBillsReminder.classes.YELCalculator;
import com.zalratra.SmartBillsReminder.fragment.SmartBillsReminderFragment;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELCurrency;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Every view field is assigned in initialize(), so any handler or refreshValues() call before
 * onActivityCreated would find them null.
 */
public class BillsAlertEntryPage1Manager extends SmartBillsReminderFragment {
    /**
     * Receives the category list loaded off the UI thread; it is called only when loading
     * succeeded.
     */
    private interface OnGetCategoryList {
        void onGetCategoriesDone(ArrayList<Category> categories);
    }

    public static final String EXTRA_REMINDER_ID = "reminderID";
    private TextView tvAmount, tvType, tvDescription, tvNotificationReminder, tvCategory, tvNotificationSound, tvReminderDate;
    private TimePicker tpNotificationTime;
    private LinearLayout llCategoryColor, llReminderDate;
    private EditText etNotes;

    /**
     * Request code handed to the image picker and matched again in onActivityResult.
     */
    public static final int IMAGE_PICKER = 0;
    private ImageView ivImage;

    /**
     * Fragments must keep a public no-argument constructor so the framework can recreate them
     * after a configuration change or process death.
     */
    public BillsAlertEntryPage1Manager() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_bills_alert_entry_page1, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initialize() reaches the views through
        // getView(), which is only set once onCreateView has returned.
        initialize(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, so unsaved text in the views relies on the views restoring their
        // own state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes pass through untouched after the super call.
        if (requestCode == IMAGE_PICKER) {

            if (resultCode == Activity.RESULT_OK) {
                // Keep a private copy of the picked image in the app folder
                File imageFile = ImagePicker.Companion.getFile(data);
                // The copy gets a fresh unique name with a ".cpy" suffix, so choosing a new image
                // never overwrites an earlier copy.
                File imageCopy = new File(getAppFolderFile(), YELTools.GenerateUniqueUID() + ".cpy");
                try {
                    YELTools.copyFile(imageFile, imageCopy);
                    // The path is stored before showImage so that the image click handler and the
                    // picture menu see an image from now on.
                    getReminder().imageUri = imageCopy.getAbsolutePath();
                    showImage(getReminder().imageUri);
                } catch (IOException e) {
                    // If the copy fails, the reminder's imageUri keeps its previous value and only
                    // the error text is shown.
                    YELDialogs.ShowDialog(getContext(), "Oops!", e.getMessage(), null);
                }
            } else if (resultCode == ImagePicker.RESULT_ERROR) {
                // ImagePicker.RESULT_ERROR is the library's own result code, and its error text
                // comes from the returned intent.
                Toast.makeText(getContext(), ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Task Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The fragment is passed to the picker so that the result comes back to this fragment's
     * onActivityResult and not only to the activity.
     */
    private void pickImage() {
        ImagePicker.Companion.with(BillsAlertEntryPage1Manager.this).start(IMAGE_PICKER);
    }

    /**
     * Does nothing for a null or empty path or a file that no longer exists, which leaves the
     * placeholder icon and its grey filter from initialize() in place.
     */
    private void showImage(String imageUri) {
        if (imageUri != null && !imageUri.isEmpty()) {

            File f = new File(imageUri);
            if (f.exists()) {
                // The plain path is turned into a loader-readable form by YELTools.toFilename
                // before display.
                getImageLoader().displayImage(YELTools.toFilename(imageUri), ivImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The grey tint is removed and the image stretched only after a successful
                        // load; a failed load keeps the tinted placeholder.
                        ivImage.setColorFilter(null);
                        ivImage.setScaleType(ImageView.ScaleType.FIT_XY);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }

    /**
     * Puts back the add-photo placeholder with the same grey tint and CENTER_INSIDE scaling that
     * initialize() uses, then deletes the private copy. It acts only when the file still exists.
     */
    private void removeImage(String imageUri) {
        if (imageUri != null && !imageUri.isEmpty()) {
            File f = new File(imageUri);
            if (f.exists()) {
                ivImage.setImageResource(R.mipmap.ic_add_a_photo_black_48dp);
                ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ivImage.setColorFilter(Color.parseColor("#C0C0C0"));
                f.delete();
            }
        }
    }

    /**
     * Loads categories in the background and hands them to the callback on completion; on failure
     * it shows an error dialog and never calls the callback.
     */
    private void getCategoryLists(OnGetCategoryList onGetCategoryList) {
        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), getResources().getString(R.string.str_Loading), getResources().getString(R.string.str_Loading_Category_lists), new YELAsyncTasks.OnSimpleAysncTask() {
            ArrayList<Category> categories;

            @Override
            public void onPreExecute() {
                categories = new ArrayList<>();
            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    // Filters by the type currently shown in tvType, which may differ from the
                    // saved reminder type if the user changed it on this page.
                    categories = getCategoryDataAccess().getCategories(tvType.getText().toString());
                } catch (Exception e) {
                    // Falls back to e.toString() when the exception has no message, so a non-null
                    // error string always reaches onPostExecute.
                    return Objects.toString(e.getMessage(), e.toString());
                }
                return null;
            }

            @Override
            public void onPostExecute(String error) {
                if (error == null) {
                    onGetCategoryList.onGetCategoriesDone(categories);
                } else {
                    YELDialogs.ShowDialog(getView().getContext(), "Oops!", error, null);
                }
            }
        });

    }

    /**
     * Sentinel row appended after the real categories. onItemSelected knows it by its last position,
     * since its id "-1" is also that of the payable "Others" category. The white colour lets
     * Color.parseColor() succeed on it like on a real row.
     */
    private Category createAddCategory() {
        Category addCategory = new Category();
        addCategory.description = "Add Category..";
        addCategory.id = "-1";
        addCategory.color = "#FFFFFF";
        addCategory.type = "";

        return addCategory;
    }

    /**
     * Shows the categories in a custom list with a trailing "Add Category.." row. Picking a real
     * row copies its id, description and colour into the reminder at once.
     */
    private void showCategoryMenu(ArrayList<Category> categories) {
        String typeDesc;
        // The "Total paid/received" label comes from the stored defaultType setting (0 means paid,
        // anything else received), not from the type chosen on this page.
        int defaultType = getConfig().GetInteger("defaultType", 0);
        if (defaultType == 0) {
            typeDesc = getResources().getString(R.string.str_paid);
        } else {
            typeDesc = getResources().getString(R.string.str_received);
        }

        // Adds the sentinel to the very list passed in, so it becomes its last element; with three
        // real categories the list holds four and the sentinel sits at position 3.
        categories.add(createAddCategory());

        CTools.showCustomListView(getView().getContext(),
                R.layout.item_categories, categories, null,
                new YELListViewAdapter.OnSFUtilsListViewAdapter() {
                    @Override
                    public void OnGetView(int position, View convertView, ArrayList list) {
                        Category category = (Category) list.get(position);
                        TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
                        LinearLayout llColor = (LinearLayout) convertView.findViewById(R.id.llColor);
                        TextView tvTotalPaid = (TextView) convertView.findViewById(R.id.tvTotalPaid);

                        tvDescription.setText(category.description);

                        // Every row, the sentinel included, must carry a colour string that
                        // Color.parseColor accepts, such as "#RRGGBB".
                        llColor.setBackgroundColor(Color.parseColor(category.color));
                        tvTotalPaid.setText(Html.fromHtml("Total " + typeDesc + ": <B>" + YELCurrency.toString(category.totalPaid) + "</B>"));
                    }
                },
                new CTools.OnShowCustomListView() {
                    @Override
                    public boolean onItemSelected(final View convertView, int position, final CTools.OnCustomListViewReturnData onCustomListViewReturnData) {
                        // The sentinel is detected by its position alone; comparing ids would not
                        // work because "-1" is shared with a real category.
                        if (position == categories.size() - 1) {
                            new CBillsCategory(convertView.getContext(), null).show(new CBillsCategory.OnBillsCategory() {
                                @Override
                                public void onSave(Category category) {
                                    // After a new category is saved, the list is reloaded and a
                                    // fresh sentinel appended, because the reloaded list does not
                                    // contain one, and the result is pushed back into the shown
                                    // list.
                                    getCategoryLists(new OnGetCategoryList() {
                                        @Override
                                        public void onGetCategoriesDone(ArrayList<Category> categories) {
                                            categories.add(createAddCategory());
                                            onCustomListViewReturnData.returnNewData(categories);
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                            // The sentinel row returns false and a real selection returns true;
                            // CTools decides what the flag means for the open list.
                            return false;
                        }

                        tvCategory.setText(categories.get(position).description);
                        llCategoryColor.setBackgroundColor(Color.parseColor(categories.get(position).color));
                        getReminder().categoryId = categories.get(position).id;
                        getReminder().categoryDescription = categories.get(position).description;
                        getReminder().categoryColor = categories.get(position).color;

                        return true;
                    }
                });
    }

    /**
     * Receives a single category loaded off the UI thread; it is called only when loading
     * succeeded.
     */
    private interface OnGetCategoryById {
        void OnGetCategoryDone(Category category);
    }

    private void getCategoryById(final String categoryID, final OnGetCategoryById onGetCategoryById) {
        YELAsyncTasks.executeSimpleAsyncTask(getView().getContext(), getView().getResources().getString(R.string.str_Loading), getView().getResources().getString(R.string.str_Loading_category), new YELAsyncTasks.OnSimpleAysncTask() {
            Category category;

            @Override
            public void onPreExecute() {
                // An empty Category is created first so the field is never null before the
                // background call replaces it.
                category = new Category();
            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    category = getCategoryDataAccess().getCategoryById(categoryID);
                } catch (Exception e) {
                    return Objects.toString(e.getMessage(), e.toString());
                }
                return null;
            }

            @Override
            public void onPostExecute(String error) {
                if (error == null) {
                    onGetCategoryById.OnGetCategoryDone(category);
                } else {
                    YELDialogs.ShowDialog(getView().getContext(), "Oops!", error, null);
                }
            }
        });

    }

    /**
     * Tapping the category text reloads the list on every open, so categories added elsewhere
     * appear.
     */
    private void performCategorySelection() {
        getCategoryLists(new OnGetCategoryList() {
            @Override
            public void onGetCategoriesDone(ArrayList<Category> categories) {
                showCategoryMenu(categories);
            }
        });
    }

    /**
     * Opens the category editor on the reminder's current category, loaded by id. A saved edit is
     * copied into both the views and the reminder, just like a selection in the list.
     */
    private void performUpdateCategory() {
        getCategoryById(getReminder().categoryId, new OnGetCategoryById() {
            @Override
            public void OnGetCategoryDone(Category category) {
                new CBillsCategory(getView().getContext(), category).show(new CBillsCategory.OnBillsCategory() {
                    @Override
                    public void onSave(Category category) {
                        tvCategory.setText(category.description);
                        llCategoryColor.setBackgroundColor(Color.parseColor(category.color));
                        getReminder().categoryId = category.id;
                        getReminder().categoryDescription = category.description;
                        getReminder().categoryColor = category.color;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    private void initialize(Bundle savedInstanceState) {
        tvAmount = (TextView) getView().findViewById(R.id.tvAmount);
        // The amount is shown as formatted currency text, and refreshValues() later strips it back
        // to a number with YELCalculator.cleanNumber.
        tvAmount.setText(YELCurrency.toString(getReminder().amount));
        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.hideSoftKeyboard(v);

                // The calculator starts from the displayed text, and its result is written only to
                // the view, not to the reminder.
                new YELCalculator().showCalculator(getActivity(), tvAmount.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String amount) {
                        tvAmount.setText(amount);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        tvType = (TextView) getView().findViewById(R.id.tvType);
        // The type is chosen from the AccountType string array, and the chosen item text itself is
        // what gets stored later.
        tvType.setText(getReminder().type);
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.hideSoftKeyboard(v);
                CTools.showSelectionMenu(getView().getContext(), R.array.AccountType, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] items, int which) {
                        tvType.setText(items[which]);
                    }
                });
            }
        });
        tvDescription = (TextView) getView().findViewById(R.id.tvDescription);
        tvDescription.setText(getReminder().payTo);
        tvDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDescriptionEntry();
            }
        });
        tvNotificationReminder = (TextView) getView().findViewById(R.id.tvNotificationReminder);
        // The reminder holds an index into the NotificationReminder array; the view shows that
        // entry's text, and indexOfNotificationReminder turns it back into an index.
        tvNotificationReminder.setText(CTools.getValueFromResourceArray(getView(), R.array.NotificationReminder, getReminder().notifyReminder));
        tvNotificationReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.hideSoftKeyboard(v);
                CTools.showSelectionMenu(getView().getContext(), R.array.NotificationReminder, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] items, int which) {
                        tvNotificationReminder.setText(items[which]);
                    }
                });
            }
        });
        etNotes = (EditText) getView().findViewById(R.id.etNotes);
        etNotes.setText(getReminder().comment);

        tvCategory = (TextView) getView().findViewById(R.id.tvCategory);
        tvCategory.setText(getReminder().categoryDescription);
        tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performCategorySelection();
            }
        });

        llCategoryColor = (LinearLayout) getView().findViewById(R.id.llCategoryColor);
        // The stored category colour must be a string Color.parseColor accepts.
        llCategoryColor.setBackgroundColor(Color.parseColor(getReminder().categoryColor));
        llCategoryColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.hideSoftKeyboard(v);
                performUpdateCategory();
            }
        });
        tpNotificationTime = (TimePicker) getView().findViewById(R.id.tpNotificationTime);
        Calendar c = Calendar.getInstance();
        // Only the hour and minute of timeOfReminder are shown; its date part is ignored here and
        // replaced in refreshValues().
        c.setTime(getReminder().timeOfReminder);
        tpNotificationTime.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        tpNotificationTime.setCurrentMinute(c.get(Calendar.MINUTE));
        ivImage = (ImageView) getView().findViewById(R.id.ivImage);
        // The grey tint is the placeholder look; showImage clears it only once a real image has
        // loaded.
        ivImage.setColorFilter(Color.parseColor("#C0C0C0"));
        showImage(getReminder().imageUri);

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.hideSoftKeyboard(v);

                // With no stored image a tap goes straight to the picker; otherwise the view,
                // change and remove menu is shown.
                if (getReminder().imageUri == null || getReminder().imageUri.isEmpty()) {
                    pickImage();
                } else {
                    showPictureMenu();
                }
            }
        });

        tvNotificationSound = (TextView) getView().findViewById(R.id.tvNotificationSound);
        tvNotificationSound.setText(getReminder().notificationTitle);
        tvNotificationSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTools.hideSoftKeyboard(v);
                // The sound currently shown is looked up by its title so that its id can be
                // preselected in the tone chooser.
                final CNotificationAlert.SoundItem item = CNotificationAlert.getNotificationSearchByTitle(getView().getContext(), tvNotificationSound.getText().toString());
                CNotificationAlert.showNotificationSoundSelection(
                        getView().getContext(),
                        "Select alert tone",
                        item.id,
                        new CNotificationAlert.OnshowNotificationSoundSelection() {
                            @Override
                            public void onSelected(CNotificationAlert.SoundItem item) {
                                tvNotificationSound.setText(item.title);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

            }
        });

        llReminderDate = (LinearLayout) getView().findViewById(R.id.llReminderDate);
        // The reminder date row starts hidden and is shown only when the entry activity is not
        // editing a series.
        llReminderDate.setVisibility(View.GONE);

        tvReminderDate = (TextView) getView().findViewById(R.id.tvReminderDate);
        // The date text is filled even when the row stays hidden, but refreshValues() reads it
        // back only for non-series entries.
        tvReminderDate.setText(CTools.dateToString(getReminder().dueDateTime));

        if (!BillsAlertEntryActivity.getInstance().isSeries) {
            llReminderDate.setVisibility(View.VISIBLE);
            tvReminderDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CTools.hideSoftKeyboard(v);
                    // An empty date text opens the picker on the current date; otherwise the shown
                    // text is parsed back with CTools.stringToDate.
                    Date initialDate = new Date();
                    if (!tvReminderDate.getText().toString().isEmpty()) {
                        initialDate = CTools.stringToDate(tvReminderDate.getText().toString());
                    }
                    CTools.showDatePicker(v.getContext(), initialDate, new CTools.OnDatePicker() {
                        @Override
                        public void onDateSelected(Date selectedDate) {
                            tvReminderDate.setText(CTools.dateToString(selectedDate));
                        }
                    });
                }
            });
        }
    }

    private void showDescriptionEntry() {
        // Pre-fills the dialog with the current description; only OK changes the view, and the
        // reminder's payTo is updated later in refreshValues().
        DialogUtils.showStringEntryDialog(getActivity(), "Description", "Please type a description", tvDescription.getText().toString(), "", "OK", "Cancel", new DialogUtils.OnStringEntryDialog() {
            @Override
            public void OnPositive(String text) {
                tvDescription.setText(text);
            }

            @Override
            public void OnInitializeView(View cView, AlertDialog mDialog) {

            }

            @Override
            public void OnNegative() {

            }
        });
    }

    private void showPictureMenu() {
        ArrayList<YELMenu.YELMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new YELMenu.YELMenuItem("View Image", R.mipmap.ic_image_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        menuItems.add(new YELMenu.YELMenuItem("Change Image", R.mipmap.ic_edit_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        menuItems.add(new YELMenu.YELMenuItem("Remove Image", R.mipmap.ic_delete_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));

        YELMenu.showMenuWithIcons(getView().getContext(), null, menuItems, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // The positions match the order in which the three menu items were added above.
                switch (position) {
                    case 0: //View
                        CIntents.showBillsImagePreviewScreen(getContext(), getReminder().id, getReminder().imageUri, false);
                        break;
                    case 1: //Change
                        pickImage();
                        break;
                    case 2: //Remove
                        // The view is reset and the file deleted before the path is cleared,
                        // because removeImage needs the path to find the file.
                        removeImage(getReminder().imageUri);
                        getReminder().imageUri = null;
                        break;
                }
            }
        });
    }

    /**
     * Returns the position of the exact text in the NotificationReminder array, or -1 when no
     * entry matches; for an array of two entries, the second entry's text gives 1.
     */
    private int indexOfNotificationReminder(String description) {
        String[] values = getView().getResources().getStringArray(R.array.NotificationReminder);

        for (int index = 0; index < values.length; index++) {
            if (values[index].equals(description)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Copies the view contents back into the reminder. The views are looked up again from the
     * current root view first, so the values come from the live layout.
     */
    public void refreshValues() {
        View view = getView();
        tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        tvType = (TextView) view.findViewById(R.id.tvType);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvNotificationReminder = (TextView) view.findViewById(R.id.tvNotificationReminder);
        tpNotificationTime = (TimePicker) view.findViewById(R.id.tpNotificationTime);
        etNotes = (EditText) view.findViewById(R.id.etNotes);
        tvNotificationSound = (TextView) view.findViewById(R.id.tvNotificationSound);

        getReminder().type = tvType.getText().toString();
        // Double.parseDouble throws NumberFormatException if the cleaned amount text is not a
        // number.
        getReminder().amount = Double.parseDouble(YELCalculator.cleanNumber(tvAmount.getText().toString()));
        getReminder().notifyReminder = indexOfNotificationReminder(tvNotificationReminder.getText().toString());
        getReminder().payTo = tvDescription.getText().toString();
        getReminder().comment = etNotes.getText().toString();
        getReminder().notificationTitle = tvNotificationSound.getText().toString();

        if (!BillsAlertEntryActivity.getInstance().isSeries) {
            // For series entries the due date is left untouched, since the date row was never
            // shown or editable.
            getReminder().dueDateTime = CTools.stringToDate(tvReminderDate.getText().toString());
        }

        // Builds today's date with the picked hour and minute and zeroed seconds and milliseconds;
        // a picker showing 14:30 gives today at 14:30:00.000, whatever date the reminder had
        // before.
        Calendar c = Calendar.getInstance();
        Date currentDate = new Date();
        c.setTime(currentDate);
        c.set(Calendar.HOUR_OF_DAY, tpNotificationTime.getCurrentHour());
        c.set(Calendar.MINUTE, tpNotificationTime.getCurrentMinute());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        getReminder().timeOfReminder = c.getTime();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Copies the values out when the page stops being the visible one. isResumed() guards
        // against calls before the view exists, when refreshValues() would fail on a null root
        // view.
        if (!isVisibleToUser && isResumed()) {
            refreshValues();
        }
    }
}
