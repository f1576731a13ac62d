/*
 * Lists the files in the app folder and uploads each file not yet sent to a remote backup service,
 * showing progress for each file in a list. initialize fills mFiles on a background task and binds
 * it to the adapter. The backup action runs performBackup. On the first run it asks for a label,
 * and createBackup posts a request that creates a backup record and parses the reply into a
 * Backup. performUpload then hands that record to uploadFiles, which walks mFiles in order and
 * posts each file against the record's ids. Each accepted file is marked, so a retry skips it.
 * isBackupRunning blocks a second run and blocks closing while files upload, and didBackupHappened
 * makes the activity report RESULT_OK when it closes.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CBackupLabel;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.model.Account;
import com.zalratra.SmartBillsReminder.model.Backup;
import com.zalratra.SmartBillsReminder.model.Files;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadBackupActivity extends SmartBillsReminderActivity {
    public final static int REQ_CODE = 8;

    /**
     * Set in onCreateOptionsMenu and used by showProgressBar and hideProgressBar to swap the
     * action items, so it is null until the menu exists.
     */
    Menu mMenu;
    /**
     * The list instance the adapter displays. setupDisplay creates it once, and it is later
     * cleared and refilled but never replaced, so the adapter always sees the current contents.
     * The upload task writes progress and hasBeenBackup into its entries from a background thread.
     */
    ArrayList<Files> mFiles;
    /**
     * True from uploadFiles' onPreExecute until its onPostExecute. performBackup and confirmClose
     * refuse to act while it is set.
     */
    boolean isBackupRunning;
    YELListViewAdapter adapter;
    /**
     * Set only when the user dismisses the success dialog of an upload. confirmClose then returns
     * RESULT_OK to the caller.
     */
    boolean didBackupHappened;
    /**
     * The server record that files are uploaded into. Once label is non-empty, later runs reuse it
     * instead of creating a new one.
     */
    Backup mBackup;
    /**
     * Reset to empty in initialize, and set once a backup record is created. While it is empty,
     * performBackup asks for a label and creates a new backup record before uploading.
     */
    String label;

    /**
     * Sets up the layout and the toolbar with its up arrow, then initialize resets state and
     * starts scanning the folder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_backup);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.initialize();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        // Kept so the progress helpers can change the action items later.
        this.mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.ic_action_backup:
                this.performBackup();
                break;
            // The up arrow goes through confirmClose, so the screen cannot be left while an upload
            // runs.
            case android.R.id.home:
                this.confirmClose();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes only when no upload is running. The result is set to RESULT_OK only if an upload
     * succeeded in this session, and stays unset otherwise.
     */
    private void confirmClose() {
        if (isBackupRunning) {
            Toast.makeText(UploadBackupActivity.this, getResources().getString(R.string.str_backup_is_running), Toast.LENGTH_SHORT).show();
        } else {
            if(didBackupHappened)
                setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Sums the sizes of every listed file, whether uploaded or not. For example, files of 1000 and
     * 2048 bytes give 3048. The sum is sent as the size of the new backup record.
     */
    private long getTotalSize(){
        long totalSize = 0;
        for(int i = 0; i < mFiles.size(); i++){
            totalSize += mFiles.get(i).size;
        }
        return totalSize;
    }

    /**
     * Checks the label and the file list, then on a background task posts the account's details to
     * create a backup record. Back on the main thread, it turns the first reply line into a Backup
     * and passes it to onCreateBackup.onDone. Server and parse errors open a dialog whose OK calls
     * onError. Failed validation or a missing network shows a dialog with no callback.
     */
    private void createBackup(final String accountId, final String label, final OnCreateBackup onCreateBackup) {

        // VALIDATE
        if(label.isEmpty()){
            YELDialogs.ShowDialog(UploadBackupActivity.this, "Oops!", getResources().getString(R.string.error_field_required), null);
            return;
        }

        // An empty folder leaves nothing to upload, so no record is created.
        if(mFiles.isEmpty()){
            YELDialogs.ShowDialog(UploadBackupActivity.this, "Oops!", getResources().getString(R.string.str_no_files_to_backup), null);
            return;
        }

        if (this.getConfig().isNetworkAvailable()) {
            YELAsyncTasks.executeSimpleAsyncTask(UploadBackupActivity.this, getResources().getString(R.string.str_contacting_server), getResources().getString(R.string.str_contacting_support),
                    new YELAsyncTasks.OnSimpleAysncTask() {
                        List<String> result;
                        Backup backup;

                        @Override
                        public void onPreExecute() {
                            showProgressBar();
                            // Created before the request so that the branch with no reply lines
                            // still has a Backup object to pass on.
                            backup = new Backup();
                        }

                        @Override
                        public String onDoInBackground(String... params) {
                            try {
                                // The account lookup runs on the background thread, and a missing
                                // account becomes the sign-in message returned below.
                                Account account = getAccountDataAccess().getAccountById(accountId);

                                if (account != null) {
                                    YELDataUploader uploader;

                                    uploader = new YELDataUploader("https://www.billsapp.example/api/createBackup.php", "UTF-8", new YELDataUploader.OnUpload() {
                                        @Override
                                        public void onProgress(int progress) {

                                        }
                                    });

                                    // keyId is the current date formatted as the full month name,
                                    // two-digit day, year and weekday name.
                                    uploader.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                                    uploader.addFormField("accountsId", accountId);
                                    uploader.addFormField("directory", account.url);
                                    uploader.addFormField("label", label);
                                    // created is sent as an SQLite date-time string and read back
                                    // in the same form below.
                                    uploader.addFormField("created", YELUtilsSQLite.DateToSQLiteDateTimeString(new Date()));
                                    uploader.addFormField("size", String.valueOf(getTotalSize()));

                                    // The reply lines are kept in the field so onPostExecute can
                                    // parse them on the main thread.
                                    result = uploader.finish();
                                } else {
                                    // This exact string is compared in onPostExecute to tell a
                                    // missing account apart from other errors.
                                    return getResources().getString(R.string.str_please_sign_in);
                                }
                            } catch (Exception e) {
                                // Falls back to the exception's own text when it has no message.
                                return Objects.toString(e.getMessage(), e.toString());
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(final String errorMessage) {
                            hideProgressBar();

                            if (errorMessage != null) {
                                // For a missing account, the saved default account id is cleared
                                // before the message is shown.
                                if(errorMessage.equals(getResources().getString(R.string.str_please_sign_in))) {
                                    getConfig().SetSettings("defaultAccountId", "");
                                }
                                YELDialogs.ShowDialog(UploadBackupActivity.this, "Oops!", errorMessage, new YELDialogs.OnDialogResponse() {
                                    @Override
                                    public void onOK(DialogInterface dialog) {
                                        onCreateBackup.onError();
                                    }
                                });
                            } else {
                                if (result != null && !result.isEmpty()) {

                                    // Only the first reply line is parsed. Whitespace is trimmed
                                    // so that trailing newlines don't break the JSON parse.
                                    String json = result.get(0).trim();

                                    JSONArray jsonArray = null;
                                    try {
                                        jsonArray = new JSONArray(json);
                                    } catch (final Exception exception) {
                                        // A reply that is not a JSON array, such as a plain-text
                                        // server message, is shown to the user as it is.
                                        YELDialogs.ShowDialog(UploadBackupActivity.this, "Oops!", json, new YELDialogs.OnDialogResponse() {
                                            @Override
                                            public void onOK(DialogInterface dialog) {
                                                onCreateBackup.onError();
                                            }
                                        });
                                    }

                                    if (jsonArray != null) {
                                        try {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());

                                                backup.id = jsonObject.getString("id");
                                                backup.accountsId = jsonObject.getString("accountsId");
                                                backup.directory = jsonObject.getString("directory");
                                                backup.label = jsonObject.getString("label");
                                                // Each getString throws when its key is absent,
                                                // which sends control to the catch below instead of
                                                // to onDone.
                                                backup.created = YELUtilsSQLite.SQLiteDateTimeToDate(jsonObject.getString("created"));
                                            }
                                            // Only a record read whole goes on to the upload.
                                            onCreateBackup.onDone(backup);
                                        } catch (Exception exception) {
                                            YELDialogs.ShowDialog(UploadBackupActivity.this, "Oops!", Objects.toString(exception.getMessage(), exception.toString()), new YELDialogs.OnDialogResponse() {
                                                @Override
                                                public void onOK(DialogInterface dialog) {
                                                    onCreateBackup.onError();
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // With no reply lines, the Backup made in onPreExecute is
                                    // passed on with none of its fields set.
                                    onCreateBackup.onDone(backup);
                                }
                            }
                        }
                    });
        } else {
            // Without a network, no request is made and the callback is never called.
            YELDialogs.ShowDialog(UploadBackupActivity.this, "Oops!", getResources().getString(R.string.str_Internet_Connection_is_require), null);
        }
    }

    /**
     * True when every file is marked as uploaded, and also when the list is empty.
     */
    private boolean hasEverythingBeenBackup(){
        for(int i = 0; i < mFiles.size(); i++){
            if(!mFiles.get(i).hasBeenBackup)
                return false;
        }
        return true;
    }

    /**
     * Hides the keyboard, then refuses to start while a run is active or when nothing is left to
     * send. With an empty label it asks for one and creates a record first. With a label already
     * set it uploads straight into mBackup, so a rerun after a failed upload sends only the files
     * still unmarked.
     */
    private void performBackup() {
        View currentFocus = this.getCurrentFocus();
        if (currentFocus != null) {
            CTools.hideSoftKeyboard(currentFocus);
        }
        if (isBackupRunning) {
            Toast.makeText(UploadBackupActivity.this, getResources().getString(R.string.str_backup_is_running), Toast.LENGTH_SHORT).show();
        } else {
            if(hasEverythingBeenBackup()){
                YELDialogs.ShowDialog(UploadBackupActivity.this, getResources().getString(R.string.str_Information), getResources().getString(R.string.str_already_have_backup), null);
            } else {
                if (label.isEmpty()) {
                    new CBackupLabel(UploadBackupActivity.this).showDialog("Backup Label", new CBackupLabel.OnBackupLabel() {
                        @Override
                        public void OnDone(String label) {
                            View currentFocus = UploadBackupActivity.this.getCurrentFocus();
                            if (currentFocus != null) {
                                CTools.hideSoftKeyboard(currentFocus);
                            }
                            // The id may be null if none is saved; it is passed to createBackup as
                            // it is.
                            String accountId = UploadBackupActivity.this.getConfig().GetString("defaultAccountId", null);

                            createBackup(accountId, label, new OnCreateBackup() {
                                @Override
                                public void onDone(Backup backup) {
                                    mBackup = backup;
                                    // From now on a retry uploads into this record.
                                    UploadBackupActivity.this.label = label;
                                    performUpload(mBackup);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }

                        @Override
                        public void OnCancel() {
                            View currentFocus = UploadBackupActivity.this.getCurrentFocus();
                            if (currentFocus != null) {
                                CTools.hideSoftKeyboard(currentFocus);
                            }
                        }
                    });
                } else {
                    // A retry goes into the record already created, and no new label is asked for.
                    performUpload(mBackup);
                }
            }
        }
    }

    /**
     * Shows a connection error and uploads nothing when given a null record. Otherwise it runs
     * uploadFiles and chooses the success or failure follow-up.
     */
    private void performUpload(final Backup backup){
        if(backup == null){
            YELDialogs.ShowDialog(UploadBackupActivity.this, "Oops!", getResources().getString(R.string.str_unable_to_connect_to_server), null);
        } else {
            this.uploadFiles(backup, new OnUpload() {
                @Override
                public void onDone() {
                    // Records an update entry that names the backup's label.
                    getUpdateDataAccess().insert("Added new backup " + backup.label);
                    YELDialogs.ShowDialog(UploadBackupActivity.this, getResources().getString(R.string.str_successful),
                            getResources().getString(R.string.str_backup_successful),
                            new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialog) {
                                    UploadBackupActivity.this.showInterstitial(new SmartBillsReminderActivity.OnInsterstitial() {
                                        @Override
                                        public void onDone() {

                                        }
                                    });
                                    // Set only after the success dialog is dismissed, so closing
                                    // before that point does not report RESULT_OK.
                                    didBackupHappened = true;
                                }
                            });
                }

                @Override
                public void onError() {
                    // The failure path also shows an interstitial, once the error dialog from
                    // uploadFiles has been dismissed.
                    UploadBackupActivity.this.showInterstitial(new SmartBillsReminderActivity.OnInsterstitial() {
                        @Override
                        public void onDone() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Callback pair for createBackup. onDone receives the parsed record, and onError fires after
     * an error dialog is dismissed.
     */
    private interface OnCreateBackup {
        void onDone(Backup backup);

        void onError();
    }

    /**
     * Sends each unmarked file in list order from one background task, one request per file, and
     * stops at the first failure. Marked files are skipped, so a rerun resumes where the last one
     * stopped. Progress and hasBeenBackup are written into mFiles from the background thread, and
     * refresh redraws the list.
     */
    private void uploadFiles(final Backup backup, final OnUpload onUpload){
        YELAsyncTasks.executeSimpleAsyncTask(this, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            List<String> result;

            // The adapter must be notified on the UI thread, because both the loop and the
            // progress callbacks run off it.
            private void refresh() {
                UploadBackupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onPreExecute() {
                showProgressBar();
                // Set before the background work starts, so a tap during the upload sees the run
                // as active.
                isBackupRunning = true;
            }

            @Override
            public String onDoInBackground(String... params) {
                for(int i = 0; i < mFiles.size(); i++){
                    if(!mFiles.get(i).hasBeenBackup) {
                        try {
                            File file = mFiles.get(i).file;

                            // The database file is not sent directly. CTools.databaseTransfer
                            // writes it to a sibling path ending in an extra x, and that copy is
                            // uploaded.
                            if(mFiles.get(i).name.equals("zalratra.db")){
                                file = new File(mFiles.get(i).file.getAbsolutePath() + "x");
                                CTools.databaseTransfer(mFiles.get(i).file, file);
                            }

                            // A final copy of i, which the progress callback needs to find its own
                            // entry.
                            final int index = i;
                            // Reset so that a retried file starts its bar from zero.
                            mFiles.get(i).progress = 0;
                            YELDataUploader uploader = new YELDataUploader("https://www.billsapp.example/api/backupFile.php", "UTF-8", new YELDataUploader.OnUpload() {
                                @Override
                                public void onProgress(int progress) {
                                    mFiles.get(index).progress = progress;
                                    refresh();
                                }
                            });

                            uploader.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                            uploader.addFormField("accountsId", backup.accountsId);
                            uploader.addFormField("directory", backup.directory);
                            uploader.addFormField("backupId", backup.id);
                            uploader.addFormField("size", String.valueOf(mFiles.get(i).size));

                            uploader.addFilePart("uploaded_file", file);

                            this.result = uploader.finish();

                            // Only the first reply line counts. "OK" means the file was accepted;
                            // any other text is returned as the error, and no line at all as a
                            // server problem.
                            String errorMessage = this.result.isEmpty() ? null : this.result.get(0).trim();


                            if(errorMessage == null){
                                return getResources().getString(R.string.str_there_is_a_problem_contacting_zalratra_server);
                            } else {
                                if(!errorMessage.equals("OK")){
                                    return errorMessage;
                                }
                            }

                            // The temporary copy is deleted only after the server has answered OK
                            // for the database file.
                            if(mFiles.get(i).name.equals("zalratra.db")){
                                File fileX = new File(mFiles.get(i).file.getAbsolutePath() + "x");
                                if(fileX.exists())
                                    fileX.delete();
                            }

                            // Marking the file after the reply means a rerun resends any file that
                            // was not accepted.
                            mFiles.get(i).hasBeenBackup = true;
                            this.refresh();
                        } catch (IOException exception) {
                            return Objects.toString(exception.getMessage(), exception.toString());
                        }
                    }
                }

                // A null return means every remaining file was accepted.
                return null;
            }

            @Override
            public void onPostExecute(String errorMessage) {
                // Cleared before the result callbacks so a retry from the error dialog is not
                // blocked.
                isBackupRunning = false;
                hideProgressBar();
                if (errorMessage == null) {
                    onUpload.onDone();
                } else {
                    YELDialogs.ShowDialog(UploadBackupActivity.this, "Oops!", errorMessage, new YELDialogs.OnDialogResponse() {
                        @Override
                        public void onOK(DialogInterface dialog) {
                            onUpload.onError();
                        }
                    });
                }
            }
        });
    }

    private interface OnUpload {
        void onDone();

        void onError();
    }

    private void showProgressBar() {
        CTools.showProgressBar(mMenu);
    }

    private void hideProgressBar() {
        ArrayList<Integer> visibleList = new ArrayList<>();
        // Only the backup action is listed to reappear when the progress indicator is hidden.
        visibleList.add(R.id.ic_action_backup);
        CTools.hideProgressBar(visibleList, mMenu);
    }

    private interface OnSetupDisplay {
        void OnDone(ArrayList<Files> files);
    }

    /**
     * Lists the app folder on a background task and wraps each entry, files and subfolders alike,
     * in a Files object. The list is handed to onSetupDisplay on the main thread in onPostExecute.
     * A null folder yields an empty list.
     */
    private void getFiles(final OnSetupDisplay onSetupDisplay) {
        YELAsyncTasks.executeSimpleAsyncTask(UploadBackupActivity.this,
                getResources().getString(R.string.str_Processing),
                getResources().getString(R.string.str_Searching_Files),
                new YELAsyncTasks.OnSimpleAysncTask() {
                    ArrayList<Files> files;

                    @Override
                    public void onPreExecute() {
                        // A fresh list for each scan, filled in the background and returned whole.
                        files = new ArrayList<>();
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        File folderFile = getAppFolderFile();

                        if (folderFile != null) {
                            for (File file : folderFile.listFiles()) {
                                Files f = new Files(file);
                                files.add(f);
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(String errorMessage) {
                        onSetupDisplay.OnDone(files);
                    }
                });
    }

    /**
     * Creates the shared mFiles list and the adapter that draws each row from it, then attaches
     * the adapter to the list view. The list stays empty until getFiles finishes.
     */
    private void setupDisplay() {
        mFiles = new ArrayList<>();
        adapter = new YELListViewAdapter(UploadBackupActivity.this, R.layout.item_upload, mFiles, new YELListViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int position, View view, ArrayList adapterItems) {
                Files file = (Files)adapterItems.get(position);

                TextView tvFilename = view.findViewById(R.id.tvFilename);
                ProgressBar pbStatus = view.findViewById(R.id.pbStatus);
                ImageView ivImage = view.findViewById(R.id.ivImage);
                ImageView ivDone = view.findViewById(R.id.ivDone);
                TextView tvSize = view.findViewById(R.id.tvSize);

                tvFilename.setText(file.name);
                pbStatus.setProgress(file.progress);

                // The byte size is shown in KB with two decimals. For example, 1536 bytes gives
                // 1.50 KB.
                double fileSize = file.size / 1024.0;

                tvSize.setText(String.format("%.2f", fileSize) + " KB");
                // A blue tick marks an uploaded file, and a light grey tick marks one still
                // pending.
                if(file.hasBeenBackup){
                    ivDone.setColorFilter(Color.BLUE);
                } else {
                    ivDone.setColorFilter(Color.LTGRAY);
                }

                // Paths containing .cpy load the file itself as the row image; every other path
                // gets the generic file icon.
                if(file.file.getAbsolutePath().contains(".cpy")){
                    getImageLoader().displayImage(YELTools.toFilename(file.file.getAbsolutePath()), ivImage);
                } else {
                    getImageLoader().displayImage("drawable://" + R.drawable.ic_file, ivImage);
                }
            }
        });

        ListView listView = (ListView) findViewById(R.id.lvFileLists);
        listView.setAdapter(adapter);
    }

    /**
     * Resets the flags and clears label, so the first backup action asks for a label. It then
     * builds the empty list and fills it once the folder scan finishes.
     */
    private void initialize() {
        isBackupRunning = false;
        didBackupHappened = false;
        label = "";

        this.setupDisplay();

        this.getFiles(new OnSetupDisplay() {
            @Override
            public void OnDone(ArrayList<Files> files) {
                // The list is cleared and refilled in place so the adapter keeps the same list
                // instance.
                mFiles.clear();
                mFiles.addAll(files);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
