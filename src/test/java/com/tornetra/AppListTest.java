/*
 * Robolectric tests of the locked-apps list and the protected-app picker, using fake packages from
 * ShadowPackageManager. setUp clears the default preferences and FaceLockService.flPref, builds
 * MainActivity so the selection store has its data path, and installs Alpha, Beta and the system
 * app Gamma. The tests open ManageApplications with the intent of its preference, wait for its
 * background loader, and read the ticked rows. They also check that ticks persist and reach the
 * service, the all/downloaded filters, package broadcasts, the restricted-package warning and
 * AppSelectActivity.
 */
package com.tornetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    Application app;
    SharedPreferences prefs;
    ShadowPackageManager pm;
    MainActivity main;
    /**
     * SYS marks a system app. UPD is a system app that has been updated, and the downloaded filter
     * keeps it.
     */
    static final int SYS = ApplicationInfo.FLAG_SYSTEM, UPD = SYS | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Clears the default preferences so ticks and settings from earlier steps start empty.
        prefs.edit().clear().commit();
        pm = shadowOf(app.getPackageManager());
        FaceLockService.flPref = "";
        // sets the data path of the selection store, as the app does
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        install("com.example.alpha", "Alpha", 0);
        install("com.example.beta", "Beta", 0);
        install("com.example.gamma", "Gamma", SYS);
    }

    void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Each app gets an activity with a MAIN/LAUNCHER filter, the kind of app these tests
        // expect to see in the list.
        pm.installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter(Intent.CATEGORY_LAUNCHER));
    }

    static IntentFilter filter(String category) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        return filter;
    }

    void broadcast(String action, String pkg) {
        // Package broadcasts carry the package as "package:<name>" data.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent preference(int title) {
        PreferenceScreen screen = main.getPreferenceScreen();
        // There is no bound on the loop, so the preference with that title must exist.
        for (int i = 0; ; i++) {
            Preference p = screen.getPreference(i);
            if (app.getString(title).contentEquals(p.getTitle())) return p.getIntent();
        }
    }

    ActivityController<ManageApplications> open() throws Exception {
        ActivityController<ManageApplications> c =
                Robolectric.buildActivity(ManageApplications.class, preference(R.string.P_LockedApps)).setup();
        idle();
        // Apps load on the appLoader thread. The join waits up to 5 s, and the idle afterwards
        // lets posted results reach the list.
        c.get().appLoader.join(5000);
        idle();
        return c;
    }

    /** The rows on screen: label, "+" when ticked. */
    static List<String> rows(ManageApplications a) {
        List<String> out = new ArrayList<>();
        ListView list = a.getListView();
        // Only laid-out child views are read; comparing with the adapter count makes sure every
        // row is on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView t = list.getChildAt(i).findViewById(R.id.apptitle);
            out.add(t.getText() + (t.isChecked() ? "+" : ""));
        }
        assertEquals(list.getAdapter().getCount(), out.size());
        return out;
    }

    static void tap(ManageApplications a, String label) {
        ListView list = a.getListView();
        int pos = rows(a).indexOf(label);
        // The position also serves as the row id.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        idle();
    }

    static void menu(ManageApplications a, int item) {
        shadowOf(a).clickMenuItem(item); // 0: all, 1: downloaded
        idle();
    }

    @Test
    public void lockedAppsAreTickedAndKept() throws Exception {
        ActivityController<ManageApplications> c = open();
        ManageApplications a = c.get();
        assertEquals(List.of("Alpha", "Beta", "Gamma"), rows(a));
        // The row shows an icon loaded for the app, not the list's default one.
        assertNotSame(a.defaultIcon, ((ImageView) a.getListView().getChildAt(0).findViewById(R.id.appicon)).getDrawable());
        tap(a, "Alpha");
        tap(a, "Gamma");
        assertEquals(List.of("Alpha+", "Beta", "Gamma+"), rows(a));
        // Destroying and reopening the screen shows that the ticks were stored, not only held in
        // memory.
        c.pause().stop().destroy();
        c = open();
        assertEquals(List.of("Alpha+", "Beta", "Gamma+"), rows(c.get()));
        tap(c.get(), "Alpha+");
        c.pause().stop().destroy();
        assertEquals(List.of("Alpha", "Beta", "Gamma+"), rows(open().get()));

        // the service reads the same selection
        prefs.edit().putBoolean("lockActive", true).putBoolean("newhlock", true).commit();
        // lockActive and newhlock are set before the service is created. The reflective calls pass
        // MD5 digests of package names, and only the still-ticked Gamma gives true.
        FaceLockService service = Robolectric.buildService(FaceLockService.class).create().get();
        Method f = FaceLockService.class.getDeclaredMethod("F", byte[].class);
        f.setAccessible(true);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        assertEquals(true, f.invoke(service, md5.digest("com.example.gamma".getBytes())));
        assertEquals(false, f.invoke(service, md5.digest("com.example.alpha".getBytes())));
        assertEquals(false, f.invoke(service, md5.digest("com.example.beta".getBytes())));
        service.onDestroy();
    }

    @Test
    public void filtersLeaveOutLaunchersThisAppAndSystemApps() throws Exception {
        install("org.adw.launcher", "Adw", 0);
        install("com.example.home", "Home", 0);
        pm.addIntentFilterForActivity(new ComponentName("com.example.home", "com.example.home.Main"),
                filter(Intent.CATEGORY_HOME));
        install("com.example.upd", "Upd", UPD);
        ManageApplications a = open().get();
        // The HOME-filtered app and the first extra package are both left out. The latter has only
        // a LAUNCHER filter like Alpha, so it is excluded by its package name, and this app does
        // not appear either.
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Upd"), rows(a));
        // Downloaded hides Gamma, which is SYS, but keeps Upd, an updated system app; menu 0 shows
        // all again.
        menu(a, 1);
        assertEquals(List.of("Alpha", "Beta", "Upd"), rows(a));
        menu(a, 0);
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Upd"), rows(a));
    }

    @Test
    public void appsInstalledOrRemovedWhileOpenAppearOrGo() throws Exception {
        ManageApplications a = open().get();
        tap(a, "Beta");
        install("com.example.delta", "Delta", 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.delta");
        // Delta is added in label order, and Beta's tick survives the update.
        assertEquals(List.of("Alpha", "Beta+", "Delta", "Gamma"), rows(a));

        ComponentName alpha = new ComponentName("com.example.alpha", "com.example.alpha.Main");
        // The filter, activity and package are all removed before the broadcast so no trace of
        // Alpha remains.
        pm.clearIntentFilterForActivity(alpha);
        pm.removeActivity(alpha);
        pm.removePackage("com.example.alpha");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.alpha");
        assertEquals(List.of("Beta+", "Delta", "Gamma"), rows(a));

        menu(a, 1);
        install("com.example.sys", "Sys", SYS);
        install("com.example.upd", "Upd", UPD);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.sys");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.upd");
        // While the downloaded filter is on, an added system app stays hidden and an updated one
        // shows.
        assertEquals(List.of("Beta+", "Delta", "Upd"), rows(a));

        // a changed package reloads the list
        install("com.example.echo", "Echo", 0);
        // A changed package reloads the whole list on appLoader, so the test joins the loader
        // again.
        broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.echo");
        a.appLoader.join(5000);
        idle();
        assertEquals(List.of("Beta+", "Delta", "Echo", "Upd"), rows(a));

        // an app the screen finds added once its list is loaded shows at once
        install("com.example.fox", "Fox", 0);
        // Called directly, without a broadcast, after the list has loaded; the row shows at once.
        a.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.fox");
        idle();
        assertEquals(List.of("Beta+", "Delta", "Echo", "Fox", "Upd"), rows(a));
    }

    @Test
    public void restrictedPackageWarnsUnlessKeyguardLock() throws Exception {
        install("com.android.vending", "Play", SYS);
        ManageApplications a = open().get();
        // Tapping this package shows dialog 2 with the MgA_WarnProt text instead of ticking the
        // row.
        tap(a, "Play");
        assertEquals(2, (int) shadowOf(a).getLastShownDialogId());
        assertEquals(app.getText(R.string.MgA_WarnProt),
                shadowOf((AlertDialog) shadowOf(a).getDialogById(2)).getMessage());
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Play"), rows(a));

        // With kglock on, the same tap ticks the row.
        prefs.edit().putBoolean("kglock", true).commit();
        tap(a, "Play");
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Play+"), rows(a));
    }

    @Test
    public void chosenProtectedAppIsSelected() throws Exception {
        AppSelectActivity s = Robolectric.buildActivity(AppSelectActivity.class,
                preference(R.string.MgA_Protected_app)).setup().get();
        // Waits up to 250 × 20 ms = 5 s for the click listener, which appears once the apps have
        // loaded.
        for (int i = 0; i < 250 && s.listView.getOnItemClickListener() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // the three apps and this one
        assertEquals(4, s.listView.getAdapter().getCount());
        // Rows are in label order, so Beta is at index 1 after Alpha.
        assertEquals("Beta", ((AppEntry2) s.listView.getAdapter().getItem(1)).label);
        s.listView.performItemClick(s.listView.getChildAt(1), 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Protect Beta with FaceLock?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(s.isFinishing());
        // The chosen app's package name is stored under flpref, and the locked-apps list then
        // shows it ticked.
        assertEquals("com.example.beta", prefs.getString("flpref", null));
        assertTrue(AppSelectActivity.isSelected("com.example.beta", app));
        assertFalse(AppSelectActivity.isSelected("com.example.alpha", app));
        // the locked apps' list ticks it too
        assertEquals(List.of("Alpha", "Beta+", "Gamma"), rows(open().get()));
    }
}
