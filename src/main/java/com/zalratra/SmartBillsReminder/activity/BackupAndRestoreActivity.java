/*
 * Lists the backups that a remote server holds for the signed-in account, and lets the user
 * upload, restore or delete one. onCreate calls initialize, which builds the list. On first use it
 * waits for a tap on an instruction panel; after that, initScreen either opens sign-in or calls
 * refreshDisplay. refreshDisplay fetches the backups through retrieveBackup and refills mBackups
 * in place for the adapter to show. Deleting goes through a confirm dialog, then removeBackup,
 * then another refresh. Results from the sign-in, upload and restore screens arrive in
 * onActivityResult, and a successful restore is kept in needRefresh so that leaving the screen
 * reports RESULT_OK.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CIntents;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.model.Backup;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupAndRestoreActivity extends SmartBillsReminderActivity {

    /**
     * Request code made public for callers that start this screen for a result.
     */
    public static final int REQ_CODE = 7;
    /**
     * Backing list shared with the adapter built in setupDisplay. It is cleared and refilled in
     * place, never replaced, so the adapter keeps showing the same list object.
     */
    ArrayList<Backup> mBackups;
    YELListViewAdapter adapter;
    /**
     * Set only when the restore screen returns RESULT_OK; performFinish reads it to decide what
     * result the caller gets.
     */
    boolean needRefresh;

    /**
     * Spinner shown while a server request runs. This view and tvInstruction are looked up in
     * setupDisplay, so setupDisplay must run before any show or hide call.
     */
    ProgressBar pbWait;
    TextView tvInstruction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set layout
        setContentView(R.layout.activity_backup_and_restore);

        // setup toolbar
        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploading is offered only to a signed-in user, judged by a stored non-empty
                // defaultAccountId; anyone else gets a short toast asking them to sign in.
                String defaultAccountId = getConfig().GetString("defaultAccountId", null);
                if (defaultAccountId != null && !defaultAccountId.isEmpty())
                    CIntents.showUploadBackupScreen(view.getContext());
                else
                    Toast.makeText(view.getContext(), getResources().getString(R.string.str_please_sign_in), Toast.LENGTH_SHORT).show();
            }
        });


        // Runs after setContentView because initialize looks up views by id.
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through performFinish, like the back button, so a successful restore
        // is still reported to the caller.
        switch (item.getItemId()) {
            // Up navigation action bar item
            case android.R.id.home:
                performFinish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On a successful sign-in the list is loaded for the new account; anything else closes the
        // screen, since there is no account whose backups could be listed.
        if (requestCode == LoginActivity.REQ_CODE) {
            if (resultCode == RESULT_OK) {
                refreshDisplay();
            } else {
                // close
                finish();
            }
        } else if (requestCode == UploadBackupActivity.REQ_CODE) {
            // After a successful upload the list is fetched again so the new backup appears.
            if (resultCode == RESULT_OK) {
                refreshDisplay();
            }
        } else if (requestCode == RestoreActivity.REQ_CODE) {
            if (resultCode == RESULT_OK) {
                // No fetch happens here; the flag only makes performFinish return RESULT_OK when
                // the user leaves.
                needRefresh = true;
            }
        }
    }


    private void showProgressBar() {
        pbWait.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        pbWait.setVisibility(View.GONE);
    }

    /**
     * Fetches the backups stored for accountId and hands them to onRetrieveBackup. With no
     * network, no request is made: an error dialog appears and onError runs only after the user
     * presses OK.
     */
    private void retrieveBackup(final String accountId, final OnRetrieveBackup onRetrieveBackup) {
        if (!getConfig().isNetworkAvailable()) {
            YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", getResources().getString(R.string.str_Internet_Connection_is_require), new YELDialogs.OnDialogResponse() {
                @Override
                public void onOK(DialogInterface dialog) {
                    onRetrieveBackup.onError();
                }
            });

            return;
        }

        // perform in asynchoronus method
        YELAsyncTasks.executeSimpleAsyncTask(this,
                getResources().getString(R.string.str_contacting_server),
                getResources().getString(R.string.str_contacting_support),
                new YELAsyncTasks.OnSimpleAysncTask() {
                    // State for this one task: result holds the raw reply lines read in the
                    // background, and backups collects the parsed entries in onPostExecute.
                    ArrayList<Backup> backups;
                    List<String> result;

                    @Override
                    public void onPreExecute() {
                        // The instruction text shows while loading and is hidden again only when
                        // at least one backup arrives, so an account with no backups keeps the
                        // hint visible.
                        tvInstruction.setVisibility(View.VISIBLE);
                        showProgressBar();
                        backups = new ArrayList<>();
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try {

                            YELDataUploader yelUpload = new YELDataUploader("https://api.billsapp.example/reminders/queryBackup.php",
                                    "UTF-8", new YELDataUploader.OnUpload() {
                                @Override
                                public void onProgress(int percentage) {
                                }
                            });

                            // Each request sends keyId as today's date, formatted as month name,
                            // two-digit day, year and weekday name.
                            yelUpload.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                            yelUpload.addFormField("accountsId", accountId);

                            // finish sends the form and returns the reply as a list of strings;
                            // below, only the first entry is read, as the whole JSON reply.
                            result = yelUpload.finish();

                        } catch (Exception ex) {
                            // Any failure becomes the message passed to onPostExecute. It falls
                            // back to the exception's toString when getMessage is null, so a
                            // failure never looks like success.
                            return Objects.toString(ex.getMessage(), ex.toString());
                        }


                        // A null return means success; onPostExecute checks it before touching
                        // result.
                        return null;
                    }

                    @Override
                    public void onPostExecute(String errorMsg) {
                        hideProgressBar();

                        if (errorMsg == null) {
                            // A missing or empty reply counts as an account with no backups, and
                            // the else branch delivers the empty list.
                            if (result != null && result.isEmpty() == false) {
                                JSONArray resultArray = null;
                                String reply = result.get(0).trim();
                                try {
                                    // A reply that is not a JSON array, such as a plain-text
                                    // server message, is shown to the user unchanged, and the flow
                                    // ends with onError.
                                    resultArray = new JSONArray(reply);
                                } catch (Exception ex) {
                                    errorMsg = reply;
                                    YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", errorMsg, new YELDialogs.OnDialogResponse() {
                                        @Override
                                        public void onOK(DialogInterface dialog) {
                                            onRetrieveBackup.onError();
                                        }
                                    });
                                }
                                if (resultArray != null) {
                                    try {
                                        try {
                                            for (int i = 0; i < resultArray.length(); i++) {

                                                // Each element is parsed again from its string form.
                                                // A missing key or a value of the wrong type throws
                                                // and stops the loop at that element.
                                                JSONObject jb = new JSONObject(resultArray.get(i).toString());

                                                Backup backup = new Backup();
                                                backup.id = jb.getString("id");
                                                backup.accountsId = jb.getString("accountsId");
                                                backup.directory = jb.getString("directory");
                                                backup.label = jb.getString("label");
                                                // Size is read as a long; the row display treats it
                                                // as bytes by dividing by 1024.
                                                backup.size = jb.getLong("size");
                                                // created arrives as SQLite date-time text and
                                                // becomes a Date, which the row display formats.
                                                backup.created = YELUtilsSQLite.SQLiteDateTimeToDate(jb.getString("created"));
                                                backups.add(backup);
                                            }

                                        } finally {
                                            // deliver whatever was parsed, even when parsing stopped early
                                            if (backups.size() > 0)
                                                tvInstruction.setVisibility(View.GONE);
                                            // Because this call sits in finally, OnDone runs even
                                            // when an element fails. The exception then reaches
                                            // the outer catch, which also shows a dialog ending in
                                            // onError, so the caller can receive both calls.
                                            onRetrieveBackup.OnDone(backups);
                                        }
                                    } catch (Exception ex) {
                                        YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", Objects.toString(ex.getMessage(), ex.toString()), new YELDialogs.OnDialogResponse() {
                                            @Override
                                            public void onOK(DialogInterface dialog) {
                                                onRetrieveBackup.onError();
                                            }
                                        });
                                    }
                                }


                            } else {
                                onRetrieveBackup.OnDone(backups);
                            }

                        } else {
                            // errorMsg here is the message returned by onDoInBackground, for
                            // example a connection failure.
                            YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", errorMsg, new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialog) {
                                    onRetrieveBackup.onError();
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Looks up the views and connects the list. This must finish before any fetch, because the
     * async callbacks use pbWait, tvInstruction and adapter.
     */
    private void setupDisplay() {
        tvInstruction = (TextView) findViewById(R.id.tvInstruction);
        tvInstruction.setVisibility(View.GONE);
        pbWait = (ProgressBar) findViewById(R.id.pbWait);
        pbWait.setVisibility(View.GONE);

        mBackups = new ArrayList<>();
        // Binds one row from the Backup at the given position in the shared list.
        adapter = new YELListViewAdapter(this, R.layout.item_backup, mBackups, new YELListViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int position, View convertView, ArrayList objects) {
                Backup info = (Backup) objects.get(position);

                TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                TextView tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                TextView tvSize = (TextView) convertView.findViewById(R.id.tvSize);

                // Size is shown in kilobytes with two decimals, using the default locale: 2048
                // gives "2.00 KB" and 1536 gives "1.50 KB".
                tvSize.setText(String.format("%.2f", info.size / 1024.0) + " KB");
                tvLabel.setText(info.label);

                // The date part comes from CTools and the time is in 12-hour form with seconds,
                // for example "3:07:09 PM".
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a");
                tvDate.setText(CTools.dateToString(info.created) + " " + sdf.format(info.created));
            }

        });

        ListView listView = (ListView) findViewById(R.id.lvBackup);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mBackups directly; this works because the adapter was built
                // over this same list.
                showMenu(mBackups.get(position));
            }
        });
        // Hides the add button while scrolling by finger. Each touch scroll moves it 300 pixels
        // further down; any other scroll state animates it back to a translation equal to its own
        // scrollY. Cancelling first stops a running animation, so the two animations do not stack.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                FloatingActionButton fabAdd = (FloatingActionButton) findViewById(R.id.fab);
                int scrollY = fabAdd.getScrollY();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    fabAdd.animate().cancel();
                    fabAdd.animate().translationYBy(300);
                } else {
                    fabAdd.animate().cancel();
                    fabAdd.animate().translationY(scrollY);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Deletes one backup on the server, sending its id and directory. onDone runs only when the
     * first reply line is exactly "OK" after trimming; any other text is shown as an error,
     * followed by onError. With no network, nothing is sent.
     */
    private void removeBackup(final Backup backup, final OnRemoveBackup onRemoveBackup) {
        if (!getConfig().isNetworkAvailable()) {
            YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", getResources().getString(R.string.str_Internet_Connection_is_require), new YELDialogs.OnDialogResponse() {
                @Override
                public void onOK(DialogInterface dialog) {
                    onRemoveBackup.onError();
                }
            });

            return;
        }

        // perform in asynchoronus method
        YELAsyncTasks.executeSimpleAsyncTask(this,
                getResources().getString(R.string.str_contacting_server),
                getResources().getString(R.string.str_contacting_support),
                new YELAsyncTasks.OnSimpleAysncTask() {
                    List<String> result;

                    @Override
                    public void onPreExecute() {
                        showProgressBar();
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try {

                            YELDataUploader yelUpload = new YELDataUploader("https://api.billsapp.example/reminders/removeBackup.php",
                                    "UTF-8", new YELDataUploader.OnUpload() {
                                @Override
                                public void onProgress(int percentage) {
                                }
                            });

                            yelUpload.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                            yelUpload.addFormField("backupId", backup.id);
                            yelUpload.addFormField("directory", backup.directory);

                            result = yelUpload.finish();

                            // An empty reply becomes a generic error, so the success path in
                            // onPostExecute always has a first line to read.
                            if (result.isEmpty())
                                return getResources().getString(R.string.str_there_is_a_problem_contacting_zalratra_server); // oops, there must be a problem...

                        } catch (Exception ex) {
                            return Objects.toString(ex.getMessage(), ex.toString());
                        }


                        return null;
                    }

                    @Override
                    public void onPostExecute(String errorMsg) {
                        hideProgressBar();

                        if (errorMsg == null) {

                            // Only the exact text "OK" counts as success; anything else the server
                            // sends is shown to the user as the error message.
                            if (result.get(0).trim().equals("OK")) {
                                onRemoveBackup.onDone();
                            } else {
                                YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", result.get(0).trim(), new YELDialogs.OnDialogResponse() {
                                    @Override
                                    public void onOK(DialogInterface dialog) {
                                        onRemoveBackup.onError();
                                    }
                                });
                            }

                        } else {
                            YELDialogs.ShowDialog(BackupAndRestoreActivity.this, "Oops!", errorMsg, new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialog) {
                                    onRemoveBackup.onError();
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Asks for confirmation first, and only Yes contacts the server. On success the list is
     * fetched again, and a line naming the backup's label is recorded through getUpdateDataAccess.
     * Errors were already shown by removeBackup, so nothing more happens on failure.
     */
    private void performRemoveBackup(final Backup backup) {
        YELDialogs.showYesNoDialog(this, getResources().getString(R.string.str_warning), getResources().getString(R.string.str_remove_backup_from_server), new YELDialogs.OnYesNoDialogResponse() {
            @Override
            public void onYes(DialogInterface dialog, int which) {

                removeBackup(backup, new OnRemoveBackup() {
                    @Override
                    public void onDone() {
                        refreshDisplay();

                        getUpdateDataAccess().insert("Removed backup " + backup.label);
                    }

                    @Override
                    public void onError() {
                        // do nothing
                    }
                });
            }

            @Override
            public void onNo(DialogInterface dialog, int which) {
                // do nothing
            }
        });
    }

    /**
     * The chosen item is identified by comparing its text with the same string resources used to
     * build the menu, so both branches depend on the two strings being different.
     */
    private void showMenu(final Backup backup) {
        final ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.str_restoring_backup));
        items.add(getResources().getString(R.string.str_remove_backup));

        YELMenu.showMenu(this, null, items, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String choice = items.get(which);
                if (choice.equals(getResources().getString(R.string.str_restoring_backup))) {
                    // The restore itself happens on another screen; only the backup's id and label
                    // are passed to it.
                    CIntents.showRestoreScreen(BackupAndRestoreActivity.this, backup.id, backup.label);
                } else if (choice.equals(getResources().getString(R.string.str_remove_backup))) {
                    performRemoveBackup(backup);
                }
            }
        });
    }

    /**
     * Fetches again from the server and replaces the list contents in place; on error the list
     * shown before stays unchanged. Nothing is fetched when no account id is stored at all.
     */
    private void refreshDisplay() {
        String defaultAccountId = getConfig().GetString("defaultAccountId", null);
        if (defaultAccountId != null) {
            retrieveBackup(defaultAccountId, new OnRetrieveBackup() {
                @Override
                public void OnDone(ArrayList<Backup> backups) {
                    mBackups.clear();
                    mBackups.addAll(backups);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    // do nothing
                }
            });
        }
    }

    /**
     * Callbacks for retrieveBackup. OnDone receives the parsed list, which may be empty; onError
     * follows a dialog the user has dismissed.
     */
    private interface OnRetrieveBackup {
        public void OnDone(ArrayList<Backup> backups);

        public void onError();
    }


    /**
     * Callbacks for removeBackup. Both run on the UI thread after the request ends or the network
     * check fails.
     */
    private interface OnRemoveBackup {
        public void onDone();

        public void onError();
    }

    /**
     * With no stored account id (null or empty), the sign-in screen opens, pre-filled with the
     * stored email address if there is one; otherwise the backups are loaded.
     */
    private void initScreen() {
        String defaultAccountId = getConfig().GetString("defaultAccountId", null);
        if (defaultAccountId == null || defaultAccountId.isEmpty()) {
            String emailAddress = getConfig().GetString("defaultEmailAddress", null);
            CIntents.showSignInScreen(BackupAndRestoreActivity.this, emailAddress);
        } else {
            refreshDisplay();
        }
    }

    private interface OnCheckFirstTimeUsage {
        public void OnStart();
    }

    /**
     * Shows the instruction panel and holds back startup until the user taps it. The tap clears
     * the first-time flag, so later launches skip the panel and go straight to initScreen.
     */
    private void checkFirstTimeUsage(final OnCheckFirstTimeUsage onCheckFirstTimeUsage) {
        final LinearLayout llInstructions = (LinearLayout) findViewById(R.id.llInstructions);
        llInstructions.setVisibility(View.VISIBLE);
        llInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getConfig().SetSettings("defaultBackupIsFirstTime", false);
                llInstructions.setVisibility(View.GONE);

                onCheckFirstTimeUsage.OnStart();
            }
        });
    }

    /**
     * needRefresh is reset and the views are set up before either path, because both paths end in
     * initScreen, which may start a fetch.
     */
    private void initialize() {
        needRefresh = false;
        setupDisplay();

        boolean isFirstTime = getConfig().GetBoolean("defaultBackupIsFirstTime", true);
        if (isFirstTime) {
            checkFirstTimeUsage(new OnCheckFirstTimeUsage() {
                @Override
                public void OnStart() {
                    initScreen();
                }
            });
        } else {
            initScreen();
        }
    }

    @Override
    public void onBackPressed() {
        // The back button shares performFinish with the Up arrow, so both report a successful
        // restore the same way.
        performFinish();
    }

    /**
     * RESULT_OK is set only after a successful restore; otherwise no result is set and Android's
     * default RESULT_CANCELED reaches the caller.
     */
    private void performFinish() {
        if (needRefresh)
            setResult(RESULT_OK);
        finish();
    }
}
