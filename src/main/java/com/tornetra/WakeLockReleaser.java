/*
 * Runnable that releases the given wake lock when it runs, and leaves the lock alone if it is no
 * longer held.
 */
package com.tornetra;

import android.os.PowerManager;

final class WakeLockReleaser implements Runnable {
    final ScreenStateReceiver receiver;
    private final PowerManager.WakeLock wakeLock;

    WakeLockReleaser(ScreenStateReceiver screenStateReceiver, PowerManager.WakeLock wakeLock) {
        this.receiver = screenStateReceiver;
        this.wakeLock = wakeLock;
    }

    @Override
    public final void run() {
        // Releasing a lock that is not held can throw, so the isHeld check lets a late or repeated
        // run pass without error.
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }
}
