/*
 * Runs once the rest of the unlock timeout has passed and locks at once if the service is still
 * unlocked and LockState says to lock.
 */
package com.tornetra;

import android.preference.PreferenceManager;

import com.alnotro.LockState;

final class DelayedUnlockRunnable implements Runnable {
	final ScreenStateReceiver receiver;

	DelayedUnlockRunnable(ScreenStateReceiver receiver) {
		this.receiver = receiver;
	}

	public final void run() {
		// Locks on the service object, the same monitor that MonitorThread waits on.
		synchronized (this.receiver.owner) {
			if (!FaceLockService.locked && LockState.shouldLock(PreferenceManager.getDefaultSharedPreferences(this.receiver.owner))) {
				LockState.lockNow();
				FaceLockService.setLocked();
			}

		}
	}
}
