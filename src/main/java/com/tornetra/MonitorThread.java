package com.tornetra;

import android.app.ActivityManager;
import android.os.SystemClock;

final class MonitorThread extends Thread {
	final FaceLockService owner;

	MonitorThread(FaceLockService service) {
		super();
		this.owner = service;
	}

	public final void run() {
		try {
			android.os.Process.setThreadPriority(10);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ActivityManager activityManager = (ActivityManager) this.owner.getSystemService("activity");

		while (!this.owner.destroyed) {
			if (FaceLockService.isLockActive() && !FaceLockService.isLocked() && FaceLockService.lastActivityTime > 0L
					&& SystemClock.elapsedRealtime() - FaceLockService.lastActivityTime > FaceLockService.lockDelayMs) {
				if (FaceLockService.checkForegroundViaUsage(this.owner, activityManager)) {
					FaceLockService.lastForegroundApp = this.owner.foregroundPackage;
				}

				FaceLockService.resetLockTimers();
				FaceLockService.notifyLockDue();
			}

			if (!this.owner.paused) {
				this.owner.pollForeground();
			}

			try {
				synchronized (this.owner) {
					this.owner.wait((long) (this.owner.paused ? 110 : 55));
					if (this.owner.paused) {
						if (FaceLockService.graceCount >= 2) {
							FaceLockService.graceCount += -2;
						} else {
							FaceLockService.graceCount = 0;
						}
					}
				}
			} catch (InterruptedException e) {
				;
			}
		}

	}
}
