/*
 * Turns battery broadcasts into a shared percentage on FaceLockService.
 */
package com.tornetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryLevelReceiver extends BroadcastReceiver {
	final FaceLockService owner;

	BatteryLevelReceiver(FaceLockService service) {
		super();
		this.owner = service;
	}

	public final void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra("level", -1);
		int scale = intent.getIntExtra("scale", -1);
		// Skips the update when an extra is missing (-1) or scale is zero; e.g. level 37 with
		// scale 50 gives 74.
		if (level >= 0 && scale > 0) {
			FaceLockService.batteryPercent = level * 100 / scale;
		}

	}
}
