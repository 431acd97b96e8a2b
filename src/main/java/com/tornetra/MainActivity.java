/*
 * Launcher settings screen of the lock. From onCreate until onDestroy it listens to the default
 * preferences: turning lockActive on starts FaceLockService and shows dialog 5, turning it off
 * stops the service, and while locking is on any other change starts the service again. Taps on
 * the action entries open numbered dialogs built in onCreateDialog. Their buttons are handled by
 * listener classes that get this activity, and those classes call back into sendFeedbackEmail,
 * hasUsageStatsAccess, updatePkgBypassTime and testMessage.
 */
package com.tornetra;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.alnotro.FaceViewBase;

/**
 * The launcher screen: the settings, and the dialogs that train, test and import the face data,
 * write to support and stop locking.
 */
public class MainActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Placeholder of the app's own secret, which is not in this source: the same form, scrambled
     * with 'S' while its first byte is '!'.
     */
    static byte[] secretKey = "!placeholder-key".getBytes();

    static String deviceId = null;

    /**
     * The text of dialog 21, read when the dialog is created and again each time it is prepared.
     */
    String testMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The data path is passed only when the native engine loaded, and it ends in "/", the same
        // form the tests pass.
        if (!FaceViewBase.libraryFailed) {
            FaceViewBase.SetDataPath(getFilesDir().getAbsolutePath() + "/");
        }
        // Paired with the unregister in onDestroy, so the listener does not outlive the activity.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("lockActive".equals(key)) {
            Intent service = new Intent(this, FaceLockService.class);
            // The new value is read from prefs. Dialog 5's OK button goes on to check usage
            // access.
            if (prefs.getBoolean(key, false)) {
                startService(service);
                showDialog(5);
            } else {
                stopService(service);
            }
        } else if (prefs.getBoolean("lockActive", false)) {
            // The running service reads the changed setting at its next start command
            startService(new Intent(this, FaceLockService.class));
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        String key = preference.getKey();
        if ("train".equals(key)) {
            showDialog(1);
        } else if ("testFace".equals(key)) {
            showDialog(2);
        } else if ("importData".equals(key)) {
            showDialog(3);
        } else if ("support".equals(key)) {
            showDialog(4);
        } else if ("stop".equals(key)) {
            // The tests show the result: lockActive is set false, the service is stopped and the
            // activity finishes.
            runOnUiThread(new StopServiceRunnable(this));
        } else {
            // Keys not handled above keep the default behaviour, such as opening a nested screen
            // or the intent of a preference.
            return super.onPreferenceTreeClick(screen, preference);
        }
        // Returning true tells the framework the click was handled.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.app_name);
        // Dialog ids: 1 train, 2 face test, 3 import, 4 support, 5 locking activated, 21 test
        // result, 39 usage access. Any other id returns null, so no dialog is made.
        switch (id) {
            case 1:
                builder.setMessage(R.string.MA_Youcan_Train)
                        .setPositiveButton(R.string.cedl, new FaceTrainLaunchListener(this))
                        .setNegativeButton(R.string.cls, new NoOpDialogListener(this));
                break;
            case 2:
                // The engine sees the front camera while the dialog shows
                FaceViewBase preview = new FaceViewBase(this, null);
                // The preview is the dialog's show and dismiss listener, so it is active only
                // while the dialog is on screen; the test finds its camera null after OK is
                // pressed.
                AlertDialog test = builder.setMessage(R.string.MA_TestDlg).setView(preview)
                        .setPositiveButton(R.string.cedl, new FaceTestListener(this))
                        .setNegativeButton(R.string.cls, new DismissDialogListener(this))
                        .setOnDismissListener(preview).create();
                // AlertDialog.Builder has no show listener, so this dialog is created here and
                // returned directly instead of falling through to builder.create().
                test.setOnShowListener(preview);
                return test;
            case 3:
                builder.setMessage(R.string.MA_ImportDlg)
                        .setPositiveButton(R.string.cedl, new DataCopyListener(this))
                        .setNegativeButton(R.string.cls, new CloseDialogListener(this));
                break;
            case 4:
                builder.setMessage(R.string.MA_Doyouwant_contact)
                        .setPositiveButton(R.string.cedl, new SupportListener(this))
                        .setNegativeButton(R.string.cls, new CloseDialogListener(this));
                break;
            case 5:
                builder.setMessage(R.string.MA_FL_activated)
                        .setPositiveButton(R.string.cedl, new UsageAccessCheckListener(this));
                break;
            case 21:
                builder.setMessage(testMessage)
                        .setPositiveButton(R.string.cedl, new DismissDialogListener(this));
                break;
            case 39:
                builder.setMessage(R.string.MA_NotifListenMsg)
                        .setPositiveButton(R.string.cedl, new UsageAccessSettingsListener(this))
                        .setNegativeButton(R.string.cls, new CloseDialogListener(this));
                break;
            default:
                return null;
        }
        return builder.create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once and then reused, so the result text must be set again
        // each time the dialog is shown.
        if (id == 21) {
            ((AlertDialog) dialog).setMessage(testMessage);
        }
    }

    void sendFeedbackEmail(String subject) {
        // A mailto URI with no address; the subject gets the app name added after a space, and the
        // user chooses the mail app.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, subject + " " + getString(R.string.app_name));
        startActivity(Intent.createChooser(mail, getText(R.string.P_Feedback)));
    }

    boolean hasUsageStatsAccess() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as access, so ignored, errored or default modes all return
        // false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    // The service lets bypassPackage through for a while from now
    void updatePkgBypassTime() {
        // elapsedRealtime is measured from boot, so changing the wall clock does not move this
        // timestamp.
        FaceLockService.bypassTime = SystemClock.elapsedRealtime();
    }
}
