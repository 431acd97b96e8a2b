/*
 * Runs the lock service in Robolectric with a stored password and a set of selected apps. It fakes
 * which app is in front through usage statistics and calls the service's foreground poll directly
 * to see which lock screen, if any, it starts. Static state in the service, LockState and
 * FaceViewBase outlives a single test, so setUp resets it and each test changes only what it
 * checks. Other tests drive the lock screens, the settings screen, screen broadcasts, the boot and
 * alarm receivers and the licence check, reading results from Robolectric's shadows.
 */
package com.tornetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alnotro.FaceRecActivity;
import com.alnotro.FaceViewBase;
import com.alnotro.LockState;
import com.alnotro.PasswordActivity;
import com.alnotro.PatternActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    Application app;
    SharedPreferences prefs;
    ServiceController<FaceLockService> controller;
    FaceLockService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // These statics keep their values between tests in the same run, so each is reset before a
        // service is created.
        FaceLockService.startCount = 0;
        FaceLockService.firstStart = true;
        FaceLockService.wakeLock = null;
        FaceLockService.startThreshold = 1;
        LockState.locked = false;
        LockState.delayCounter = 0;
        LockState.resetLock();
        FaceViewBase.faceRecEnabled = false;
        // as MainActivity sets it, and two apps ticked in ManageApplications
        FaceViewBase.SetDataPath(app.getFilesDir().getAbsolutePath() + "/");
        // "secret" is the password that the password screen is tested against later, and
        // "lockActive" true lets the service keep running after it starts.
        prefs.edit().clear().putBoolean("lockActive", true).putString("passwd", "secret").putBoolean("newhlock", true).commit();
        // Selection is keyed by the MD5 digest of the package name. org.zeam is selected, yet the
        // tests expect it to stay unlocked.
        for (String pkg : new String[] {"com.example.a", "com.example.b", "org.zeam"}) {
            ManageApplications.ModifySelection(md5(pkg), true);
        }
        // com.example.c is stored as unselected, the control case for an app that must not lock.
        ManageApplications.ModifySelection(md5("com.example.c"), false);
        // Saves the choices made above before any test starts the service.
        ManageApplications.SaveSelection();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    static byte[] md5(String s) throws Exception {
        // getBytes uses the platform charset; for these ASCII package names the bytes are the same
        // in any common charset.
        return MessageDigest.getInstance("MD5").digest(s.getBytes());
    }

    void start() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as a real start
        // would.
        controller = Robolectric.buildService(FaceLockService.class).create().startCommand(0, 1);
        service = controller.get();
        service.paused = true; // the test polls in place of MonitorThread
        // Cleared, as lockFor also does before every poll.
        LockState.delayCounter = 0;
    }

    void foreground(String pkg) throws InterruptedException {
        Thread.sleep(5); // the latest use is the one in front
        // The entry spans the last second up to now, in the daily interval.
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService("usagestats");
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    // The class of the lock screen the service started for pkg in front, or null
    String lockFor(String pkg) throws InterruptedException {
        foreground(pkg);
        LockState.delayCounter = 0;
        service.pollForeground();
        // Pops the one activity the poll may have started; null means the package was let through.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void startLoadsSettingsAndRuns() throws Exception {
        // Lock colour "7" is expected to select the flstatuslockr status icon.
        prefs.edit().putString("lockColor", "7").commit();
        start();
        assertEquals(R.drawable.flstatuslockr, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Service.ALARM_SERVICE);
        // 15 * 60000 ms is a repeating alarm every 15 minutes.
        assertEquals(15 * 60000, shadowOf(alarms).peekNextScheduledAlarm().interval);
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the version check starts
        // Waits at most 100 × 50 ms, five seconds, for the background check thread to clear
        // startThread.
        for (int i = 0; i < 100 && FaceLockService.startThread != null; i++) {
            Thread.sleep(50); // it reaches no server and ends quietly
        }
        assertNull(FaceLockService.startThread);
        // setUp left the threshold at 1, and a finished start is expected to add 8, giving 9.
        assertEquals(1 + 8, FaceLockService.startThreshold);
    }

    @Test
    public void stopsItselfWhenLockingIsOff() {
        prefs.edit().putBoolean("lockActive", false).commit();
        controller = Robolectric.buildService(FaceLockService.class).create();
        // A null intent is passed. With locking off, the service is expected to return
        // START_NOT_STICKY and stop itself.
        assertEquals(Service.START_NOT_STICKY, controller.get().onStartCommand(null, 0, 1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void locksOnlySelectedApps() throws Exception {
        start();
        // A selected app locks with the password screen; resetLock clears that lock before the
        // next case.
        assertEquals(PasswordActivity.class.getName(), lockFor("com.example.a"));
        LockState.resetLock();
        // c is unselected and org.zeam counts as a launcher, so neither starts a lock screen.
        assertNull(lockFor("com.example.c"));
        assertNull(lockFor("org.zeam")); // a launcher
        LockState.locked = true; // locks every app but the phone and the clock
        // The clock passes even when everything is locked, while the unselected c now locks.
        assertNull(lockFor("com.android.deskclock"));
        assertEquals(PasswordActivity.class.getName(), lockFor("com.example.c"));
        LockState.locked = false;
        // The lock type picks the screen, so "pattern" gives the pattern screen.
        LockState.lockType = "pattern";
        assertEquals(PatternActivity.class.getName(), lockFor("com.example.b"));
        LockState.resetLock();
        // With face recognition on, the face screen is expected for the same app.
        FaceViewBase.faceRecEnabled = true;
        assertEquals(FaceRecActivity.class.getName(), lockFor("com.example.b"));
        // setUp does not assign lockType, so it is set back for later tests.
        LockState.lockType = "password";
    }

    @Test
    public void ownLockScreensPassAndOwnSettingsLock() throws Exception {
        start();
        ActivityManager am = (ActivityManager) app.getSystemService(Service.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, PasswordActivity.class);
        // Robolectric reports this list as the running tasks, so the service sees which of its own
        // activities is on top.
        shadowOf(am).setTasks(Collections.singletonList(task));
        // The app's own package passes while its password screen is on top, but locks when its
        // main settings screen is on top.
        assertNull(lockFor("com.tornetra"));
        task.topActivity = new ComponentName(app, MainActivity.class);
        assertEquals(PasswordActivity.class.getName(), lockFor("com.tornetra"));
    }

    @Test
    public void passwordUnlocksUntilTheAppIsLeft() throws Exception {
        start();
        Intent lock = new Intent(app, PasswordActivity.class);
        assertEquals(lock.getComponent().getClassName(), lockFor("com.example.a"));
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, lock).setup().get();
        ((EditText) screen.findViewById(R.id.editTextPass)).setText("wrong");
        screen.findViewById(R.id.buttonPass).performClick();
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.editTextPass)).setText("secret");
        screen.findViewById(R.id.buttonPass).performClick();
        assertTrue(screen.isFinishing());
        // The unlock holds while a stays in front. Once c has come to the front, a locks again.
        assertNull(lockFor("com.example.a"));
        assertNull(lockFor("com.example.c"));
        assertEquals(PasswordActivity.class.getName(), lockFor("com.example.a"));
        screen = Robolectric.buildActivity(PasswordActivity.class, lock).setup().get();
        screen.onBackPressed(); // home, and the app stays locked
        // Back is expected to start the home screen instead of returning to the app.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());
        assertEquals(PasswordActivity.class.getName(), lockFor("com.example.a"));
    }

    @Test
    public void patternScreenTakesTheStoredPattern() throws Exception {
        // "036" is the stored pattern. With the dots numbered 0 to 8 row by row, as draw numbers
        // them, it is the left column.
        prefs.edit().putString("pattern", "036").commit();
        PatternActivity screen = Robolectric.buildActivity(PatternActivity.class).setup().get();
        View grid = screen.findViewById(R.id.lockPattern);
        // Without a layout the grid has zero size, and the touches would hit no dot.
        grid.layout(0, 0, 300, 300);
        // The top row 0, 1, 2 does not match, so the screen stays open.
        draw(grid, 0, 1, 2);
        assertFalse(screen.isFinishing());
        draw(grid, 0, 3, 6);
        assertTrue(screen.isFinishing());
    }

    // Draws through the centres of the given dots of a 300x300 grid
    static void draw(View grid, int... cells) {
        int action = MotionEvent.ACTION_DOWN;
        for (int cell : cells) {
            // Cell n maps to column n % 3 and row n / 3, each 100 px wide. For example, cell 3
            // gives (50, 150) and cell 6 gives (50, 250). The first touch is a down and later ones
            // are moves.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50 + 100 * (cell % 3), 50 + 100 * (cell / 3), 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // The up is sent at the last dot, so the gesture ends where the drawing did.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50 + 100 * (cells[cells.length - 1] % 3), 50 + 100 * (cells[cells.length - 1] / 3), 0));
    }

    @Test
    public void timedUnlockEndsAfterTimeLock() throws Exception {
        // timeLock "1" means 60000 ms, as the settings test shows "5" becoming 300000.
        // alwaysLocked off enables the timeout.
        prefs.edit().putBoolean("alwaysLocked", false).putString("timeLock", "1").commit();
        start();
        lockFor("com.example.a");
        // Marks the app as authenticated without going through a lock screen.
        LockState.finishAuthentication();
        // Within the minute, neither the unselected app nor a returning a is locked, unlike after
        // a password unlock.
        assertNull(lockFor("com.example.c"));
        assertNull(lockFor("com.example.a"));
        // 61 s moves the clock past the 60 s limit.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Thread.sleep(300); // MonitorThread sees the time is up
        assertEquals(PasswordActivity.class.getName(), lockFor("com.example.a"));
    }

    @Test
    public void keyguardModeLocksOnScreenOffAndShowsLockOnScreenOn() throws Exception {
        prefs.edit().putBoolean("kglock", true).commit();
        start();
        LockState.locked = false;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 600 ms of main-looper time lets the delayed screen-off handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(LockState.locked);
        assertEquals(PasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        foreground("com.example.c"); // not selected, but every app is locked now
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = null;
        // Allows up to 60 × 50 ms, three seconds of real time, for the thread to poll and start a
        // screen.
        for (int i = 0; i < 60 && lock == null; i++) { // MonitorThread polls again
            Thread.sleep(50);
            lock = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
    }

    @Test
    public void settingsChangedOnTheMainScreenReachTheRunningService() throws Exception {
        start();
        // Set so the main screen counts as unlocked; the test later checks that the settings
        // changes leave it so.
        LockState.unlockedPackage = "com.tornetra"; // the main screen was unlocked
        PreferenceScreen screen = Robolectric.buildActivity(MainActivity.class).setup().get().getPreferenceScreen();
        ((ListPreference) screen.findPreference("securityLevel")).setValue("2");
        ((CheckBoxPreference) screen.findPreference("alwaysLocked")).setChecked(false);
        ((ListPreference) screen.findPreference("timeLock")).setValue("5");
        ((ListPreference) screen.findPreference("lockColor")).setValue("7");
        ((CheckBoxPreference) screen.findPreference("kglock")).setChecked(true);
        // Each preference change queues a service start, and every queued intent is fed in order
        // to the running instance with start id 2.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            controller.withIntent(next).startCommand(0, 2);
        }
        assertEquals(2, FaceViewBase.securityLevel);
        // timeLock "5" becomes 5 × 60000 = 300000 ms.
        assertEquals(300000, LockState.timeoutMillis);
        assertTrue(LockState.isTimeoutEnabled());
        assertEquals(R.drawable.flstatuslockr, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        assertEquals("com.tornetra", LockState.unlockedPackage);
        // kglock was ticked above, so screen off is now expected to lock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(LockState.locked);
        ((CheckBoxPreference) screen.findPreference("showNotification")).setChecked(false);
        // Unticking showNotification is expected to take the service out of the foreground.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void bootAndAlarmStartTheService() {
        new FaceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("BOOT", false));
        // A replace broadcast for another uid must not start the service, but the same intent with
        // this app's uid does, with the UPGRADE extra.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED).putExtra(Intent.EXTRA_UID, android.os.Process.myUid() + 1);
        new FaceBootReceiver().onReceive(app, replaced);
        assertNull(shadowOf(app).getNextStartedService());
        // putExtra changes the same intent object in place and returns it.
        new FaceBootReceiver().onReceive(app, replaced.putExtra(Intent.EXTRA_UID, android.os.Process.myUid()));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("UPGRADE", false));
        // The alarm receiver is expected to take a wake lock and start the service. The lock is
        // released within two seconds of main-looper time after the service starts.
        new ABR().onReceive(app, new Intent(app, ABR.class));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        controller = Robolectric.buildService(FaceLockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void destroyRestartsOnlyWhileLockingIsOn() {
        start();
        controller.destroy();
        // When it is destroyed while locking is on, the service queues its own restart.
        assertEquals(FaceLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        prefs.edit().putBoolean("lockActive", false).commit();
        start();
        controller.destroy();
        // Cleared so tearDown does not destroy this instance a second time.
        controller = null;
        assertNull(shadowOf(app).getNextStartedService());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Service.ALARM_SERVICE);
        // With locking off, the repeating alarm is also expected to be gone.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void licenceRefusalStopsTheService() {
        licence.LicenceServer server = Robolectric.setupService(licence.LicenceServer.class);
        // Binding to the licence component yields this server's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, licence.LicenceServer.class), server.onBind(null));
        FaceLockService.startCount = 1; // a second start, as after the 15-minute alarm
        start();
        // start() raises startCount from 1 to 2. After the looper runs, the refusal from this
        // server is expected to stop the service.
        assertEquals(2, FaceLockService.startCount);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unsignedLicensedAnswerIsRefusedToo() {
        // Answers every request with LICENSED and echoes the nonce and package in the response
        // data, but the signature is empty.
        IBinder fake = new RequestListenerStub() {
            public IBinder asBinder() {
                return this;
            }

            public void submitRequest(long nonce, String pkg, IStatusCallback callback) throws RemoteException {
                callback.onStatus(LockSession.LICENSED, "0|" + nonce + "|" + pkg, "");
            }
        };
        // Any bind to this component name gets the fake binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FaceLockService.class), fake);
        FaceLockService.startCount = 1;
        start();
        shadowOf(Looper.getMainLooper()).idle();
        // The unsigned answer is expected to stop the service just as a refusal does.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
