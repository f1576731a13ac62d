package com.zalratra.SmartBillsReminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratra.SmartBillsReminder.R;

/**
 * PIN screen, started by CIntents.showLockScreen. In editor mode the user enters a new PIN twice
 * and it is stored under "defaultAccessPin"; otherwise the PIN entered must match the stored one.
 * Every result carries the "editor" extra, because MainScreenActivity finishes when it is missing.
 */
public class LockScreenActivity extends SmartBillsReminderActivity {
    public static final int REQ_CODE = 10;
    public static final String EXTRA_EDITOR = "editor";

    TextView tvLockTitle;
    EditText etPin;
    Button btnOK;
    boolean isEditor;
    // Editor mode: the PIN entered first, waiting for its confirmation
    String newPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        isEditor = getIntent().getBooleanExtra(EXTRA_EDITOR, false);
        // Set now so that back also returns the "editor" extra. In unlock mode a cancel closes the
        // main screen.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_EDITOR, isEditor));

        tvLockTitle = (TextView) findViewById(R.id.tvLockTitle);
        etPin = (EditText) findViewById(R.id.etPin);
        btnOK = (Button) findViewById(R.id.btnOK);
        tvLockTitle.setText(isEditor ? R.string.str_lock_enter_new_pin : R.string.str_lock_enter_pin);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performOK();
            }
        });
    }

    private void performOK() {
        String pin = etPin.getText().toString();
        etPin.setText("");
        if (!isEditor) {
            if (pin.equals(getConfig().GetString("defaultAccessPin", ""))) {
                performExit(RESULT_OK);
            } else {
                Toast.makeText(this, R.string.str_lock_wrong_pin, Toast.LENGTH_SHORT).show();
            }
        } else if (pin.isEmpty()) {
            // An empty PIN is what "disabled" means, so it can't be set as a PIN.
            Toast.makeText(this, R.string.str_lock_pin_required, Toast.LENGTH_SHORT).show();
        } else if (newPin == null) {
            newPin = pin;
            tvLockTitle.setText(R.string.str_lock_confirm_pin);
        } else if (newPin.equals(pin)) {
            getConfig().SetSettings("defaultAccessPin", pin);
            Toast.makeText(this, R.string.str_lock_pin_saved, Toast.LENGTH_SHORT).show();
            performExit(RESULT_OK);
        } else {
            // Start over with the first entry
            newPin = null;
            tvLockTitle.setText(R.string.str_lock_enter_new_pin);
            Toast.makeText(this, R.string.str_lock_pins_do_not_match, Toast.LENGTH_SHORT).show();
        }
    }

    private void performExit(int resultCode) {
        setResult(resultCode, new Intent().putExtra(EXTRA_EDITOR, isEditor));
        finish();
    }
}
