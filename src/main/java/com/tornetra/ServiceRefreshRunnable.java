package com.tornetra;

final class ServiceRefreshRunnable implements Runnable {
	final FaceLockService owner;

	ServiceRefreshRunnable(FaceLockService service) {
		this.owner = service;
	}

	public final void run() {
		FaceLockService service = this.owner;
		FaceLockService.scheduleStart(service);
		FaceLockService.releaseWakeLock();
	}
}
