/*
 * Reschedules the service start, then releases the service's wake lock.
 */
package com.tornetra;

final class ServiceRefreshRunnable implements Runnable {
	final FaceLockService owner;

	ServiceRefreshRunnable(FaceLockService service) {
		this.owner = service;
	}

	public final void run() {
		FaceLockService.scheduleStart(this.owner);
		FaceLockService.releaseWakeLock();
	}
}
