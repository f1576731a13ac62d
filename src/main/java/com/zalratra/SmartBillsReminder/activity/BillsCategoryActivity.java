/*
 * Lists the categories for the account type stored under the "defaultType" config key, and lets
 * the user add, update or remove them. Saving a new category, saving an update and removing a
 * category all end the same way. getCategories loads the list on a background task, and its
 * callback empties mCategories and refills it in place before notifying the adapter. The adapter
 * keeps the list object it was built with, which is why the list is refilled rather than replaced.
 * Removal runs only after checkCategoryHasLink finds no reminders using the category.
 * initCategoryDisplay must run before the first load, because every task's pre-execute step shows
 * pbWait.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CBillsCategory;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;
import java.util.Objects;

public class BillsCategoryActivity extends SmartBillsReminderActivity {

    ListView lvCategories;
    ProgressBar pbWait;
    public static final int REQ_CODE = 3;
    /**
     * Built over mCategories in initCategoryDisplay, so it only sees changes made to that same
     * list object; refresh then redraws the rows.
     */
    private YELListViewAdapter adapter;
    /**
     * Null until initCategoryDisplay creates it; the load callbacks clear and refill it but never
     * reassign it.
     */
    ArrayList<Category> mCategories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // pos must be a valid index into the AccountType array; for example, a stored 1 picks the
        // second entry, giving a title of "Categories (<entry>)". The title is set only here, so a
        // later change of type does not rename it.
        int pos = getConfig().GetInteger("defaultType", 0);
        String[] typesAry = getResources().getStringArray(R.array.AccountType);
        getSupportActionBar().setTitle("Categories (" + typesAry[pos] + ")");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same dialog as performCategoryUpdate, but given null instead of an existing
                // category. On save, the whole list is reloaded from storage rather than inserting
                // result locally.
                new CBillsCategory(v.getContext(), null).show(new CBillsCategory.OnBillsCategory() {
                    @Override
                    public void onSave(Category result) {
                        BillsCategoryActivity.this.getCategories(new OnLoadCategories() {
                            @Override
                            public void OnLoadDone(ArrayList<Category> DBCategories) {
                                // Clearing and refilling, instead of assigning DBCategories, keeps
                                // the adapter's reference to mCategories valid.
                                mCategories.clear();
                                mCategories.addAll(DBCategories);
                                refresh();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        // Runs after the button is wired; it builds the list view and starts the first load.
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes the activity; super is still called for every item.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private interface OnLoadCategories {
        void OnLoadDone(ArrayList<Category> DBCategories);
    }

    /**
     * Runs the query off the UI thread and passes the result to onDone only on success. On failure
     * an error dialog shows and onDone never runs, so the list keeps its previous contents.
     */
    public void getCategories(final OnLoadCategories onDone) {
        final String title = getResources().getString(R.string.str_Loading);
        final String message = getResources().getString(R.string.str_Loading_Categories);

        YELAsyncTasks.executeSimpleAsyncTask(this, title, message, false, new YELAsyncTasks.OnSimpleAysncTask() {
            ArrayList<Category> categories;
            @Override
            public void onPreExecute() {
                // Starts as an empty list so the field is never null, even before the background
                // step replaces it.
                categories = new ArrayList<Category>();
                showProgressBar();

            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    // The type is read again on each load, so the current defaultType decides
                    // which categories come back.
                    int pos = getConfig().GetInteger("defaultType",0);
                    String[] typesAry = getResources().getStringArray(R.array.AccountType);
                    categories = getCategoryDataAccess().getCategories(typesAry[pos]);
                    return null;
                } catch (Exception ex) {
                    // Any exception becomes its message, or its name when it has none. A null
                    // return means success to onPostExecute.
                    return Objects.toString(ex.getMessage(), ex.toString());
                }
            }

            @Override
            public void onPostExecute(String error) {
                // Hidden on both the success path and the error path.
                hideProgressBar();
                if (error == null) {
                    onDone.OnLoadDone(categories);
                } else {
                    YELDialogs.ShowDialog(BillsCategoryActivity.this,"Oops!",error,null);
                }
            }
        });
    }

    /**
     * Only tells the adapter to redraw; callers must have updated mCategories first.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
    }
    /**
     * A save reloads every category from storage; a cancel leaves the list as it is.
     */
    private void performCategoryUpdate(final Category category) {
        new CBillsCategory(this, category).show(new CBillsCategory.OnBillsCategory() {
            @Override
            public void onSave(Category result) {
                BillsCategoryActivity.this.getCategories(new OnLoadCategories() {
                    @Override
                    public void OnLoadDone(ArrayList<Category> DBCategories) {
                        mCategories.clear();
                        mCategories.addAll(DBCategories);
                        refresh();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }
    private interface OnCheckCategoryHasLink {
        void onCheckDone(boolean hasLink);
    }

    /**
     * Looks up the reminders attached to the category id and reports hasLink as true when there is
     * at least one (2 reminders give true, 0 give false). On error a dialog shows and the callback
     * never runs, so a delete stops there.
     */
    private void checkCategoryHasLink(final Category category,final OnCheckCategoryHasLink onCheckCategoryHasLink) {
        final String title = getResources().getString(R.string.str_Checking);
        final String message = getResources().getString(R.string.str_Checking_for_usage);

        YELAsyncTasks.executeSimpleAsyncTask(this, title, message, false, new YELAsyncTasks.OnSimpleAysncTask() {
            ArrayList<Reminder> reminders;
            @Override
            public void onPreExecute() {
                showProgressBar();
                reminders = new ArrayList<Reminder>();
            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    reminders = getReminderDataAccess().getRemindersByCategoryId(category.id);
                    return null;
                } catch (Exception ex) {
                    return Objects.toString(ex.getMessage(), ex.toString());
                }
            }

            @Override
            public void onPostExecute(String error) {
                hideProgressBar();
                if (error == null) {
                    onCheckCategoryHasLink.onCheckDone(reminders.size()>0);
                } else {
                    YELDialogs.ShowDialog(BillsCategoryActivity.this,"Oops!",error,null);
                }
            }
        });
    }

    private interface OnRemoveCategory {
        void onRemovedDone();
    }

    /**
     * Deletes by category id in the background; onRemoveCategory runs only when the delete threw
     * nothing.
     */
    private void removeCategory(final Category category,final OnRemoveCategory onRemoveCategory){
        final String title = getResources().getString(R.string.str_Checking);
        final String message = getResources().getString(R.string.str_Checking_for_usage);

        YELAsyncTasks.executeSimpleAsyncTask(this, title, message, false, new YELAsyncTasks.OnSimpleAysncTask() {

            @Override
            public void onPreExecute() {
                showProgressBar();
            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    getCategoryDataAccess().removeByCategoryId(category.id);
                    return null;
                } catch (Exception ex) {
                    return Objects.toString(ex.getMessage(), ex.toString());
                }
            }

            @Override
            public void onPostExecute(String error) {
                hideProgressBar();
                if (error == null) {
                    onRemoveCategory.onRemovedDone();
                } else {
                    YELDialogs.ShowDialog(BillsCategoryActivity.this,"Oops!",error,null);
                }
            }
        });
    }

    /**
     * Chains three tasks, each started from the previous one's callback: link check, then either
     * an information dialog or the removal, then a full reload.
     */
    private void performCategoryDelete(final Category category) {

        checkCategoryHasLink(category, new OnCheckCategoryHasLink() {
            @Override
            public void onCheckDone(boolean hasLink) {
                if(hasLink){
                    YELDialogs.ShowDialog(BillsCategoryActivity.this,getResources().getString(R.string.str_Information),getResources().getString(R.string.str_cannot_remove_category_link_exists),null);
                }
                else{
                    removeCategory(category, new OnRemoveCategory() {
                        @Override
                        public void onRemovedDone() {
                            BillsCategoryActivity.this.getCategories(new OnLoadCategories() {
                                @Override
                                public void OnLoadDone(ArrayList<Category> DBCategories) {
                                    mCategories.clear();
                                    mCategories.addAll(DBCategories);
                                    refresh();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    /**
     * Both entries get the accent color as a hex string. Integer.toHexString of an opaque color
     * keeps the alpha byte, so 0xFF000000 becomes "ff000000".
     */
    private void showMenu(final Category category) {

        final ArrayList<YELMenu.YELMenuItem> items = new ArrayList<YELMenu.YELMenuItem>();

        items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_Update)
                , R.mipmap.ic_edit_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_Remove)
                , R.mipmap.ic_delete_black_48dp, Integer.toHexString(getResources().getColor(R.color.colorAccent))));

        YELMenu.showMenuWithIcons(this, null, items, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                // The choice is matched by comparing the tapped item's text with the same string
                // resources, not by its position.
                if (items.get(pos).text.equals(getResources().getString(R.string.str_Update))) {
                    performCategoryUpdate(category);
                } else if (items.get(pos).text.equals(getResources().getString(R.string.str_Remove))) {
                    performCategoryDelete(category);
                }
            }
        });
    }
    private void initCategoryDisplay() {
        pbWait = (ProgressBar) findViewById(R.id.pbWait);
        pbWait.setVisibility(View.GONE);
        int pos = getConfig().GetInteger("defaultType",0);
        // A stored 0 labels totals with str_paid; any other value uses str_received. The label is
        // fixed for the lifetime of this adapter.
        final String typeDesc = (pos == 0) ? getResources().getString(R.string.str_paid) : getResources().getString(R.string.str_received);

        // Starts empty; rows appear only once the first load fills it.
        mCategories = new ArrayList<Category>();
        adapter = new YELListViewAdapter(this, R.layout.item_categories, mCategories, new YELListViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int position, View convertView, ArrayList mDataSource) {
                // Fills one row from the category at position in the list the adapter was given.
                Category c = (Category) mDataSource.get(position);
                TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
                LinearLayout llColor = (LinearLayout) convertView.findViewById(R.id.llColor);
                TextView tvTotalPaid = (TextView) convertView.findViewById(R.id.tvTotalPaid);


                tvDescription.setText(c.description);
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // c.color must be in a form it accepts, such as "#RRGGBB".
                llColor.setBackgroundColor(Color.parseColor(c.color));
                // Html.fromHtml renders the <B> tag, so only the formatted amount after "Total
                // <label>:" appears in bold.
                tvTotalPaid.setText(Html.fromHtml("Total "+typeDesc+": <B>" + doubleToCurrency(c.totalPaid) + "</B>"));

            }
        });

        lvCategories = (ListView) findViewById(R.id.lvCategories);
        lvCategories.setAdapter(adapter);
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes straight into mCategories, the same list the adapter draws.
                BillsCategoryActivity.this.showMenu(mCategories.get(position));
            }
        });

        lvCategories.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On a touch scroll the button slides down by 300 pixels from its current offset.
                // In any other state it animates translationY to the button's own scroll offset y,
                // which puts it back when that offset is 0. Cancelling first stops a running
                // animation before the new one starts.
                final FloatingActionButton fab =  (FloatingActionButton) findViewById(R.id.fab);
                int y = fab.getScrollY();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    fab.animate().cancel();
                    fab.animate().translationYBy(300);
                } else {
                    fab.animate().cancel();
                    fab.animate().translationY(y);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    /**
     * pbWait is shared by all three background tasks and must already be set by
     * initCategoryDisplay.
     */
    private void showProgressBar() {
        pbWait.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        pbWait.setVisibility(View.GONE);
    }
    private void initialize() {

        initCategoryDisplay();

        // The first load, run once the adapter exists so the callback can fill mCategories.
        getCategories(new OnLoadCategories() {
            @Override
            public void OnLoadDone(ArrayList<Category> DBCategories) {
                mCategories.clear();
                mCategories.addAll(DBCategories);
                refresh();

            }
        });

    }

}
