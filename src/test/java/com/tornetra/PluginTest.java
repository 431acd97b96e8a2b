/*
 * Drives the plug-in side of the app through the intents a host automation app would send. The
 * edit screen is opened and one of its three buttons tapped, and the bundle it returns is
 * broadcast back with the fire action. The tests then read the shared "lockActive" preference and
 * the service starts and stops that Robolectric records. Every test begins with locking on, so
 * each command's effect shows against that state.
 */
package com.tornetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    /**
     * Actions and extra keys share one prefix, so the edit action, the fire action, and the blurb
     * and bundle keys stay consistent.
     */
    static final String LOCALE = "com.twofortyfouram.locale.intent.", BLURB = LOCALE + "extra.BLURB", BUNDLE = LOCALE + "extra.BUNDLE";
    static final String MESSAGE = "com.tornetra.extra.STRING_MESSAGE";
    static final String SERVICE = FaceLockService.class.getName();
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // commit writes before it returns, so the receiver in each test reads locking as on from
        // the start.
        prefs.edit().clear().putBoolean("lockActive", true).commit();
    }

    // The host's part: opens the edit screen for a result and taps a button
    Activity edit(int button) {
        Activity edit = Robolectric.buildActivity(EditActivity.class, new Intent(LOCALE + "action.EDIT_SETTING")).setup().get();
        edit.findViewById(button).performClick();
        // A button that did not end the screen fails here, before any result is read.
        assertTrue(edit.isFinishing());
        return edit;
    }

    // The host hands the bundle that the edit screen gave back
    void fire(Bundle bundle) {
        app.sendBroadcast(new Intent(LOCALE + "action.FIRE_SETTING").putExtra(BUNDLE, bundle));
        // The broadcast is delivered only when the main looper runs, so without idling the
        // receiver would not have acted before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bundle bundle(String message) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, message);
        return bundle;
    }

    void fire(String message) { fire(bundle(message)); }

    Bundle result(int button) { return shadowOf(edit(button)).getResultIntent().getBundleExtra(BUNDLE); }

    boolean on() { return prefs.getBoolean("lockActive", false); }

    /**
     * Gives null when nothing is queued, which is how the tests assert that no start or stop
     * happened.
     */
    static String name(Intent i) { return i == null ? null : i.getComponent().getClassName(); }
    /**
     * Each call pops one entry from Robolectric's queue, so a later null means nothing new since
     * the last read.
     */
    String started() { return name(shadowOf(app).getNextStartedService()); }
    String stopped() { return name(shadowOf(app).getNextStoppedService()); }

    @Test
    public void theHostTurnsLockingOffOnAndOver() {
        // Starting from on, disable stops the service, enable starts it again, and toggle from on
        // turns it back off.
        fire(result(R.id.button2));
        assertFalse(on());
        assertEquals(SERVICE, stopped());
        fire(result(R.id.button1));
        assertTrue(on());
        assertEquals(SERVICE, started());
        fire(result(R.id.button3));
        assertFalse(on());
        assertEquals(SERVICE, stopped());
    }

    @Test
    public void eachButtonGivesItsWordAndBackCancels() {
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3};
        String[] words = {"enable", "disable", "toggle"};
        for (int i = 0; i < 3; i++) {
            Activity edit = edit(buttons[i]);
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
            Intent result = shadowOf(edit).getResultIntent();
            assertEquals(words[i], result.getStringExtra(BLURB));
            assertEquals(words[i], result.getBundleExtra(BUNDLE).getString(MESSAGE));
        }
        Activity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        edit.onBackPressed();
        edit.finish(); // on a device Back ends in finish(); Robolectric's onBackPressed skips it
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void fireRules() {
        // Words are matched without regard to case: "DISABLE" and "Enable" act like their
        // lower-case forms, and a repeated command starts or stops nothing.
        fire("enable"); // already on: nothing to start
        assertNull(started());
        fire("DISABLE");
        assertFalse(on());
        assertEquals(SERVICE, stopped());
        fire("disable");
        assertNull(stopped());
        fire("Enable");
        assertTrue(on());
        assertEquals(SERVICE, started());
        // With locking on, an unknown word is expected to turn it off and stop the service.
        fire("anything");
        assertFalse(on());
        assertEquals(SERVICE, stopped());

        // The receiver is called directly so that an intent with a foreign action reaches it; it
        // must change nothing and show no toast.
        new FireReceiver().onReceive(app, new Intent("other.ACTION").putExtra(BUNDLE, bundle("enable")));
        assertFalse(on());
        assertNull(started());
        assertNull(ShadowToast.getLatestToast());

        // A fire with no bundle is expected to show an "exception" toast and leave locking as it
        // was.
        fire((Bundle) null); // no bundle
        assertEquals("exception", ShadowToast.getTextOfLatestToast());
        assertFalse(on());
    }
}
