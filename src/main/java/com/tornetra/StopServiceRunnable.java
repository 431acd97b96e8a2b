/*
 * Given the main activity, clears lockActive in the default preferences, stops FaceLockService and
 * finishes the activity.
 */
package com.tornetra;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Turns locking off, stops the lock service and closes the activity.
 */

final class StopServiceRunnable
implements Runnable
{   

    final MainActivity activity;
    
    StopServiceRunnable(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final void run()
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("lockActive", false);
            // commit writes synchronously, so lockActive is already false when the service is
            // stopped. If no preferences are returned, only the flag write is skipped.
            editor.commit();
        }
        Intent intent = new Intent(activity,FaceLockService.class);
        activity.stopService(intent);
        activity.finish();
    }
}
