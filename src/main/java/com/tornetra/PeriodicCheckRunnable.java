/*
 * Reschedules the service start and restarts monitoring at most once per 3,900,000 ms (65
 * minutes), and only while the screen is on or no power service is available.
 */
package com.tornetra;

import android.content.Context;
import android.os.PowerManager;

final class PeriodicCheckRunnable implements Runnable {
	final FaceLockService owner;

	PeriodicCheckRunnable(FaceLockService service) {
		this.owner = service;
	}

	public final void run() {
		long now = System.currentTimeMillis();
		PowerManager powerManager = (PowerManager) this.owner.getSystemService(Context.POWER_SERVICE);
		if ((powerManager == null || powerManager.isScreenOn()) && now - this.owner.displayInterval > 3900000L) {
			// The time is stamped before the call, so a failing scheduleStart does not retry on
			// every run.
			this.owner.displayInterval = now;

			try {
				FaceLockService.scheduleStart(this.owner);
			} catch (Exception e) {
				;
			}

			this.owner.restartMonitor(true);
		}

	}
}
