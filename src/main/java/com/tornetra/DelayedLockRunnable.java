/*
 * Posted by ScreenStateReceiver after screen-off to show the service's lock screen with argument
 * 5.
 */
package com.tornetra;

final class DelayedLockRunnable implements Runnable {
	final ScreenStateReceiver receiver;

	DelayedLockRunnable(ScreenStateReceiver receiver) {
		this.receiver = receiver;
	}

	public final void run() {
		this.receiver.owner.showLockScreen(5);
	}
}
