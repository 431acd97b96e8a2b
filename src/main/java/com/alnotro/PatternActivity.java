/*
 * Lets the user draw a pattern and compares it, as the text of its dot digits, with the text
 * stored under the "pattern" preference; a match finishes authentication and closes the screen,
 * while a mismatch turns the drawing red and shows a toast.
 */
package com.alnotro;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.tornetra.R;

import java.util.List;

/**
 * The lock screen that asks for the pattern stored under "pattern".
 */
public class PatternActivity extends DimActivity implements PatternListener {
    private LockPatternView patternView;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.fdk_patactivity);
        patternView = (LockPatternView) findViewById(R.id.lockPattern);
        patternView.setOnPatternListener(this);
        patternView.setOnTouchListener(this);
        resetDimTimer();
    }

    @Override
    public void onPatternDetected(List pattern) {
        String stored = PreferenceManager.getDefaultSharedPreferences(this).getString("pattern", "");
        // Exact text comparison: the diagonal drawn from top left gives "048", and the same
        // diagonal drawn backwards gives "840", which does not match.
        if (stored.compareTo(LockPatternView.patternToString(pattern)) == 0) {
            LockState.finishAuthentication();
            finish();
        } else {
            // The drawing stays red until the next touch down resets the view to Correct.
            patternView.setDisplayMode(DisplayMode.Wrong);
            Toast.makeText(this, R.string.PtD_NotMatch, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onBackPressed() {
        PasswordActivity.goHome(this);
    }
}
