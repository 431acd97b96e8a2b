/*
 * Robolectric tests of MainActivity's settings screen, covering the list of settings, starting and
 * stopping the service, the PIN and password dialogs, drawing a pattern, importing face data, the
 * usage access prompts, support mail and stop. setUp clears the preferences and resets static
 * fields of other classes, which outlive a single activity, before building a fresh MainActivity.
 * Taps go through the preference screen's item click, as a user's would, and dialogs are read
 * through the latest shadow dialog.
 */
package com.tornetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alnotro.FaceViewBase;
import com.alnotro.LockPatternView;
import com.alnotro.LockState;
import com.alnotro.PasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    MainActivity main;

    @Before
    public void setUp() {
        prefs.edit().clear().commit();
        // These static fields keep their values between tests unless reset here.
        PasswordActivity.password = "";
        PasswordActivity.pinMode = false;
        FaceLockService.bypassLock = false;
        FaceLockService.bypassPackage = "";
        FaceViewBase.dataUnusable = FaceViewBase.faceRecEnabled = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        LockState.lockType = ""; // the setting dialogs set it; other classes start from ""
    }

    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    String s(int id) { return app.getString(id); }

    // Taps the entry as the list does
    void tap(String keyOrTitle) {
        PreferenceScreen screen = main.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // An entry can be found by its key or by its title; onItemClick reaches
            // onPreferenceTreeClick the same way a tap on the list does.
            if (keyOrTitle.equals(screen.getPreference(i).getKey()) || keyOrTitle.equals(screen.getPreference(i).getTitle())) {
                screen.onItemClick(null, null, i, i);
                idle();
                return;
            }
        }
        // Fails with the name that was not found.
        fail(keyOrTitle);
    }

    void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    CheckBoxPreference locking() {
        return (CheckBoxPreference) main.getPreferenceScreen().findPreference("lockActive");
    }

    void setPassword(int title, String first, String again) {
        tap(s(title));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.password)).setText(first);
        ((EditText) d.findViewById(R.id.confirm)).setText(again);
        ok();
    }

    @Test
    public void settingsShowAndLockingStartsAndStopsTheService() {
        // Each key must exist in the preferences of the screen.
        for (String key : "lockActive passwd pattern securityLevel alwaysLocked timeLock lockColor userRotate showNotification kglock disableMO".split(" ")) {
            assertNotNull(key, main.getPreferenceScreen().findPreference(key));
        }
        // setChecked stores the value, which reaches onSharedPreferenceChanged and starts or stops
        // the service.
        locking().setChecked(true);
        assertEquals(FaceLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        locking().setChecked(false);
        assertEquals(FaceLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pinSetTwiceIsStoredAndUnlocks() {
        setPassword(R.string.pinl, "1234", "1234");
        EditText field = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm);
        // For a PIN the confirm field takes digits only, shown as a password.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, field.getInputType());
        assertEquals("1234", prefs.getString("passwd", null));
        assertEquals("PIN", prefs.getString("altAccess", null));
        assertEquals(s(R.string.pinok), ShadowToast.getTextOfLatestToast());
        // The lock screen accepts the stored PIN and finishes.
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        ((EditText) lock.findViewById(R.id.editTextPass)).setText("1234");
        lock.findViewById(R.id.buttonPass).performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void badPasswordsAndPinsAreRefused() {
        // Expected errors in order: empty PIN, PINs that differ, a PIN too short, empty password,
        // passwords that differ.
        setPassword(R.string.pinl, "", "");
        assertEquals(s(R.string.epin), message());
        setPassword(R.string.pinl, "1234", "1235");
        assertEquals(s(R.string.nisp), message());
        setPassword(R.string.pinl, "12", "12");
        assertEquals(s(R.string.parr), message());
        setPassword(R.string.spwl, "", "");
        assertEquals(s(R.string.epasswd), message());
        setPassword(R.string.spwl, "ab", "ac");
        assertEquals(s(R.string.nipm), message());
        // None of the refused entries stored anything or showed a toast.
        assertNull(prefs.getString("passwd", null));
        assertNull(ShadowToast.getLatestToast());
        setPassword(R.string.spwl, "ab", "ab"); // the length rule is the PIN's only
        assertEquals("ab", prefs.getString("passwd", null));
        assertEquals("password", prefs.getString("altAccess", null));
        assertEquals(s(R.string.pwok), ShadowToast.getTextOfLatestToast());
    }

    // Draws through the dots given (0..8, row by row) on the 300x300 grid
    static void draw(LockPatternView view, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            // The first cell is pressed, middle cells are moves and the last is released; a single
            // cell sends only ACTION_DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Cell c is at column c % 3 and row c / 3, at the centre of its 100-pixel square: cell
            // 5 is at (250, 150). The event time is the step index.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, cells[i] % 3 * 100 + 50, cells[i] / 3 * 100 + 50, 0));
        }
    }

    LockPatternView openPattern() {
        tap("pattern");
        LockPatternView view = (LockPatternView) ShadowDialog.getLatestDialog().findViewById(R.id.lock_pattern_view);
        // Laying the view out at 300×300 makes each cell 100 pixels, matching draw's coordinates.
        view.layout(0, 0, 300, 300);
        return view;
    }

    @Test
    public void patternDrawnTwiceIsStored() {
        LockPatternView view = openPattern();
        draw(view, 0, 1, 2, 5);
        // The first drawing only asks for the pattern again; it is stored as its cell digits once
        // it matches.
        assertNull(prefs.getString("pattern", null));
        draw(view, 0, 1, 2, 5);
        idle();
        assertEquals("0125", prefs.getString("pattern", null));
        assertEquals("pattern", prefs.getString("altAccess", null));
        assertEquals(s(R.string.pset), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void patternMismatchSaysSoAndAsksAgain() {
        LockPatternView view = openPattern();
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pattern_message);
        draw(view, 0, 1, 2, 5);
        assertEquals(s(R.string.drpt), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.PtD_EnterAgain), text.getText().toString());
        // A different second drawing is refused and the dialog starts over with a new pattern;
        // nothing is stored.
        draw(view, 0, 3, 6);
        assertEquals(s(R.string.mimm), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.PtD_EnterNew), text.getText().toString());
        assertNull(prefs.getString("pattern", null));
        draw(view, 0, 3, 6);
        assertEquals(s(R.string.drpt), ShadowToast.getTextOfLatestToast());
        draw(view, 0, 3, 6);
        // The three-cell pattern is accepted once drawn twice.
        assertEquals("036", prefs.getString("pattern", null));
    }

    @Test
    public void importCopiesTheSisterAppsFaceData() throws Exception {
        // The source is the other package's files directory, found by swapping the package name in
        // this app's path; deleting it first makes the first import fail.
        File source = new File(main.getFilesDir().getAbsolutePath().replaceFirst("tornetra", "facelock4apps"), "dataB.dat");
        source.delete();
        tap("importData");
        ok();
        assertEquals(s(R.string.couldnt_load_sh_data), ShadowToast.getTextOfLatestToast());

        byte[] data = new byte[8 + 7 * 256]; // "FLB1", 7 (int, little-endian), 7 images
        System.arraycopy("FLB1".getBytes(), 0, data, 0, 4);
        data[4] = 7;
        // Image bytes are filled from the index, cast to byte, so the copy is checked byte for
        // byte.
        for (int i = 8; i < data.length; i++) data[i] = (byte) i;
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), data);
        ShadowToast.reset();
        tap("importData");
        ok();
        // The file is copied unchanged, face recognition is enabled and no error toast appears.
        assertArrayEquals(data, Files.readAllBytes(new File(main.getFilesDir(), "dataB.dat").toPath()));
        assertTrue(FaceViewBase.faceRecEnabled);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void usageAccessIsAskedForWhenMissingAndOpensSettings() {
        locking().setChecked(true);
        assertEquals(s(R.string.MA_FL_activated), message());
        ok(); // access granted: nothing more to ask
        // Only the activation dialog was shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // With MODE_IGNORED, hasUsageStatsAccess returns false, so turning locking off and on
        // again leads from dialog 5 to dialog 39.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        locking().setChecked(false);
        locking().setChecked(true);
        ok();
        assertEquals(s(R.string.MA_NotifListenMsg), message());
        ok();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        // Opening usage access settings also sets bypassLock, with the settings package as
        // bypassPackage.
        assertTrue(FaceLockService.bypassLock);
        assertEquals("com.android.settings", FaceLockService.bypassPackage);
    }

    @Test
    public void supportWritesMail() {
        tap("support");
        ok();
        // The chooser wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void stopTurnsLockingOffAndCloses() {
        prefs.edit().putBoolean("lockActive", true).commit();
        tap("stop");
        // Stop writes lockActive as false, stops the service and finishes the screen.
        assertFalse(prefs.getBoolean("lockActive", true));
        assertEquals(FaceLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
