/*
 * A form that takes an e-mail address, a password and its confirmation and checks them on the
 * device. When they pass and a network is available, it posts them in a background task and closes
 * on the server's "OK" answer. The background step stores the reply lines in a field of the task,
 * and the result step reads them. So the two steps share that field, and the result step relies on
 * the background step having filled it.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.contants.CSRequest;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Registers a new account on the backup server. The server answers "OK", and the screen returns
 * RESULT_OK with the e-mail address in EXTRAS_EMAIL_ADDRESS; any other answer is shown to the user.
 */
public class RegisterActivity extends SmartBillsReminderActivity {

    public static final int REQ_CODE = 6;

    // Extras
    public static final String EXTRAS_EMAIL_ADDRESS = "emailAddress";

    EditText edtEmail;
    EditText edtPassword;
    EditText edtConfirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is not null here because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Must come after setContentView, because initialize() looks the views up in that layout.
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation action bar item
            case android.R.id.home:
                // Up closes the screen without setting a result, so the caller gets the default
                // cancelled result.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void performRegister() {
        // The e-mail is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        final String email = edtEmail.getText().toString().trim();
        final String password = edtPassword.getText().toString();

        // VALIDATE
        if (email.isEmpty()) {
            edtEmail.setError(getResources().getString(R.string.error_field_required));
            edtEmail.requestFocus();
            return;
        }
        // Checks run in field order and stop at the first failure, so only one field shows an
        // error at a time.
        if (password.isEmpty()) {
            edtPassword.setError(getResources().getString(R.string.error_field_required));
            edtPassword.requestFocus();
            return;
        }
        // Exact, case-sensitive comparison with the confirmation as typed.
        if (!password.equals(edtConfirmPassword.getText().toString())) {
            edtConfirmPassword.setError(getResources().getString(R.string.str_passwords_do_not_match));
            edtConfirmPassword.requestFocus();
            return;
        }

        // Checked before the task starts, so no progress dialog appears when offline.
        if (!getConfig().isNetworkAvailable()) {
            YELDialogs.ShowDialog(RegisterActivity.this, "Oops!", getResources().getString(R.string.str_Internet_Connection_is_require), null);
            return;
        }

        // perform in asynchoronus method
        YELAsyncTasks.executeSimpleAsyncTask(this,
                getResources().getString(R.string.str_contacting_server),
                getResources().getString(R.string.str_contacting_support),
                new YELAsyncTasks.OnSimpleAysncTask() {
                    // Written by onDoInBackground and read by onPostExecute. It is set only when
                    // the upload finishes without an exception.
                    List<String> result;

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try {
                            YELDataUploader uploader = new YELDataUploader(CSRequest.REQUEST_REGISTRATION, CSRequest.REQUEST_CHARACTER_SET, new YELDataUploader.OnUpload() {
                                @Override
                                public void onProgress(int progress) {
                                }
                            });

                            // The id field is the current date in the default locale, as full
                            // month name, two-digit day, four-digit year and weekday name.
                            uploader.addFormField(CSRequest.REQUEST_REGISTRATION_KEY_ID, CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                            uploader.addFormField(CSRequest.REQUEST_REGISTRATION_EMAIL, email);
                            uploader.addFormField(CSRequest.REQUEST_REGISTRATION_PASSWORD, password);

                            // An empty reply list is turned into an error below. That keeps
                            // onPostExecute from calling get(0) on an empty list.
                            result = uploader.finish();

                            if (result.isEmpty())
                                return getResources().getString(R.string.str_there_is_a_problem_contacting_zalratra_server);
                        } catch (Exception ex) {
                            // Falls back to the exception's toString() when it has no message, so
                            // the dialog never shows the text "null".
                            return Objects.toString(ex.getMessage(), ex.toString());
                        }
                        // Null means success: onPostExecute then takes the server's first line
                        // from result.
                        return null;
                    }

                    @Override
                    public void onPostExecute(String errorMsg) {
                        if (errorMsg == null) {
                            // Only the first reply line, trimmed, is checked. "OK" must match
                            // exactly, so "ok" counts as an error.
                            String reply = result.get(0).trim();
                            if (reply.equals("OK")) {
                                Intent data = new Intent();
                                data.putExtra(EXTRAS_EMAIL_ADDRESS, email);
                                setResult(RESULT_OK, data);
                                finish();
                                return;
                            }
                            // Any other first line becomes the message shown in the dialog below.
                            errorMsg = reply;
                        }

                        YELDialogs.ShowDialog(RegisterActivity.this, "Oops!", errorMsg, null);
                    }
                });
    }

    private void initialize() {
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);

        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRegister();
            }
        });
    }
}
