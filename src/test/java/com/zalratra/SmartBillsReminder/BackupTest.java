/*
 * Runs the account and backup screens end to end against an HTTP backup server: registering and
 * signing in, refused sign-ins, uploading the database copy and bill photos under a label,
 * restoring and removing backups, and the contact-support mail. Most requests go to the server
 * named by the yel.server system property. serve() replaces it with a local HttpServer that
 * returns fixed replies for the error cases and records which endpoints were asked. The helpers
 * drive the screens as a user would, and waitUntil and dialog() wait for the background work to
 * report back.
 */
package com.zalratra.SmartBillsReminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.zalratra.SmartBillsReminder.activity.BackupAndRestoreActivity;
import com.zalratra.SmartBillsReminder.activity.LoginActivity;
import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.activity.RegisterActivity;
import com.zalratra.SmartBillsReminder.activity.RestoreActivity;
import com.zalratra.SmartBillsReminder.activity.UploadBackupActivity;
import com.zalratra.SmartBillsReminder.model.Account;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.SmartBillsReminder.model.Update;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELTools;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, backup, restore and contact support against the backup server stand-in
 * (stubs/server/BackupServer.java, which surefire's yel.server names). Each test makes its own account.
 */
public class BackupTest extends AppTestCase {

    @Test
    public void firstVisitShowsTheInstructionsThenRegisterAndSignIn() throws Exception {
        // On a first visit the instructions show and nothing is started; only a click on them asks
        // for the sign-in screen with LoginActivity.REQ_CODE.
        BackupAndRestoreActivity backup = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        View instructions = backup.findViewById(R.id.llInstructions);
        assertEquals(View.VISIBLE, instructions.getVisibility());
        assertNull(shadowOf(backup).getNextStartedActivityForResult());

        instructions.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQ_CODE, signIn.requestCode);
        // Each screen is built by hand from the intent the previous one asked for, because
        // Robolectric records started activities but does not launch them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn.intent).setup().get();

        login.findViewById(R.id.tvRegister).performClick();
        ShadowActivity.IntentForResult registration = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.REQ_CODE, registration.requestCode);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registration.intent).setup().get();
        // A random address keeps this registration from clashing with accounts left on the server
        // by earlier runs.
        String email = UUID.randomUUID() + "@example.com";
        type(register, R.id.edtEmail, email);
        type(register, R.id.edtPassword, "secret");
        type(register, R.id.edtConfirmPassword, "secret");
        register.findViewById(R.id.btnRegister).performClick();
        // Registration talks to the server in the background; the screen finishes with RESULT_OK
        // once the server has accepted the address.
        waitUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Back on the sign-in screen with the new address filled in
        shadowOf(login).receiveResult(registration.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        // Passing RegisterActivity's result intent to the sign-in screen is what puts the new
        // address into its e-mail field.
        assertEquals(email, ((TextView) login.findViewById(R.id.edtEmail)).getText().toString());
        type(login, R.id.edtPassword, "secret");
        login.findViewById(R.id.btnSignIn).performClick();
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Signing in stores the account id and address in the shared settings and saves the
        // account row in the database, password included; the row also gets a server URL, and the
        // app's current account becomes this one.
        String accountId = config().GetString("defaultAccountId", "");
        assertFalse(accountId.isEmpty());
        assertEquals(email, config().GetString("defaultEmailAddress", ""));
        Account account = app().getAccountDataAccess(app()).getAccountById(accountId);
        assertEquals(email, account.email);
        assertEquals("secret", account.password);
        assertFalse(account.url.isEmpty());
        assertEquals(accountId, app().getAccount().id);

        // The Backup screen then lists the account's backups: none yet
        shadowOf(backup).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        // Once the sign-in result arrives the screen loads the backup list in the background; the
        // progress bar turning GONE marks the end of that load.
        waitUntil(() -> backup.findViewById(R.id.pbWait).getVisibility() == View.GONE);
        assertFalse(backup.isFinishing());
        assertEquals(0, backups(backup).getCount());
    }

    @Test
    public void aWrongPasswordOrATakenAddressIsRefusedWithTheServersMessage() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        // The account is registered directly through post(), so only the screens' handling of
        // refusals is under test here.
        assertEquals("OK", post("registration.php", "email", email, "password", "secret"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, "wrong");
        login.findViewById(R.id.btnSignIn).performClick();
        // The server's refusal text is shown unchanged in a dialog, the screen stays open and no
        // account id is stored.
        assertEquals("Invalid e-mail address or password.", message(dialog()));
        assertFalse(login.isFinishing());
        assertTrue(config().GetString("defaultAccountId", "").isEmpty());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edtEmail, email);
        type(register, R.id.edtPassword, "other");
        type(register, R.id.edtConfirmPassword, "other");
        register.findViewById(R.id.btnRegister).performClick();
        // An address that is already registered is refused with the server's message as well, and
        // the registration screen stays open.
        assertEquals("This e-mail address is already registered.", message(dialog()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void backUpUploadsTheDatabaseAndTheBillPhotosUnderALabel() throws Exception {
        String accountId = signIn();
        bill("Power company");
        File photo = photo();
        UploadBackupActivity upload = Robolectric.buildActivity(UploadBackupActivity.class).setup().get();
        // The file list fills in the background and shows the database file and the photo. The
        // photo is ten bytes, 10 / 1024 ≈ 0.0098 KB, which the row shows as 0.01 KB.
        waitUntil(() -> list(upload, R.id.lvFileLists).getCount() > 0);
        assertNotNull(rowText(list(upload, R.id.lvFileLists), "zalratra.db", R.id.tvSize));
        assertEquals("0.01 KB", rowText(list(upload, R.id.lvFileLists), photo.getName(), R.id.tvSize));

        // The size is read after the bill has been inserted, so the copy the server holds must
        // match the database as it stands at backup time.
        long dbSize = new File(app().getAppFolderFile(), "zalratra.db").length();
        backUp(upload, "Before the move");
        // Leaving by the home button reports RESULT_OK to whoever opened the screen, and the new
        // backup appears in today's update history under its label.
        shadowOf(upload).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertTrue(todaysUpdates().contains("Added new backup Before the move"));

        // The server holds the backup with the database copy and the photo
        JSONArray backups = new JSONArray(post("queryBackup.php", "accountsId", accountId));
        // queryBackup.php returns the account's backups as a JSON array, and queryFiles.php lists
        // the files of the single backup by its id.
        assertEquals(1, backups.length());
        assertEquals("Before the move", backups.getJSONObject(0).getString("label"));
        Map<String, Long> held = new HashMap<>();
        JSONArray files = new JSONArray(post("queryFiles.php", "backupId", backups.getJSONObject(0).getString("id")));
        for (int i = 0; i < files.length(); i++) {
            String url = files.getJSONObject(i).getString("fileUrl");
            // Each file is keyed by the last path segment of its URL. The database goes up as a
            // copy named zalratra.dbx, and exactly two files are held: that copy and the photo.
            held.put(url.substring(url.lastIndexOf('/') + 1), files.getJSONObject(i).getLong("size"));
        }
        assertEquals(Long.valueOf(dbSize), held.get("zalratra.dbx"));
        assertEquals(Long.valueOf(photo.length()), held.get(photo.getName()));
        assertEquals(2, held.size());
    }

    @Test
    public void anEmptyLabelCreatesNoBackup() throws Exception {
        String accountId = signIn();
        photo();
        UploadBackupActivity upload = Robolectric.buildActivity(UploadBackupActivity.class).setup().get();
        waitUntil(() -> list(upload, R.id.lvFileLists).getCount() > 0);
        // With no label typed, OK shows the required-field error; after settle() the server still
        // lists no backups for the account.
        shadowOf(upload).clickMenuItem(R.id.ic_action_backup);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(upload.getString(R.string.error_field_required), message(dialog()));
        settle();
        assertEquals("[]", post("queryBackup.php", "accountsId", accountId));
    }

    @Test
    public void aBackupRecordThatLacksAFieldUploadsNothing() throws Exception {
        signIn();
        photo();
        Map<String, String> replies = new ConcurrentHashMap<>();
        // The create reply has no accountsId, so reading the new backup fails with the JSON
        // library's message and no file request follows: asked holds createBackup.php alone.
        replies.put("createBackup.php", "[{\"id\":\"7\"}]");
        List<String> asked = serve(replies);
        UploadBackupActivity upload = Robolectric.buildActivity(UploadBackupActivity.class).setup().get();
        askBackUp(upload, "Saved");
        assertEquals("No value for accountsId", message(dialog()));
        settle();
        assertEquals(List.of("createBackup.php"), asked);
    }

    @Test
    public void anEmptyReplyToAFileIsAnErrorAndTheRetryGoesToTheSameBackup() throws Exception {
        String accountId = signIn();
        photo();
        Map<String, String> replies = new ConcurrentHashMap<>();
        // The backup record is complete, but backupFile.php has no reply, so every file upload
        // gets an empty body, which the app reports as a server problem.
        replies.put("createBackup.php", "[{\"id\":\"7\",\"accountsId\":\"" + accountId
                + "\",\"directory\":\"d\",\"label\":\"Saved\",\"created\":\"2024-01-31 10:00:00\"}]");
        List<String> asked = serve(replies);
        UploadBackupActivity upload = Robolectric.buildActivity(UploadBackupActivity.class).setup().get();
        askBackUp(upload, "Saved");
        AlertDialog failed = dialog();
        assertEquals(upload.getString(R.string.str_there_is_a_problem_contacting_zalratra_server), message(failed));
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Backed up again once the server takes the files: into the same backup, with no second label
        replies.put("backupFile.php", "OK");
        // Once backupFile.php answers OK the retry succeeds. createBackup.php still being asked
        // only once shows that the retry reused the record from the first attempt.
        shadowOf(upload).clickMenuItem(R.id.ic_action_backup);
        assertEquals(upload.getString(R.string.str_backup_successful), message(dialog()));
        assertEquals(1, Collections.frequency(asked, "createBackup.php"));
    }

    @Test
    public void aFileListWithAnEntryThatDoesNotParseOffersNoFilesToRestore() throws Exception {
        Map<String, String> replies = new ConcurrentHashMap<>();
        // The second entry has nothing but an id; one entry that fails to parse leaves the whole
        // list empty, the first file included.
        replies.put("queryFiles.php", "[{\"id\":\"1\",\"accountsId\":\"a\",\"fileUrl\":\"http://h/f.png\","
                + "\"created\":\"2024-01-31 10:00:00\",\"size\":10},{\"id\":\"2\"}]");
        serve(replies);
        Intent intent = new Intent(app(), RestoreActivity.class).putExtra(RestoreActivity.EXTRAS_BACKUP_ID, "7");
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, intent).setup().get();

        assertEquals("No value for accountsId", message(dialog()));
        assertEquals(0, list(restore, R.id.lvFileLists).getCount());
    }

    @Test
    public void theBackupScreenListsMyBackupsNewestFirstAfterTheInstructions() throws Exception {
        String accountId = signIn();
        // Both backups are created directly on the server, March after January, so that the
        // screen's newest-first order can be checked.
        createBackup(accountId, "January", "2024-01-31 10:00:00");
        createBackup(accountId, "March", "2024-03-31 10:00:00");

        BackupAndRestoreActivity backup = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, backup.findViewById(R.id.llInstructions).getVisibility());
        // Before the instructions are clicked the list has not been loaded, so it is empty.
        assertEquals(0, backups(backup).getCount());
        backup.findViewById(R.id.llInstructions).performClick();
        waitUntil(() -> backups(backup).getCount() == 2);
        assertEquals("March", label(backup, 0));
        assertEquals("January", label(backup, 1));
        assertEquals(View.GONE, backup.findViewById(R.id.tvInstruction).getVisibility());
        // The first click clears defaultBackupIsFirstTime in the settings, which is why a second
        // visit hides the instructions and loads the list straight away.
        assertFalse(config().GetBoolean("defaultBackupIsFirstTime", true));

        // The next visit goes straight to the list
        BackupAndRestoreActivity again = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.llInstructions).getVisibility());
        waitUntil(() -> backups(again).getCount() == 2);
    }

    @Test
    public void restoringABackupBringsBackItsBillsAndPhotos() throws Exception {
        signIn();
        bill("Power company");
        File photo = photo();
        // The backup holds one bill and the photo; the bill added afterwards and the deleted photo
        // are what the restore must undo.
        backUp(Robolectric.buildActivity(UploadBackupActivity.class).setup().get(), "Saved");

        // After the backup one bill is added and the photo lost
        bill("Water board");
        assertTrue(photo.delete());
        assertEquals(2, billNames().size());

        BackupAndRestoreActivity backup = listScreen();
        waitUntil(() -> backups(backup).getCount() == 1);
        // A click on a backup opens a choice dialog: item 0 restores it, and item 1, used in the
        // removal test, removes it.
        backups(backup).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(RestoreActivity.REQ_CODE, request.requestCode);

        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, request.intent).setup().get();
        // The restore screen lists the backup's two files, the database copy and the photo.
        waitUntil(() -> list(restore, R.id.lvFileLists).getCount() == 2);
        assertEquals("0.01 KB", rowText(list(restore, R.id.lvFileLists), photo.getName(), R.id.tvSize));
        // The restore action asks for confirmation first; OK starts it, and the next message
        // dialog reports that it has finished.
        shadowOf(restore).clickMenuItem(R.id.ic_action_restore);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog done = dialog();
        assertEquals(restore.getString(R.string.str_already_have_restored), message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // Afterwards the database is the backed-up one, holding only the first bill. The photo is
        // back, no zalratra.dbx file is left in the app folder, and the restore is logged under
        // the backup's label.
        ArrayList<String> bills = billNames();
        assertEquals(1, bills.size());
        assertEquals("Power company", bills.get(0));
        assertTrue(photo.exists());
        assertFalse(new File(app().getAppFolderFile(), "zalratra.dbx").exists());
        assertTrue(todaysUpdates().contains("Restored backup Saved"));

        shadowOf(restore).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
    }

    @Test
    public void removingABackupDeletesItFromTheServer() throws Exception {
        String accountId = signIn();
        createBackup(accountId, "Old one", "2024-01-31 10:00:00");

        BackupAndRestoreActivity backup = listScreen();
        waitUntil(() -> backups(backup).getCount() == 1);
        backups(backup).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Removal also asks for confirmation. The wait covers both the list emptying and the
        // progress bar hiding, so the server call has finished before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backups(backup).getCount() == 0 && backup.findViewById(R.id.pbWait).getVisibility() == View.GONE);

        // The server now returns an empty array for the account, and the removal is logged under
        // the backup's label.
        assertEquals("[]", post("queryBackup.php", "accountsId", accountId));
        assertTrue(todaysUpdates().contains("Removed backup Old one"));
    }

    @Test
    public void contactSupportMailsWithATicketNumberAndNeedsTheInternet() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        settle();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // The menu handler is called directly, the same path a drawer tap takes.
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_contact_support));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, and its
        // subject ends in a numeric ticket number.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@vendor.example", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT), email.getStringExtra(Intent.EXTRA_SUBJECT).matches("Smart Bills Reminder .* - Ticket# [0-9]+"));

        // With no active network YELTools.isNetworkAvailable() returns false, so the app shows the
        // connection-required message and starts nothing. The earlier intent was already taken off
        // the queue by getNextStartedActivity(), so null here means nothing new was started.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_contact_support));
        assertEquals(main.getString(R.string.str_Internet_Connection_is_require), message(ShadowAlertDialog.getLatestAlertDialog()));
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    private HttpServer server;
    /**
     * The yel.server value from before serve() replaced it, so it can be put back when the test
     * ends.
     */
    private String standIn;

    // Until the test ends, the app's requests go to a server that answers each endpoint with its reply in
    // replies (an empty body if none); the endpoints it was asked for, in order
    private List<String> serve(Map<String, String> replies) throws Exception {
        // The handler runs on the server's threads while the test reads the list, so the list has
        // to allow concurrent access.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 on the loopback address lets the system pick a free port, which is read back
        // through getAddress() to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path.substring(path.lastIndexOf('/') + 1));
            // The request body is read to the end before replying. A response length of 0 sends
            // the body chunked, and an endpoint missing from replies gets an empty body.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(replies.getOrDefault(asked.get(asked.size() - 1), "").getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        // Only requests made after this point reach the local server; setProperty returns the
        // value it replaces.
        standIn = System.setProperty("yel.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return asked;
    }

    @After
    public void backToTheStandIn() {
        // server is set only by serve(), so tests that never called it leave the property as it
        // was.
        if (server != null) {
            server.stop(0);
            System.setProperty("yel.server", standIn);
        }
    }

    // waitUntil, with up to a minute for the server round trips on a busy machine
    private YELTools config() {
        // The app's own settings object, reading the same default preferences the app writes.
        return app().getConfig(app());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static ListView backups(BackupAndRestoreActivity activity) {
        return list(activity, R.id.lvBackup);
    }

    // The text of a view in the file row showing the name; null when no row shows it
    private static String rowText(ListView list, String name, int id) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built through the adapter rather than taken from the ListView's children,
            // so a row is found even when the list has not been laid out.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvFilename)).getText().toString().equals(name)) {
                return ((TextView) row.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    private static String label(BackupAndRestoreActivity activity, int position) {
        View row = backups(activity).getAdapter().getView(position, null, backups(activity));
        return ((TextView) row.findViewById(R.id.tvLabel)).getText().toString();
    }

    // The message dialog the background work ends with, once it shows (a button click is handled first)
    private static AlertDialog dialog() throws InterruptedException {
        // idle() first runs the click's handler on the UI thread. The wait then passes over
        // progress dialogs, which are AlertDialogs too, and over dialogs no longer showing.
        idle();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    // One request to the backup server, as the app sends it; the first reply line
    private static String post(String endpoint, String... fields) throws Exception {
        // The progress callback is ignored. Fields come in name, value pairs, so the varargs must
        // have an even length.
        YELDataUploader uploader = new YELDataUploader("https://www.vendor.example/smartbillsreminder/" + endpoint, "UTF-8", progress -> { });
        for (int i = 0; i < fields.length; i += 2) {
            uploader.addFormField(fields[i], fields[i + 1]);
        }
        // finish() sends the request and returns the reply lines, of which only the first is used.
        return uploader.finish().get(0);
    }

    private static void createBackup(String accountId, String label, String created) throws Exception {
        // The reply is parsed only so that a reply which is not a JSON array fails the test here
        // rather than later.
        new JSONArray(post("createBackup.php", "accountsId", accountId, "label", label, "created", created, "size", "0"));
    }

    // A new account, registered on the server and signed in through the sign-in screen; its id
    private String signIn() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        assertEquals("OK", post("registration.php", "email", email, "password", "secret"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, "secret");
        login.findViewById(R.id.btnSignIn).performClick();
        waitUntil(login::isFinishing);
        // The id that signing in stored in the settings.
        return config().GetString("defaultAccountId", "");
    }

    // The Backup screen past its first-visit instructions
    private BackupAndRestoreActivity listScreen() {
        // With the first-time flag off, the screen skips the instructions and loads the list when
        // it is created.
        config().SetSettings("defaultBackupIsFirstTime", false);
        return Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
    }

    // Backs up through the Upload screen: the backup action, the label, then OK on the success message
    private static void backUp(UploadBackupActivity upload, String label) throws Exception {
        askBackUp(upload, label);
        AlertDialog done = dialog();
        assertEquals(upload.getString(R.string.str_backup_successful), message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() runs what the OK button queued before the test carries on.
        idle();
    }

    // The backup action on the Upload screen, once it lists the files, and the label
    private static void askBackUp(UploadBackupActivity upload, String label) throws Exception {
        // The backup action is clicked only once the file list has loaded, and the label is typed
        // into the dialog's entry field before OK is pressed.
        waitUntil(() -> list(upload, R.id.lvFileLists).getCount() > 0);
        shadowOf(upload).clickMenuItem(R.id.ic_action_backup);
        AlertDialog labelDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) labelDialog.findViewById(R.id.edtEntry)).setText(label);
        labelDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void bill(String payTo) {
        // The categories the app seeds at its first start ("Others" is -1)
        app().getCategoryDataAccess(app()).init();
        // resetReminder() supplies the other fields; only the recurrence id, the payee and an
        // amount of 80 are set here.
        Reminder reminder = app().resetReminder();
        reminder.recurrenceId = YELTools.GenerateUniqueUID();
        reminder.payTo = payTo;
        reminder.amount = 80;
        app().getReminderDataAccess(app()).insert(reminder);
    }

    private ArrayList<String> billNames() {
        ArrayList<String> names = new ArrayList<>();
        // Payee names of the payable bills, in the order the list query returns them.
        for (Reminder reminder : app().getReminderDataAccess(app()).getReminders(app().getString(R.string.AccountType_Payables), null, 0, "", 50, 0)) {
            names.add(reminder.payTo);
        }
        return names;
    }

    // A bill photo as the bill entry stores it: a copy named <uid>.cpy in the app folder
    private File photo() throws Exception {
        // The random name keeps photos from different tests apart in the app folder.
        File photo = new File(app().getAppFolderFile(), YELTools.GenerateUniqueUID() + ".cpy");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, 7, 8});
        }
        return photo;
    }

    private ArrayList<String> todaysUpdates() {
        ArrayList<String> descriptions = new ArrayList<>();
        // Descriptions of today's update-history entries, where the backup, restore and removal
        // tests look for their log lines.
        for (Update update : app().getUpdateDataAccess(app()).getTodaysUpdate()) {
            descriptions.add(update.description);
        }
        return descriptions;
    }
}
