/*
 * Restores one server backup into the app folder: it fetches the backup's file list, shows each
 * file with its size, progress and a done mark, and after the user confirms it downloads every
 * file not yet restored. mRestoreFile is the shared state. The fetch fills it, the adapter draws
 * it, and the download callbacks write progress and hasBeenRestored into it. The isProgressing and
 * has...Restored checks read it to decide whether closing or restarting is allowed. The first
 * download pass empties the app folder. When every file is done, a .dbx copy in the set becomes
 * the live .db file, SQLite is reset, reminders are refreshed and the restore is logged.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.zalratra.SmartBillsReminder.classes.CNotificationService;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.model.RestoreFile;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELFileDownloader;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreActivity extends SmartBillsReminderActivity {
  // Code
  public static final int REQ_CODE = 9;

  // Extras
  public static final String EXTRAS_BACKUP_ID = "backupId",
                             EXTRAS_BACKUP_LABEL = "backupLabel";

  // Components
  YELListViewAdapter adapter;

  // Variables
  String backupId, backupLabel;

  // Array
  ArrayList<RestoreFile> mRestoreFile;

  // Menu
  Menu mMenu;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_restore);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    initialize();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_restore, menu);
    mMenu = menu;
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Both branches still fall through to the superclass call below.
    switch (item.getItemId()) {
      case android.R.id.home:
        confirmClose();
        break;
      case R.id.ic_action_restore:
        performRestore();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void confirmClose() {
    if (isProgressing()) {
      Toast.makeText(this, getResources().getString(R.string.str_restore_is_running), Toast.LENGTH_SHORT).show();
    } else {
      // An empty list counts as fully restored, so closing a backup that listed no files still
      // returns RESULT_OK.
      if (hasEverythingBeenRestored()) setResult(RESULT_OK);
      finish();
    }
  }

  private void showProgressBar() {
    CTools.showProgressBar(mMenu);
  }

  /**
   * Swaps the spinner back for the restore action icon.
   */
  private void hideProgressBar() {
    ArrayList<Integer> icons = new ArrayList<>();
    icons.add(R.id.ic_action_restore);
    CTools.hideProgressBar(icons, mMenu);
  }
  // ListView
  private void setupDisplay() {
    mRestoreFile = new ArrayList<>();
    adapter = new YELListViewAdapter(this, R.layout.item_upload, mRestoreFile, new YELListViewAdapter.OnSFUtilsListViewAdapter() {
      @Override
      public void OnGetView(int i, View v, ArrayList array) {
        RestoreFile item = (RestoreFile) array.get(i);
        TextView tvFilename = v.findViewById(R.id.tvFilename);
        ProgressBar pbStatus = v.findViewById(R.id.pbStatus);
        ImageView ivImage = v.findViewById(R.id.ivImage),
                  ivDone = v.findViewById(R.id.ivDone);
        TextView tvSize = v.findViewById(R.id.tvSize);

        tvFilename.setText(item.name);
        pbStatus.setProgress(item.progress);
        // Size is held in bytes, so 2560 bytes prints as 2.50 KB; String.format uses the device
        // locale for the decimal mark.
        tvSize.setText(String.format("%.2f", item.size / 1024.0) + " KB");
        // A blue mark means the file is restored; light gray means it is not.
        if (item.hasBeenRestored) { ivDone.setColorFilter(Color.BLUE); } else { ivDone.setColorFilter(Color.LTGRAY); }

        if (item.name.contains(".cpy")) {
          getImageLoader().displayImage(item.fileUrl, ivImage);
        } else {
          getImageLoader().displayImage("drawable://" + R.drawable.ic_file, ivImage);
        }

      }
    });

    ((ListView) findViewById(R.id.lvFileLists)).setAdapter(adapter);
  }
  // SERVER SIDE
  private interface OnGetRestoreFiles {
    void onDone(ArrayList<RestoreFile> array);
    void onError();
  }

  /**
   * Asks the server for the files of backupId. Each path ends in either onDone or onError, the
   * latter only after the user dismisses the dialog. A list element that fails to parse ends in
   * onError, with none of the files.
   */
  private void getRestoreFiles(OnGetRestoreFiles onGetRestoreFiles) {
    if (getConfig().isNetworkAvailable()) {
      // onDoInBackground returns null on success or the error text, and onPostExecute receives
      // that value as error.
      YELAsyncTasks.executeSimpleAsyncTask(this, getResources().getString(R.string.str_contacting_server), getResources().getString(R.string.str_contacting_support), new YELAsyncTasks.OnSimpleAysncTask() {
        @Override
        public void onPreExecute() {
          showProgressBar();
          // Reset on each run, so a repeat fetch starts from an empty list.
          restoreFiles = new ArrayList<RestoreFile>();
        }

        @Override
        public String onDoInBackground(String... params) {
          try {
            YELDataUploader uploader = new YELDataUploader("https://www.vendor.example/smartbillsreminder/queryFiles.php", "UTF-8", new YELDataUploader.OnUpload() {
              @Override
              public void onProgress(int progress) {
              }
            });
            // keyId carries the current date written as full month name, two-digit day, year and
            // full weekday name.
            uploader.addFormField("keyId", CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
            uploader.addFormField("backupId", backupId);
            // The response lines go into the task field result, which onPostExecute reads after
            // the background step.
            result = uploader.finish();
          } catch (Exception e) {
            // When the exception has no message, its toString is shown instead.
            return Objects.toString(e.getMessage(), e.toString());
          }
          return null;
        }

        @Override
        public void onPostExecute(String error) {
          hideProgressBar();
          if (error == null) {
            // A null or empty response ends in onDone with the empty list.
            if (result != null && !result.isEmpty()) {
              JSONArray jsonArray = null;
              // Only the first response line is parsed, trimmed, as a JSON array.
              String output = result.get(0).trim();
              try {
                jsonArray = new JSONArray(output);
              } catch (Exception e) {
                // A reply that is not JSON is shown to the user as is. jsonArray then stays null,
                // so the parse loop below is skipped and only one dialog appears.
                YELDialogs.ShowDialog(RestoreActivity.this, "Oops!", output, new YELDialogs.OnDialogResponse() {
                  @Override
                  public void onOK(DialogInterface dialog) {
                    onGetRestoreFiles.onError();
                  }
                });
              }
              if (jsonArray != null) {
                try {
                  for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is re-parsed from its string form. A missing key or an
                    // unreadable created value throws and lands in the catch below.
                    JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    String id = jsonObject.getString("id");
                    String accountsId = jsonObject.getString("accountsId");
                    String fileUrl = jsonObject.getString("fileUrl").replace("http://", "https://");
                    Date created = YELUtilsSQLite.SQLiteDateTimeToDate(jsonObject.getString("created"));
                    long size = jsonObject.getLong("size");
                    RestoreFile item = new RestoreFile(id, accountsId, fileUrl, created, size);
                    restoreFiles.add(item);
                  }
                  // Only a list read whole is offered for the restore.
                  onGetRestoreFiles.onDone(restoreFiles);
                } catch (Exception e) {
                  YELDialogs.ShowDialog(RestoreActivity.this, "Oops!", Objects.toString(e.getMessage(), e.toString()), new YELDialogs.OnDialogResponse() {
                    @Override
                    public void onOK(DialogInterface dialog) {
                      onGetRestoreFiles.onError();
                    }
                  });
                }
              }
            } else {
              onGetRestoreFiles.onDone(restoreFiles);
            }
          } else {
            YELDialogs.ShowDialog(RestoreActivity.this, "Oops!", error, new YELDialogs.OnDialogResponse() {
              @Override
              public void onOK(DialogInterface dialog) {
                onGetRestoreFiles.onError();
              }
            });
          }
        }

        // Task fields shared by its three steps; restoreFiles is reset in onPreExecute.
        ArrayList<RestoreFile> restoreFiles;
        List<String> result;
      });
    } else {
      YELDialogs.ShowDialog(this, "Oops!", getResources().getString(R.string.str_Internet_Connection_is_require), new YELDialogs.OnDialogResponse() {
        @Override
        public void onOK(DialogInterface dialog) {
          onGetRestoreFiles.onError();
        }
      });
    }
  }

  // RESTORE
  private boolean isProgressing() {
    // A file counts as running when it has progress but is not yet restored. Failed downloads
    // reset progress to 0, so they stop counting and a retry is allowed.
    boolean isProgressing = false;
    for (int i = 0; i < mRestoreFile.size(); i++) {
      if (mRestoreFile.get(i).progress > 0 && !mRestoreFile.get(i).hasBeenRestored) {
        isProgressing = true;
        break;
      }
    }
    return isProgressing;
  }

  private boolean hasEverythingBeenRestored() {
    // True for an empty list.
    boolean hasEverythingBeenRestored = true;
    for (int i = 0; i < mRestoreFile.size(); i++) {
      if (mRestoreFile.get(i).hasBeenRestored == false) {
        hasEverythingBeenRestored = false;
        break;
      }
    }
    return hasEverythingBeenRestored;
  }

  private boolean hasPartOfItBeenRestored() {
    // False for an empty list. executeRestore uses it to decide whether the app folder is emptied
    // first.
    boolean hasPartOfItBeenRestored = false;
    for (int i = 0; i < mRestoreFile.size(); i++) {
      if (mRestoreFile.get(i).hasBeenRestored) {
        hasPartOfItBeenRestored = true;
        break;
      }
    }
    return hasPartOfItBeenRestored;
  }

  private void refresh() {
    // Posts to the UI thread so the redraw works whichever thread the download callback arrives
    // on.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        adapter.notifyDataSetChanged();
      }
    });
  }

  private interface OnExecuteRestore {
    void onDone();
    void onError(String message);
  }

  /**
   * Starts one download per file not yet restored. Each file reports on its own through onDone or
   * onError, so the callback fires once per file rather than once per run.
   */
  private void executeRestore(OnExecuteRestore onExecuteRestore) {
    try {
      // The app folder is emptied only before the first file of this backup is restored, so a
      // retry after a partial restore keeps the files already fetched. File.delete removes plain
      // files and empty directories only.
      if (!hasPartOfItBeenRestored()) {
        File dir = getAppFolderFile();
        if (dir.isDirectory())
        {
          String[] children = dir.list();
          for (int i = 0; i < children.length; i++)
          {
            new File(dir, children[i]).delete();
          }
        }
      }
    } finally {
      // The finally block starts the downloads even if the folder cleanup throws; that exception
      // still propagates once the loop is done.
      for (int i = 0; i < mRestoreFile.size(); i++) {
        if (!mRestoreFile.get(i).hasBeenRestored) {
          YELFileDownloader downloader = new YELFileDownloader();
          final File target = new File(getAppFolderFile(), mRestoreFile.get(i).name);
          // A server-given name that resolves outside the app folder, such as ../x, is reported
          // and skipped, while the remaining files still download.
          if (!isInsideFolder(getAppFolderFile(), target)) {
            onExecuteRestore.onError("Invalid file name.");
            continue;
          }
          final int index = i;
          downloader.download(mRestoreFile.get(i).fileUrl, target, new YELFileDownloader.OnDownload() {
            @Override
            public void onPreExecute() {
              mRestoreFile.get(index).progress = 0;
            }

            @Override
            public void onProgress(int progress) {
              // Progress is stored here, but the list is redrawn only when the caller's onDone
              // runs.
              mRestoreFile.get(index).progress = progress;
            }

            @Override
            public void onDone() {
              // A download that reports done but left no file is treated as a failure, which keeps
              // that file eligible for a retry.
              if (target.exists()) {
                mRestoreFile.get(index).hasBeenRestored = true;
                onExecuteRestore.onDone();
              } else {
                mRestoreFile.get(index).progress = 0;
                onExecuteRestore.onError("File not found.");
              }
            }

            @Override
            public void onError(String message) {
              mRestoreFile.get(index).progress = 0;
              onExecuteRestore.onError(message);
            }
          });
        }
      }
    }
  }

  /**
   * Canonical paths resolve .. and symlinks before the prefix test. The added separator stops a
   * sibling such as /data/app2/x from matching the base /data/app, and the folder itself does not
   * match either. A path that cannot be resolved is rejected.
   */
  private boolean isInsideFolder(File dir, File file) {
    try {
      String base = dir.getCanonicalPath();
      String path = file.getCanonicalPath();
      return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Refuses while downloads are running and reports when nothing is left to do. Otherwise it asks
   * first, because the first pass empties the app folder.
   */
  private void performRestore() {
    if (isProgressing()) {
      Toast.makeText(this, getResources().getString(R.string.str_restore_is_running), Toast.LENGTH_SHORT).show();
    } else {
      if (hasEverythingBeenRestored()) {
        YELDialogs.ShowDialog(this, getResources().getString(R.string.str_Information), getResources().getString(R.string.str_already_have_restored), null);
      } else {
        YELDialogs.showYesNoDialog(this, getResources().getString(R.string.str_warning), getResources().getString(R.string.str_about_to_restore_data_from_backup), new YELDialogs.OnYesNoDialogResponse() {
          @Override
          public void onYes(DialogInterface dialog, int which) {
            showProgressBar();
            executeRestore(new OnExecuteRestore() {
              @Override
              public void onDone() {
                refresh();
                // Runs after each single file; only the call that finds every file restored
                // finishes the run.
                if (hasEverythingBeenRestored()) {
                  hideProgressBar();
                  YELDialogs.ShowDialog(RestoreActivity.this, getResources().getString(R.string.str_successful), getResources().getString(R.string.str_already_have_restored), new YELDialogs.OnDialogResponse() {
                    @Override
                    public void onOK(DialogInterface dialog) {
                      // If the downloaded set holds zalratra.dbx, it is copied into zalratra.db
                      // and then deleted, even when the copy throws. The nested finally blocks run
                      // the SQLite reset, reminder refresh, log entry and interstitial in that
                      // order whatever happens earlier. An exception from the transfer still
                      // propagates after them.
                      try {
                        File dbx = new File(getAppFolderFile(), "zalratra.dbx");
                        File db = new File(getAppFolderFile(), "zalratra.db");
                        if (dbx.exists()) {
                          try {
                            CTools.databaseTransfer(dbx, db);
                          } finally {
                            dbx.delete();
                          }
                        }
                      } finally {
                        try {
                          resetSqlite();
                        } finally {
                          // Re-activate the reminder service
                          CNotificationService service = new CNotificationService(RestoreActivity.this);
                          service.refreshAllReminders();
                          // Log the restored backup
                          getUpdateDataAccess().insert("Restored backup " + backupLabel);
                          // Show interstitial ad
                          showInterstitial(new OnInsterstitial() {
                            @Override
                            public void onDone() {
                            }
                          });
                        }
                      }
                    }
                  });
                }
              }

              @Override
              public void onError(String message) {
                // One file's failure hides the spinner and shows its message, while other
                // downloads may still be going.
                hideProgressBar();
                Toast.makeText(RestoreActivity.this, message, Toast.LENGTH_SHORT).show();
              }
            });
          }

          @Override
          public void onNo(DialogInterface dialog, int which) {
          }
        });
      }
    }
  }

  // MAIN
  private void initialize() {
    Intent extrasIntent = getIntent();
    backupId = extrasIntent.getStringExtra(EXTRAS_BACKUP_ID);
    backupLabel = extrasIntent.getStringExtra(EXTRAS_BACKUP_LABEL);
    // setupDisplay must run first because it creates mRestoreFile and adapter, which the fetch
    // callback fills.
    setupDisplay();
    getRestoreFiles(new OnGetRestoreFiles() {
      @Override
      public void onDone(ArrayList<RestoreFile> array) {
        // The list is refilled in place because mRestoreFile is the list that was given to the
        // adapter.
        mRestoreFile.clear();
        mRestoreFile.addAll(array);
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onError() {
      }
    });
  }
}
