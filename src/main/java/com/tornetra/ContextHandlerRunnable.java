/*
 * Deferred task posted by VersionCheckThread that starts service monitoring with the stored
 * context and handler, and does nothing if either is null.
 */
package com.tornetra;

import android.content.Context;
import android.os.Handler;

final class ContextHandlerRunnable implements Runnable {
	final VersionCheckThread owner;
	private final Handler handler;
	private final Context context;

	ContextHandlerRunnable(VersionCheckThread thread, Handler handler, Context context) {
		this.owner = thread;
		this.handler = handler;
		this.context = context;
	}

	public final void run() {
		if (this.handler != null && this.context != null) {
			FaceLockService.startMonitoring(this.context, this.handler);
		}

	}
}
