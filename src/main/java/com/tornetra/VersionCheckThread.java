/*
 * Performs a throttled HTTP check for the given version. On one specific reply it sets the
 * service's disabled flag and starts monitoring 1.5 s later. A shared startCount and
 * startThreshold, guarded by FaceLockService.startLock, decide whether a run goes ahead. Each
 * attempt moves the threshold to baseTick + 8, any response to baseTick + 140, and a matching
 * reply to baseTick + 2. Once the request is attempted, the connection is closed and
 * clearStartThread is called in finally.
 */
package com.tornetra;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class VersionCheckThread extends Thread {
	private final Context context;
	private final Handler handler;
	private final int version;
	private final int baseTick;

	VersionCheckThread(int tick, Context context, int version, Handler handler) {
		super();
		this.baseTick = tick;
		this.context = context;
		this.version = version;
		this.handler = handler;
	}

	public final void run() {
		synchronized (FaceLockService.startLock) {
			if (FaceLockService.startCount < FaceLockService.startThreshold) {
				// Returns before the try, so this path makes no request and does not call
				// clearStartThread.
				return;
			}
			FaceLockService.startThreshold = this.baseTick + 8;
		}

		HttpURLConnection connection = null;

		try {
			String defaultPath = ManageApplications.Gs(84);
			// The path is "l" when hasCompanionApp is true, and a stored default otherwise. The
			// version number is appended after it.
			String path = FaceLockService.hasCompanionApp(this.context) ? "l" : defaultPath;
			String address = new StringBuilder(String.valueOf(ManageApplications.Gs(78))).append(path)
					.append(this.version).toString();
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setInstanceFollowRedirects(true);
			connection.setConnectTimeout(6000);
			connection.setReadTimeout(4000);
			BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
			InputStreamReader reader = new InputStreamReader(stream);
			char[] buffer = new char[256];
			int read = reader.read(buffer);
			// Keeps only the first read of at most 256 chars. End of stream returns -1, which
			// gives an empty body.
			String body = read > 0 ? new String(buffer).substring(0, read) : "";
			int responseCode = connection.getResponseCode();
			// Any response that gets this far moves the next check 140 ticks out. Error statuses
			// usually throw from getInputStream first, which leaves the threshold at baseTick + 8.
			FaceLockService.startThreshold = this.baseTick + 140;
			// A matching reply marks the check as passed and restarts monitoring shortly after
			if (responseCode == 200 && body.compareTo(ManageApplications.Gs(77)) == 0) {
				FaceLockService.disabled = true;
				if (this.handler != null) {
					this.handler.postDelayed(new ContextHandlerRunnable(this, this.handler, this.context), 1500L);
				}
				FaceLockService.startThreshold = this.baseTick + 2;
			}
			Integer.toString(responseCode);
		} catch (Exception e) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			FaceLockService.clearStartThread();
		}
	}
}
