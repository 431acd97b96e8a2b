/*
 * Shows a field for the password, or a masked numeric field in pinMode, and checks the entry
 * against the static password when the button is tapped. A match calls
 * LockState.finishAuthentication and closes the screen; a mismatch shows a toast and empties the
 * field. Back sends the user home.
 */
package com.alnotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tornetra.R;

/**
 * The lock screen that asks for the password, or for the PIN in pinMode.
 */
public class PasswordActivity extends DimActivity implements View.OnClickListener {
    public static String password = "";
    public static boolean pinMode = false;

    private EditText passwordField;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.fdk_pwdactivity);
        ((TextView) findViewById(R.id.textViewPass)).setText(pinMode ? R.string.FRA_UnlockPIN : R.string.FRA_UnlockPass);
        passwordField = (EditText) findViewById(R.id.editTextPass);
        if (pinMode) {
            // Number keyboard with the typed digits masked.
            passwordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        passwordField.setOnTouchListener(this);
        findViewById(R.id.buttonPass).setOnClickListener(this);
        resetDimTimer();
    }

    @Override
    public void onClick(View v) {
        // compareTo is 0 only for equal strings, so this is an exact, case-sensitive match.
        if (passwordField.getText().toString().compareTo(password) == 0) {
            LockState.finishAuthentication();
            finish();
        } else {
            Toast.makeText(this, pinMode ? R.string.PA_WrongPIN : R.string.PA_WrongPass, Toast.LENGTH_SHORT).show();
            // Clearing makes the user retype from scratch; this screen does not count failures.
            passwordField.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        goHome(this);
    }

    /**
     * Shows the home screen instead of the locked app, which stays locked.
     */
    static void goHome(DimActivity activity) {
        // Starts the launcher in a new task, then finish closes this lock screen without calling
        // finishAuthentication, so nothing gets unlocked.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
        activity.finish();
    }
}
