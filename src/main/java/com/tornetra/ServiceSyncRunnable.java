/*
 * Reschedules the service start on whichever thread runs it.
 */
package com.tornetra;

final class ServiceSyncRunnable implements Runnable {
	final FaceLockService owner;

	ServiceSyncRunnable(FaceLockService service) {
		this.owner = service;
	}

	public final void run() {
		FaceLockService.scheduleStart(this.owner);
	}
}
