package com.zalratra.SmartBillsReminder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CIntents;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.contants.CSRequest;
import com.zalratra.SmartBillsReminder.model.Account;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELDialogs;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Signs in to the backup server. On success the account becomes the default one
 * (defaultAccountId, defaultEmailAddress, the Account row and the app's account) and the screen
 * returns RESULT_OK; leaving it any other way returns RESULT_CANCELED.
 */
public class LoginActivity extends SmartBillsReminderActivity {

    public static final int REQ_CODE = 5;

    // Extras
    public static final String EXTRAS_EMAIL_ADDRESS = "emailAddress";

    EditText edtEmail;
    EditText edtPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation action bar item
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from registration: the new e-mail address is filled in, the password is typed again.
        if (requestCode == RegisterActivity.REQ_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                edtEmail.setText(data.getStringExtra(RegisterActivity.EXTRAS_EMAIL_ADDRESS));
                edtPassword.setText("");
                edtPassword.requestFocus();
            }
        }
    }

    private void performSignIn() {
        final String email = edtEmail.getText().toString().trim();
        final String password = edtPassword.getText().toString();

        // VALIDATE
        if (email.isEmpty()) {
            edtEmail.setError(getResources().getString(R.string.error_field_required));
            edtEmail.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            edtPassword.setError(getResources().getString(R.string.error_field_required));
            edtPassword.requestFocus();
            return;
        }

        if (!getConfig().isNetworkAvailable()) {
            YELDialogs.ShowDialog(LoginActivity.this, "Oops!", getResources().getString(R.string.str_Internet_Connection_is_require), null);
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
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        try {
                            YELDataUploader uploader = new YELDataUploader(CSRequest.REQUEST_SIGN_IN, CSRequest.REQUEST_CHARACTER_SET, new YELDataUploader.OnUpload() {
                                @Override
                                public void onProgress(int progress) {
                                }
                            });

                            uploader.addFormField(CSRequest.REQUEST_SIGN_IN_KEY_ID, CTools.dateToString(new Date(), "MMMM dd, yyyy EEEE"));
                            uploader.addFormField(CSRequest.REQUEST_SIGN_IN_EMAIL, email);
                            uploader.addFormField(CSRequest.REQUEST_SIGN_IN_PASSWORD, password);

                            result = uploader.finish();

                            if (result.isEmpty())
                                return getResources().getString(R.string.str_there_is_a_problem_contacting_zalratra_server);
                        } catch (Exception ex) {
                            return Objects.toString(ex.getMessage(), ex.toString());
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(String errorMsg) {
                        if (errorMsg == null) {
                            // A JSON array holds the account; any other first line is the server's
                            // reason for refusing, shown as it stands.
                            String reply = result.get(0).trim();
                            try {
                                JSONObject jb = new JSONArray(reply).getJSONObject(0);

                                Account account = new Account();
                                account.id = jb.getString(CSRequest.REQUEST_SIGN_IN_ID);
                                account.email = email;
                                account.password = password;
                                account.url = jb.getString(CSRequest.REQUEST_SIGN_IN_DIRECTORY);
                                account.username = "";
                                signedIn(account);
                                return;
                            } catch (Exception ex) {
                                errorMsg = reply;
                            }
                        }

                        YELDialogs.ShowDialog(LoginActivity.this, "Oops!", errorMsg, new YELDialogs.OnDialogResponse() {
                            @Override
                            public void onOK(DialogInterface dialog) {
                                edtPassword.requestFocus();
                            }
                        });
                    }
                });
    }

    private void signedIn(Account account) {
        getConfig().SetSettings("defaultAccountId", account.id);
        getConfig().SetSettings("defaultEmailAddress", account.email);
        getAccountDataAccess().insertOrUpdate(account);
        setAccount(account);

        setResult(RESULT_OK);
        finish();
    }

    private void initialize() {
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        String emailAddress = getIntent().getStringExtra(EXTRAS_EMAIL_ADDRESS);
        if (emailAddress != null)
            edtEmail.setText(emailAddress);

        Button btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSignIn();
            }
        });

        TextView tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CIntents.showRegisterScreen(LoginActivity.this);
            }
        });
    }
}
