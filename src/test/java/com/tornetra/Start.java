/*
 * Walks through the app's first launch from start to finish. The launcher intent opens the main
 * settings screen, ticking "lockActive" there queues a service start, and that queued intent
 * starts the service. It then prints the screen's title, each preference with its tick mark and
 * summary, whether the service still runs, and its notification title.
 */
package com.tornetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The start: launches the launcher activity as Android would, turns locking on there, starts the
 * service that asks for and prints what the screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The same main and launcher intent a home screen uses, so the activity starts as it would
        // from the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        PreferenceScreen screen = main.getPreferenceScreen();
        ((CheckBoxPreference) screen.findPreference("lockActive")).setChecked(true);
        // Pops the start queued by ticking the box, so the service runs with that exact intent.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<FaceLockService> service = Robolectric.buildService(FaceLockService.class, started).create().startCommand(0, 1);

        System.out.println("== " + main.getTitle());
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            // Only check boxes get a mark; other preferences print just their title and summary.
            String state = (p instanceof CheckBoxPreference) ? (((CheckBoxPreference) p).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println("  " + p.getTitle() + state + (p.getSummary() != null ? " - " + p.getSummary() : ""));
        }
        // "android.title" is the notification's title extra.
        System.out.println("== " + started.getComponent().getShortClassName() + " running: "
                + !shadowOf(service.get()).isStoppedBySelf() + ", notification: "
                + shadowOf(service.get()).getLastForegroundNotification().extras.getCharSequence("android.title"));
    }
}
