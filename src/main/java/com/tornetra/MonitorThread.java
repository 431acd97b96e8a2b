/*
 * Background loop that runs until the service is destroyed. It re-locks once the unlock timeout
 * has passed and polls the foreground app while monitoring is not paused. Timed waits on the
 * service object set the pace: 55 ms per pass, or 110 ms while paused. A notify on that object
 * ends a wait early.
 */
package com.tornetra;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

final class MonitorThread extends Thread {
	final FaceLockService owner;

	MonitorThread(FaceLockService service) {
		super();
		this.owner = service;
	}

	public final void run() {
		try {
			// Failing to lower the priority is logged, and the loop still runs.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ActivityManager activityManager = (ActivityManager) this.owner.getSystemService(Context.ACTIVITY_SERVICE);

		while (!this.owner.destroyed) {
			// Fires only when the timeout is enabled, the service is unlocked and an unlock time
			// is recorded; e.g. timeoutMillis 30000 and an unlock 31 s ago trigger it.
			if (FaceLockService.isTimeoutEnabled() && !FaceLockService.locked && FaceLockService.unlockTime > 0L
					&& SystemClock.elapsedRealtime() - FaceLockService.unlockTime > FaceLockService.timeoutMillis) {
				if (FaceLockService.updateForeground(this.owner, activityManager)) {
					FaceLockService.lockedPackage = this.owner.foregroundPackage;
				}

				FaceLockService.clearUnlockTime();
				FaceLockService.resetLock();
			}

			if (!this.owner.paused) {
				this.owner.pollForeground();
			}

			try {
				synchronized (this.owner) {
					this.owner.wait(this.owner.paused ? 110 : 55);
					if (this.owner.paused) {
						// While paused, each pass lowers delayCounter by 2, clamped at 0; e.g. 3
						// becomes 1, then 0.
						if (FaceLockService.delayCounter >= 2) {
							FaceLockService.delayCounter -= 2;
						} else {
							FaceLockService.delayCounter = 0;
						}
					}
				}
			} catch (InterruptedException e) {
				;
			}
		}

	}
}
