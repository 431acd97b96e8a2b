/*
 * Reacts to screen and unlock broadcasts to drive the service's locking. Any action other than
 * USER_PRESENT first either may reset the delay or clears lockedPackage, depending on whether the
 * timeout is enabled. SCREEN_ON then unpauses monitoring and may mark the service locked and show
 * the lock screen. SCREEN_OFF pauses monitoring and then either locks at once or schedules a
 * DelayedUnlockRunnable for the rest of the timeout. It also holds a partial wake lock while a
 * delayed lock screen is shown. Keyguard handling applies only when both the kglock and lockActive
 * preferences are true.
 */
package com.tornetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.alnotro.KeyguardHelper;
import com.alnotro.LockState;

final class ScreenStateReceiver extends BroadcastReceiver {
	private FaceLockService service;
	final FaceLockService owner;

	ScreenStateReceiver(FaceLockService owner, FaceLockService service) {
		super();
		this.owner = owner;
		this.service = service;
	}

	public final void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.owner);
		boolean keyguardLock;
		if (prefs != null) {
			keyguardLock = prefs.getBoolean("kglock", false) && prefs.getBoolean("lockActive", false);
		} else {
			keyguardLock = false;
		}

		if (intent.getAction().compareTo("android.intent.action.USER_PRESENT") != 0) {
			if (!FaceLockService.isTimeoutEnabled()) {
				if (!FaceLockService.isCallActive(this.owner)
						&& SystemClock.elapsedRealtime() > this.owner.lastCheckTime + 2500L) {
					FaceLockService.resetDelay();
				}
			} else {
				FaceLockService.lockedPackage = "";
			}
		}

		if (intent.getAction().compareTo("android.intent.action.SCREEN_ON") == 0) {
			if (keyguardLock) {
				KeyguardHelper.disableKeyguard(this.owner);
			}

			FaceLockService.delayCounter = 0;
			// Synchronizes on the receiver itself, not on the service.
			synchronized (this) {
				this.owner.paused = false;
				if (keyguardLock && !FaceLockService.isCallActive(this.owner) && FaceLockService.shouldLock(prefs)) {
					if (SystemClock.elapsedRealtime() > this.owner.lastCheckTime + 2500L) {
						FaceLockService.resetDelay();
					} else {
						// Within 2500 ms of a call ending, delayCounter is set to 10 instead of
						// being reset.
						FaceLockService.delayCounter = 10;
					}

					FaceLockService.setLocked();
				}
			}

			// Refreshes the foreground app before showing the lock screen.
			if (FaceLockService.locked) {
				this.owner.pollForeground();
				this.owner.showLockScreen(-1);
			}
		} else if (intent.getAction().compareTo("android.intent.action.USER_PRESENT") != 0
				&& intent.getAction().compareTo("android.intent.action.SCREEN_OFF") == 0) {
			if (keyguardLock) {
				KeyguardHelper.dismissKeyguard();
			}

			synchronized (this) {
				this.owner.paused = true;
				if (keyguardLock && (LockState.isUnlocked() || LockState.isTimeoutEnabled()) && !FaceLockService.isCallActive(this.owner)) {
					if (LockState.shouldLock(prefs)) {
						LockState.lockNow();
						FaceLockService.setLocked();
					} else {
						long remaining = FaceLockService.timeoutMillis - (SystemClock.elapsedRealtime() - FaceLockService.unlockTime);
						// Waits out the rest of the timeout plus 100 ms, with a floor of 100 ms;
						// e.g. a 30000 ms timeout with 12000 ms since unlock gives 18100 ms, and
						// an expired timeout gives 100 ms.
						this.owner.handler.postDelayed(new DelayedUnlockRunnable(this), remaining < 100L ? 100L : remaining + 100L);
					}
				}
			}

			if (keyguardLock && !FaceLockService.isCallActive(this.owner)) {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// The partial wake lock keeps the CPU running so the lock screen posted at 500 ms
				// can appear before WakeLockReleaser runs at 1600 ms.
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "launch5_Lock");
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}

				this.owner.handler.postDelayed(new DelayedLockRunnable(this), 500L);
				this.owner.handler.postDelayed(new WakeLockReleaser(this, wakeLock), 1600L);
			}
		}

	}
}
