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
			if (!FaceLockService.isLockActive()) {
				if (!FaceLockService.isBlocked(this.owner)
						&& SystemClock.elapsedRealtime() > this.owner.lastCheckTime + 2500L) {
					FaceLockService.onLockTimeout();
				}
			} else {
				FaceLockService.lastForegroundApp = "";
			}
		}

		if (intent.getAction().compareTo("android.intent.action.SCREEN_ON") == 0) {
			if (keyguardLock) {
				KeyguardHelper.disableKeyguard2(this.owner);
			}

			FaceLockService.graceCount = 0;
			synchronized (this) {
				this.owner.paused = false;
				if (keyguardLock && !FaceLockService.isBlocked(this.owner) && FaceLockService.isLockRequired(prefs)) {
					if (SystemClock.elapsedRealtime() > this.owner.lastCheckTime + 2500L) {
						FaceLockService.onLockTimeout();
					} else {
						FaceLockService.graceCount = 10;
					}

					FaceLockService.onLockApplied();
				}
			}

			if (FaceLockService.pendingLock) {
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
				if (keyguardLock && (LockState.isUnlocked() || LockState.isTimeoutEnabled()) && !FaceLockService.isBlocked(this.owner)) {
					if (LockState.shouldLock(prefs)) {
						LockState.lockNow();
						FaceLockService.onLockApplied();
					} else {
						long remaining = FaceLockService.lockDelayMs - (SystemClock.elapsedRealtime() - FaceLockService.lastActivityTime);
						this.owner.handler.postDelayed(new DelayedUnlockRunnable(this), remaining < 100L ? 100L : remaining + 100L);
					}
				}
			}

			if (keyguardLock && !FaceLockService.isBlocked(this.owner)) {
				PowerManager powerManager = (PowerManager) context.getSystemService("power");
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, "launch5_Lock");
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}

				this.owner.handler.postDelayed(new DelayedLockRunnable(this), 500L);
				this.owner.handler.postDelayed(new WakeLockReleaser(this, wakeLock), 1600L);
			}
		}

	}
}
