/*
 * Switches one stored boolean preference off, then stops the service.
 */
package com.tornetra;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class DisableSettingRunnable implements Runnable {
	final FaceLockService owner;

	DisableSettingRunnable(FaceLockService service) {
		this.owner = service;
	}

	public final void run() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.owner);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(ManageApplications.Gs(75), false);
			// commit writes synchronously, so the value is saved before stopSelf runs.
			editor.commit();
		}

		this.owner.stopSelf();
	}
}
