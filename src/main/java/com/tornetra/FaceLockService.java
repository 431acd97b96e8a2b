package com.tornetra;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.alnotro.Analytics;
import com.alnotro.FaceRecActivity;
import com.alnotro.FaceTrainActivity;
import com.alnotro.FaceViewBase;
import com.alnotro.LockState;
import com.alnotro.PasswordActivity;
import com.splunk.mint.Mint;

import app.signaturecheck.PackageHelper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class FaceLockService
        extends LockState
        implements ServiceCallback {

    public final String tag = "FaceLockService";

    private LockSession lockSession;
    private NotificationManager notificationManager = null;
    boolean paused = false;
    private Thread monitorThread = null;
    private boolean upgradeNeeded = false;

    private boolean firstCommand = true;

    private ABR alarmReceiver = null;
    private PendingIntent alarmIntent = null;

    private BroadcastReceiver screenReceiver = null;

    long lastCheckTime = 0;
    long displayInterval = 4;

    private int notificationId = R.string.app_name;

    boolean destroyed = false;
    private int nullErrorCount = 0;

    public static int startCount = 0;
    
    public static String flPref = "";

    private BroadcastReceiver batteryReceiver = new BatteryLevelReceiver(this);
    
    private PhoneStateListener phoneListener = new CallStateListener(this);

    public static String codePath = "";
    
    protected static String deviceId = null;
    
    Handler handler;
    
    protected static boolean firstStart = true;    
    
    protected static Object stateLock = new Object();

    protected static PowerManager.WakeLock wakeLock = null;

    static int batteryPercent = -1;

    static boolean inCall = false;

    // The package MainActivity lets through for a short while, from bypassTime on
    static boolean bypassLock = false;
    static String bypassPackage = "";
    static long bypassTime = 0;

    static {
        Analytics.apiKey = "YOUR_ANALYTICS_API_KEY";
    }
    
    /**
     * Receives the 16-byte MD5 of a package name; its result decides whether that package is
     * locked.
     */
    private native boolean F(byte[] hash);

    /**
     * Posts the notification under the foreground notification's id, replacing it, and returns the
     * text so callers can also show it in a Toast.
     */
    private CharSequence showNotification(CharSequence notText) {

        PendingIntent contentIntent;

        if (!upgradeNeeded) {
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                    MainActivity.class), 0);
        } else {

            // If building the upgrade intent fails, tapping opens MainActivity as in the normal
            // case.
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(ManageApplications.Gs(73)));
                contentIntent = PendingIntent.getActivity(this, 0, marketIntent, 0);
            } catch (Exception ex) {

                contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                        MainActivity.class), 0);
            }
        }
    
            Notification n  = new Notification.Builder(this)
						.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.stat_sys_warning)
						.setTicker(notText)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentTitle(getText(R.string.notification_title))
						.setContentText(notText)
						.build();
    
        // Fetched lazily so this works even while the field is still null.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.notify(notificationId, n);

        return notText;
    }



    // Used to prevent multiple starting threads
    static Object startLock = new Object();
    static Thread startThread = null;
    static int startThreshold = 1;
    protected static boolean disabled = false;
    
    /**
     * Starts at most one VersionCheckThread. startLock together with the startThread == null test
     * prevents a second one until clearStartThread() runs. When disabled, the service stores the
     * flags and stops instead.
     */
    protected static void startMonitoring(Context context, Handler handler) {

        synchronized (startLock) {
            if (startThread == null) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                
                // versionCode stays 0 when the package info cannot be read.
                int versionCode = 0;
                PackageInfo pkgInfo = null;
                try {
            		pkgInfo = PackageHelper.getSpoofedPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
                }
                catch (PackageManager.NameNotFoundException x) {
                }
                
                if (pkgInfo != null) {
                    versionCode = pkgInfo.versionCode;
                }

                // The thread gets a snapshot of startCount, so later increments do not affect it.
                int localStartCount = startCount;
                if (disabled) {
                    if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(ManageApplications.Gs(80), false);
                        editor.putInt(ManageApplications.Gs(74), versionCode);
                        editor.commit();
                    }
                    context.stopService(new Intent(context, FaceLockService.class));
                } else {
                    // With startThreshold 1, nothing starts until onStartCommand has counted at
                    // least one start.
                    if (startCount >= startThreshold) {
                        startThread = new VersionCheckThread(localStartCount, context, versionCode, handler);
                        startThread.start();
                    }
                }
            }
        }
    }

    String foregroundPackage;
    private String foregroundClass = "xxxxxxxxxxxxxxxxxxxxxxx";
    
    private UsageStatsManager usageStatsManager = null;

    private ActivityManager activityManager = null;
    
	/**
	 * Takes the package used most recently in the last 10 seconds as the foreground one. It
	 * returns false on an empty result without touching foregroundPackage or foregroundClass, so
	 * the values from the previous check stay.
	 */
	@TargetApi(21) 
    private boolean checkForegroundViaUsage(ActivityManager am) {
    
        if (usageStatsManager == null) {
            //noinspection ResourceType
            usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        }
        long time = System.currentTimeMillis();
        List<UsageStats> stats = 
        usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000*10, time);
        
        if (stats == null)
            return checkForeground(am, true);
            
        // Entries are keyed by last-used time. Equal timestamps overwrite each other, so the later
        // entry in the list wins, and lastKey() is the most recent.
        SortedMap<Long,UsageStats> mySortedMap = new TreeMap<Long,UsageStats>();
        
        for(UsageStats stat:stats)
        {
            mySortedMap.put(stat.getLastTimeUsed(),stat);
        }
		if(mySortedMap.isEmpty()) return false;
		
		foregroundPackage =  mySortedMap.get(mySortedMap.lastKey()).getPackageName();
    
		if (foregroundPackage.compareTo("com.facelock4apps") == 0) {
			foregroundClass = "com.alnotro.generic";
        } else {
			if (foregroundPackage.compareTo("com.tornetra") == 0) {
				// For this app's own package the exact activity class matters, and only the task
				// list gives it.
				return checkForeground(am, true);
			} else {
				foregroundClass = "xxxxxxxxxxxxxxxxxxxxxxx";
			}
		}
		return true;
	}

    /**
     * Sets foregroundPackage and foregroundClass and returns whether a foreground app was found.
     * The task list is used when sameApp is true or below API 21, usage stats from API 22, and the
     * process list on API 21 only. The recursive calls pass sameApp=true, so they always take the
     * task branch and cannot loop.
     */
    private boolean checkForeground(ActivityManager am, boolean sameApp) {

        if (am == null) {
            if (activityManager == null) {
                activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            }
            am = activityManager;
        }

        if (sameApp || (Build.VERSION.SDK_INT < 21)) {
            List<RunningTaskInfo> tasks;
            try {
                tasks = am.getRunningTasks(1);
            } catch (NullPointerException npe) {

                // Only the first 10 NPEs after onCreate are logged and reported, and onCreate
                // resets the counter.
                if (nullErrorCount++ < 10) {
                    Log.i(tag, "NPE at getRunningTasks");
                    npe.printStackTrace();
                    Analytics.reportError();
                }
                tasks = null;
            }
            if (tasks == null) {
                tasks = new ArrayList<RunningTaskInfo>();
            }
            if (tasks.size() == 0) {
                foregroundPackage = null;
                foregroundClass = "xxxxxxxxxxxxxxxxxxxxxxx";
                return false;
            }
            foregroundPackage = tasks.get(0).topActivity.getPackageName();
            foregroundClass = tasks.get(0).topActivity.getClassName();
            return true;
        }

        if (Build.VERSION.SDK_INT >= 22) {
            return checkForegroundViaUsage(am);
        }

        List<RunningAppProcessInfo> processes = null;
        String topProcess = null;
        String[] pkgs = null;
        try {
            processes = am.getRunningAppProcesses();
        } catch (Exception ex) {
            foregroundPackage = null;
            foregroundClass = "xxxxxxxxxxxxxxxxxxxxxxx";
            Log.i(tag, "Ex at GRAP!");
            ex.printStackTrace();
            Analytics.reportError();
            return false;
        }

        if (processes != null) {
            // Among foreground-importance processes, the one with the lowest lru value is treated
            // as the top one.
            int best = Integer.MAX_VALUE;
            Iterator<RunningAppProcessInfo> procIter = processes.iterator();
            while (procIter.hasNext()) {
                RunningAppProcessInfo proc = procIter.next();
                if (proc.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (proc.lru < best) {
                        pkgs = proc.pkgList;
                        best = proc.lru;
                        topProcess = proc.processName;
                    }
                }
            }
        }

        if (topProcess == null) {
            foregroundPackage = null;
            foregroundClass = "xxxxxxxxxxxxxxxxxxxxxxx";
            return false;
        }

        // Our own process is in front: ask the task list for the exact activity
        if (topProcess.compareTo("com.tornetra") == 0) {
            return checkForeground(am, true);
        }

        // Prefers the process name when it is also one of the process's packages, else the first
        // package. For example, process "com.example:remote" with pkgList ["com.example"] yields
        // "com.example".
        if ((pkgs != null) && (pkgs.length > 0)) {
            foregroundPackage = pkgs[0];
            int itest;
            for (itest = 0; itest < pkgs.length; ++itest) {
                if (topProcess.compareTo(pkgs[itest]) == 0) {
                    foregroundPackage = topProcess;
                    break;
                }
            }
        } else {
            foregroundPackage = topProcess;
        }

        if (foregroundPackage.compareTo("com.facelock4apps") == 0) {
            foregroundClass = "com.alnotro.generic";
        } else {
            if (foregroundPackage.compareTo("com.tornetra") == 0) {
                return checkForeground(am, true);
            } else {
                foregroundClass = "xxxxxxxxxxxxxxxxxxxxxxx";
            }
        }
        return (foregroundPackage.length() > 0);
    }

    // Helpers used by the service's receivers and tasks
    static boolean isCallActive(FaceLockService service) {
        if (hasTelephony) {
            TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                    || tm.getCallState() == TelephonyManager.CALL_STATE_RINGING)) {
                return true;
            }
        }
        return false;
    }

    static boolean updateForeground(FaceLockService service, ActivityManager am) {
        return service.checkForeground(am, false);
    }

    /**
     * MD5 of the package name in the platform default charset, passed to the native F. It returns
     * false if MD5 is unavailable.
     */
    private boolean isLockedPackage(String foregroundPackage) {

        MessageDigest hash;
        try {
            hash = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        byte[] hashBytes = foregroundPackage.getBytes();
        hash.update(hashBytes, 0, hashBytes.length);

        byte[] md5 = hash.digest();

        return F(md5);
    }

    /**
     * The color string "1" to "8" selects the status icon. Any other value, including non-numbers,
     * keeps flstatuslockg.
     */
    private void startForegroundWithIcon(String color) {

        int iconId = R.drawable.flstatuslockg;
        CharSequence iconText = getText(R.string.app_name);

        try {
            switch (Integer.parseInt(color)) {
                case 1:
                    iconId = R.drawable.flstatuslockc;
                    break;
                case 2:
                    iconId = R.drawable.flstatuslockb;
                    break;
                case 3:
                    iconId = R.drawable.flstatuslockw;
                    break;
                case 4:
                    iconId = R.drawable.flstatuslockm;
                    break;
                case 5:
                    iconId = R.drawable.flstatuslocky;
                    break;
                case 6:
                    iconId = R.drawable.stat_sys_warning;
                    break;
                case 7:
                    iconId = R.drawable.flstatuslockr;
                    break;
                case 8:
                    iconId = R.drawable.flstatuslocka;
                    break;
            }
        } catch (NumberFormatException e) {
        }

        // The PendingIntent to launch our activity

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                MainActivity.class), 0);

        // Set the info for the views that show in the notification panel.
        
            Notification n  = new Notification.Builder(this)
						.setContentIntent(contentIntent)
						.setSmallIcon(iconId)
						.setTicker(iconText)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(false)
						.setContentTitle(getText(R.string.safeguarding))
						.setContentText(iconText)
						.build();
                    
        // FLAG_NO_CLEAR keeps the user from swiping the notification away. It uses the same id as
        // showNotification, so the two replace each other.
        n.flags = n.flags | Notification.FLAG_NO_CLEAR;
        startForeground(notificationId, n);
    }

	/**
	 * True if either package can be resolved. Lookup failures count as absent.
	 */
	static boolean hasCompanionApp(Context context) {
		try {
			if (PackageHelper.getSpoofedPackageInfo(context.getPackageManager(), ManageApplications.Gs(86), 0) != null) return true;
		} catch (Exception e) { }
        try {
			if (PackageHelper.getSpoofedPackageInfo(context.getPackageManager(), ManageApplications.Gs(88), 0) != null) return true;
        } catch (Exception e) { }
		return false;
	}

    /**
     * A negative reason launches no lock activity but may still schedule the delayed check. Reason
     * 5 never schedules it.
     */
    final void showLockScreen(int reason) {

       if (reason >= 0) {
            Intent iLock;
            // Face recognition is used unless it is disabled or training is running; otherwise
            // getLockIntent supplies the alternative lock.
            if (FaceViewBase.faceRecEnabled && (!FaceLockService.trainingActive)) {
                iLock = new Intent(this, FaceRecActivity.class);
            } else {
                iLock = getLockIntent(this);
            }
            // NEW_TASK is required because the activity is started from a service, not from an
            // activity.
            iLock.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(iLock);

            // Suppresses the next 10 pollForeground checks so the lock screen just launched is not
            // re-checked at once.
            delayCounter = 10;
        }
        
        if (reason != 5) {

            if (startCount > 1) {
                long time = System.currentTimeMillis();
                if ((time - displayInterval) > 65 * 60 * 1000) {

                    // The delay in seconds is randomized from the clock's low bits. When locked it
                    // is 32 + (time & 0x17), so 32 to 55 s, because 0x17 is 23. Otherwise it is 16
                    // + (time & 0x0F), so 16 to 31 s.
                    long nextCheck = (locked) ? 32 + (time & 0x17) : 16 + (time & 0x0F);
                    handler.postDelayed(new PeriodicCheckRunnable(this), nextCheck * 1000);
                }
            }
        }
    }

    /**
     * Makes pollForeground skip its next 20 checks.
     */
    protected static void resetDelay() {
        delayCounter = 20;
    }

    static void scheduleStart(FaceLockService service) {
        startMonitoring(service, service.handler);
    }

    static void setLocked() {
        locked = true;
    }

    /**
     * Holding stateLock, releases the wake lock only if it is held, then nulls it so repeat calls
     * do nothing.
     */
    static void releaseWakeLock() {
        synchronized (stateLock) {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLock = null;
            }
        }
    }

    private native int loadS();

    static void setStateLockHeld() {
        stateLockHeld = true;
    }

    static void clearUnlockTime() {
        unlockTime = 0L;
    }

    static void clearStartThread() {
        startThread = null;
    }

    /**
     * The settings that the lock follows, read at the start and at each start command.
     */
    private static void readSettings(SharedPreferences prefs) {
        FaceViewBase.securityLevel = Integer.parseInt(prefs.getString("securityLevel", "0"));

        PasswordActivity.password = prefs.getString("passwd", "");
        alwaysLocked = prefs.getBoolean("alwaysLocked", true);

        FaceViewBase.SetDisableMO(prefs.getBoolean("disableMO", false));

        // Minutes to milliseconds, for example "5" gives 300000. At the start a
        // non-numeric value throws and stops the service through loadSettings' catch.
        timeoutMillis = 60000 * Integer.parseInt(prefs.getString("timeLock", "0"));

        lockType = prefs.getString("altAccess", "password");

        if (lockType.compareTo("PIN") == 0) {
            PasswordActivity.pinMode = true;
        } else {
            PasswordActivity.pinMode = false;
        }
    }

    /**
     * Returns the start mode for the service. START_NOT_STICKY, together with stopSelf(), is
     * returned when the native library is unusable, locking is off, or any setting fails to parse.
     */
    private int loadSettings() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        codePath = getPackageCodePath();
        String dataPath = getFilesDir().getAbsolutePath();
        dataPath += "/";

        try {
            if (FaceViewBase.libraryFailed)
                throw new UnsatisfiedLinkError();
            FaceViewBase.SetDataPath(dataPath);
        } catch (UnsatisfiedLinkError ule) {

            showNotification(getText(R.string.app_badly_corrupted));
            stopSelf();
            Analytics.reportError();
            return Service.START_NOT_STICKY;
        }

        try {

            boolean lockActive = false;
            if (prefs != null) {

                readSettings(prefs);

                boolean rot180 = prefs.getBoolean("Rotate180", false);

                // One-time migration: the old Rotate180 flag becomes userRotate "180", but only
                // while userRotate still holds its default of 33.
                if (Integer.parseInt(prefs.getString("userRotate", "33")) == 33) {

                    if (rot180) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("Rotate180");
                        editor.putString("userRotate", "180");
                        editor.commit();
                    }
                }

                loadS();

                // Runs once. If keyguard locking is off, every app is selected, then newhlock is
                // set so this is not repeated.
                if (!prefs.getBoolean("newhlock", false)) {

                    if (!prefs.getBoolean("kglock", false)) {
                        ManageApplications.setProtectedApps(true);
                        ManageApplications.SaveSelection();
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("newhlock", true);
                    editor.commit();
                }
                lockActive = prefs.getBoolean("lockActive", false);
            }
            // With locking turned off the service stops instead of running.
            if (!lockActive) {
                stopSelf();
                return Service.START_NOT_STICKY;
            }
        
            if (FaceViewBase.Init(false) > 0) {
				FaceViewBase.postInit();
			}
            
            lockNow();

        } catch (Exception ex) {

            Map<String, String> extra = new HashMap<String, String>();
            extra.put("SDK", Integer.toString(Build.VERSION.SDK_INT));
            extra.put("CPU", Integer.toString(FaceViewBase.cpuType));
            extra.put("exgetMessage", ex.getMessage());
            Analytics.reportException();
            ex.printStackTrace();
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        // Without preferences the foreground notification is always shown; with them, only when
        // showNotification is set.
        if (prefs == null) {
            startForegroundWithIcon("0");
        } else {
            if (prefs.getBoolean("showNotification", true)) {
                startForegroundWithIcon(prefs.getString("lockColor", "0"));
            }
        }

        destroyed = false;

        paused = false;
        try {
            flPref = prefs.getString("flpref", "false");
        } catch (Exception ex) {
            ex.printStackTrace();
            flPref = "true";
        }

        if (monitorThread == null) {
            monitorThread = new MonitorThread(this);
            monitorThread.start();
            Analytics.start();
        }

        if (prefs != null) {

            if ((prefs.getBoolean("kglock", false))
					&& (prefs.getBoolean("lockActive", false))) {
                keyguardPending = true;
            } else {
                keyguardPending = false;
            }

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // With the notification hidden and the screen on (or its state unknown), the lock is
            // reset. Otherwise a pending keyguard lock marks the state locked, and the lock screen
            // is shown only when the screen is off.
            if ((!prefs.getBoolean("showNotification", true)) && ((pm == null) || (pm.isScreenOn()))) {
                resetLock();
            } else{
                if (keyguardPending) {
                    if (!pm.isScreenOn()) {
                        locked = true;
                        showLockScreen(6);
                    } else {
                        locked = true;
                    }
                }
            }
        }
        return Service.START_STICKY;
    }

    /**
     * XORs every byte of MainActivity.secretKey with 'S', but only while the first byte is '!'.
     * The XOR changes that first byte, so a second call does nothing and cannot undo the first.
     */
    private static void unscrambleKey() {
    
        if (MainActivity.secretKey[0] == '!') {
            int isrc = 0;
            while (isrc < MainActivity.secretKey.length) {
                MainActivity.secretKey[isrc] = (byte) (MainActivity.secretKey[isrc] ^ 'S');
                ++isrc;
            }
        }
    }

    /**
     * Any existing session is released first, and its state is saved only from the third start on.
     */
    public final synchronized void restartMonitor(boolean force) {
        // Restart only on the first starts, on every 36th start, or when forced.
        if (startCount > 1) {
            if (startCount < 3 || (startCount % 36 == 0) || force) {

                if (lockSession != null) {

                    if (startCount >= 3) {
                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(this);
                        lockSession.saveState(prefs, this);
                    }
                    lockSession.release();
                    lockSession = null;
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                StringCipher cipher = new StringCipher(MainActivity.secretKey, getPackageName(),
                        AppSelectActivity.getDeviceKey(this));
                PrefsSource source = new PrefsSource(prefs, cipher);

                lockSession = new LockSession(this, source, ManageApplications.Gs(22));
                lockSession.check(this);
            }
        }
    }

    /**
     * Runs one foreground check. Each call while delayCounter > 0 only counts it down, so a value
     * of 10 skips the next 10 polls. activityManager is dropped on skipped polls so the next check
     * fetches it again.
     */
    public final synchronized void pollForeground() {

        if (delayCounter > 0) {
            delayCounter--;
            activityManager = null;
            return;
        }

        if (!isUnlocked()) {
            activityManager = null;
            return;
        }

        boolean foreknown = checkForeground(null, false);

        // When locked and the foreground is unknown, or a forced check is pending, the lock screen
        // is shown with reason 2.
        if ((!locked) || (foreknown && !forceCheck)) {

            forceCheck = false;

            if (foreknown) {
                String testPackage = foregroundPackage;
                String testClass = foregroundClass;
                if (testPackage.length() != 0) {
                    if (alwaysLocked || isTimeoutEnabled()) {
                        // While unlocked, staying in the unlocked package or in Google Services
                        // Framework keeps the app unlocked. Any other package clears it, except
                        // this app's own com.alnotro screens.
                        if (locked || ((testPackage.compareTo(unlockedPackage) != 0) && (testPackage
                                .compareTo("com.google.android.gsf") != 0))) { // Google Services Framework
                            if ((!(testPackage.compareTo("com.tornetra") == 0)
												&& !(testPackage.compareTo("com.facelock4apps") == 0))
                                    || (testClass.substring(0, 12).compareTo("com.alnotro.") != 0)) {
                                unlockedPackage = "";
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    if (bypassLock && (testPackage.compareTo(bypassPackage) == 0)
                            && (SystemClock.elapsedRealtime() - bypassTime < 120000)) {
                        return;
                    }
                    // The Wi-Fi access point dialog and this app's own com.alnotro activities
                    // never trigger the lock.
                    if (((testPackage.compareTo("com.android.settings") == 0) // Settings
                            && (testClass.compareTo("com.android.settings.wifi.AccessPointListDialog") == 0)) // Wi-Fi Dialog
                            || (testPackage.compareTo("com.tornetra") == 0)
                            && (testClass.substring(0, 12)
                            .compareTo("com.alnotro.") == 0)) {
                        return;
                    }

                    // While locked, phone, dialer, alarm and clock apps, and the listed alarm or
                    // in-call activities, are let through. mustLock becomes false on a match, which
                    // means "do not lock". The foreground is queried again here.
                    if (locked) {
						String[] callPackNames = { "com.android.phone", 
							"com.google.android.dialer", 
							"com.android.dialer", 
							"com.motorola.blur.phone", 
							"com.android.alarmclock", 
							"com.android.deskclock", 
							"com.htc.android.worldclock", 
							"com.android.worldclock", 
							"com.google.android.deskclock", 
							"com.motorola.blur.alarmclock", 
							"com.sec.android.app.clockpackage", 
							"com.sec.android.app.clockpackage.alarm", 
							"com.sonyericsson.alarm", 
							"com.lge.alarm.alarmclocknew", 
							"com.lge.alarm.alarmclock", 
							"com.lge.alarm", 
							"com.lge.clock.alarm", 
							"com.contapps.android.dialer", 
							"intelgeen.rocketdial.trail", 
							"com.mb.swipedial", 
							"com.dexetra.dialer" };
						
						String[] callClassNames = { "com.htc.android.worldclock.TimerAlert",
							"com.htc.android.worldclock.AlarmAlert",
							"com.lge.clock.alarm.ALProvider",
							"com.lge.alarm.alarmclocknew",
							"com.anglelabs.alarmclock.UI.AlarmAlert",
							"com.vp.alarmClockPlusDock.AlarmAlert",
							"com.vp.alarmClockPlusV2.AlarmAlert",
							"com.android.incallui.InCallActivity" }; // InCallActivity
						
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        boolean mustLock = true;
                        if (checkForeground(am, false)) {
                            String currentPackage = foregroundPackage;
                            String currentClass = foregroundClass;
                            for (String pack : callPackNames) {
                                if (currentPackage.compareTo(pack) == 0) {
                                    mustLock = false;
                                    break;
                                }
                            }

                            for (String cls : callClassNames) {
                                if (currentClass.compareTo(cls) == 0) {
                                    mustLock = false;
                                    break;
                                }
                            }
                        }

                        if (!mustLock) {
                            return;
                        }
                    }

                    // When locked, the lock screen is always shown. Otherwise the package must not
                    // be excluded, and its activity must not be excluded (that check applies from
                    // API 14 only). It must also be a non-com.alnotro activity of this app, a
                    // selected app, or match the native hash check.
                    if (locked || (!ManageApplications.isLauncherPackage(testPackage))) {
                        if (locked || (Build.VERSION.SDK_INT < 14)
                                || (!ManageApplications.isCameraGalleryPair(testClass, testPackage))) {
                            if (locked || ((testPackage.compareTo("com.tornetra") == 0)
                                    && (testClass.substring(0, 12).compareTo("com.alnotro.") != 0))
                                    || (AppSelectActivity.isSelected(testPackage, this))
                                    || isLockedPackage(testPackage)) {

                                // The package being locked is remembered and the unlock marker is
                                // cleared, so the unlock applies to this package again.
                                lockedPackage = testPackage;
                                unlockedPackage = "";

                                showLockScreen(3);
                            }
                        }
                    }
                }
            }
        } else {
            forceCheck = false;
            showLockScreen(2);
        }
    }

    /**
     * onCheckSuccess and onCheckFailure call each other only across the pendingCount test. With
     * pendingCount unchanged, the pair ends in one call: deferred is set when pendingCount > 0,
     * and DisableSettingRunnable is posted otherwise.
     */
    @Override
    public final void onCheckSuccess() {

        if (AppSelectActivity.pendingCount > 0) {
            FaceTrainActivity.deferred = true;
        } else {
            onCheckFailure();
        }
    }

    @Override
    public final void onCheckFailure() {

        if (AppSelectActivity.pendingCount > 0) {
            onCheckSuccess();
        } else {
            // DisableSettingRunnable is posted only after more than one start.
            if (startCount > 1) {
                FaceTrainActivity.deferred = false;
                handler.post(new DisableSettingRunnable(this));
            }
        }
    }

    private int startMode = Service.START_STICKY;

    private boolean keyguardPending = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IBinder binder = new FaceLockBinder(this);

    /**
     * The finally block posts ServiceSyncRunnable even if setup throws partway.
     */
    @Override
    public void onCreate() {

        try {
        
            nullErrorCount = 0;

            try {
                Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
                Analytics.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
    
            handler = new Handler();

            unscrambleKey();

            hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
       
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs != null) {
                if (prefs.getBoolean("lockActive", false)) {

                    try {
                        // Inexact repeating wakeup every 15 minutes, with the first one 15 minutes
                        // from now. FLAG_CANCEL_CURRENT replaces any earlier alarm intent.
                        Intent wakeIntent = new Intent(this, ABR.class);
                        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(),
                        0, wakeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + (15 * 60000), (15 * 60000),
                                alarmIntent);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (hasTelephony) {
                TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = mgr.getDeviceId();
            } else {
                deviceId =  null;
            }
            
            // A device id differing from the one MainActivity holds clears both copies.
            if ((MainActivity.deviceId != null) && (MainActivity.deviceId.compareTo(deviceId) != 0))
            {
            	MainActivity.deviceId = null;
                deviceId = null;
            }
            
            AppSelectActivity.deviceId = deviceId;
                                             
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            screenReceiver = new ScreenStateReceiver(this, this);
            IntentFilter screenfilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenfilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenfilter.addAction(Intent.ACTION_USER_PRESENT);

            registerReceiver(screenReceiver, screenfilter);

            // The sticky battery intent is applied once before registering, so battery state is
            // known immediately.
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus != null) {
                batteryReceiver.onReceive(this, batteryStatus);
            }

            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (hasTelephony) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            startMode = loadSettings();
        } finally {

            handler.postDelayed(new ServiceSyncRunnable(this), 1000);
        }
    }

    /**
     * needsRestart is read before monitorThread is cleared. A running monitor means the service
     * was active and may need restarting.
     */
    @Override
    public void onDestroy() {

        Log.i(tag, "Finished");

        boolean needsRestart = (monitorThread != null);

        // Waiters on this object are woken so they see destroyed set.
        synchronized (this) {
            destroyed = true;
            this.notifyAll();
        }
        monitorThread = null;

        if (notificationManager != null) {
            stopForeground(true);
        }

        if (lockSession != null) {
            lockSession.release();
        }

        lockSession = null;

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }

        if (hasTelephony && phoneListener != null) {

            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
        }

        resetLock();
        stateLockHeld = false;

        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs != null) {
                // The wakeup alarm is cancelled only when locking has been turned off.
                if (!prefs.getBoolean("lockActive", false)) {
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    if (alarmIntent == null) {
                        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                                new Intent(this, ABR.class),
                                PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    alarmManager.cancel(alarmIntent);
                    alarmIntent = null;
                }
            }
        } catch (Exception ex) {
                ex.printStackTrace();
        }

        if (FaceViewBase.isActive() && disabled) {
            Toast.makeText(this,
                    showNotification(getText(R.string.not_working)),
                    Toast.LENGTH_LONG).show();
            upgradeNeeded = true;
        } else {
            if (FaceViewBase.isActive() && upgradeNeeded == false && (ManageApplications.Gs(70)).length() > 4) {
                upgradeNeeded = true;
                Toast.makeText(this, showNotification(ManageApplications.Gs(70)),
                        Toast.LENGTH_LONG).show();
            } else {
                // The service starts itself again only if locking is still active; otherwise the
                // user gets a short notice.
                if (needsRestart) {

                    boolean active = false;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    if (prefs != null) {
                        if (prefs.getBoolean("lockActive", false)) {
                            active = true;
                        }
                    }

                    if (active) {
                        startService(new Intent(this, FaceLockService.class));
                    } else {
                        Toast.makeText(this, R.string.disabled, Toast.LENGTH_SHORT).show();
                    }
                }
			}
	    }

		if ((ManageApplications.Gs(70)).length() > 2) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs != null) {
			    SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(ManageApplications.Gs(87), 2);
                editor.commit();
            }
		}
		Analytics.stop();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        if (prefs != null) {
            if (prefs.getBoolean("lockActive", false)) {
                startMode = Service.START_STICKY;
            }
        }
		// firstStart is static, so startCount grows once per process, not once per command.
		if (firstStart) {
			++startCount;
			firstStart = false;
		}
    
        // A non-sticky mode cancels the wakeup alarm so the service is not revived.
        if (startMode == Service.START_NOT_STICKY) {
            try {
                if (alarmIntent != null) {
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(alarmIntent);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            // A setting changed on the main screen takes effect here, unless the library failed
            if (!FaceViewBase.libraryFailed) {
                readSettings(prefs);
                if (prefs.getBoolean("showNotification", true)) {
                    startForegroundWithIcon(prefs.getString("lockColor", "0"));
                } else {
                    stopForeground(true);
                }
            }
                
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            boolean doProcess = true;

            if (intent != null) {

                // A start after boot locks at once. With a pending keyguard lock the lock screen
                // is shown; otherwise reason -1 only schedules the delayed check.
                if (intent.getBooleanExtra("BOOT", false)) {

                    doProcess = false;
                    if (prefs.getBoolean("lockActive", false)) {
                        lockNow();

                        if (keyguardPending) {
                            locked = true;
                            showLockScreen(6);
                        } else {
                            showLockScreen(-1);
                        }
                    }
                }

                // After an upgrade the lock is reset only while the screen is on or its state is
                // unknown.
                if (intent.getBooleanExtra("UPGRADE", false)) {

                    doProcess = false;

                    if ((pm == null) || (pm.isScreenOn())) {
                        resetLock();
                    }

                    restartMonitor(false);
                }
            }

            if (doProcess) {

                restartMonitor(false);
                
                // Only on the first command: with the notification hidden and keyguard locking on,
                // the lock is reset while the screen is on.
                if ((!prefs.getBoolean("showNotification", true)) && (firstCommand)) {
                    if (prefs.getBoolean("kglock", false)) {

                        if ((pm == null) || (pm.isScreenOn())) {
                            resetLock();
                        }
                    }
                }
            }
           
            ManageApplications.loadHomePackages(this.getPackageManager());
        }
        trainingActive = false;
        // A ServiceRefreshRunnable runs 900 ms after every start command.
        handler.postDelayed(new ServiceRefreshRunnable(this), 900);
        firstCommand = false;
        return startMode;
    }
}
