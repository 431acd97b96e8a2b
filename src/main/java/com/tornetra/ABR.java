/*
 * On any broadcast it makes sure FaceLockService holds a partial wake lock, marks the next start
 * as a first start, and starts the service.
 */
package com.tornetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class ABR extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Creation, acquire and the flag are done together under FaceLockService.stateLock.
		synchronized (FaceLockService.stateLock) {
			if (FaceLockService.wakeLock == null) {
				PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				FaceLockService.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLS_Lock");
			}
			// Checked so that repeated broadcasts don't acquire the lock again.
			if (!FaceLockService.wakeLock.isHeld()) {
					FaceLockService.wakeLock.acquire();
			}
			
			FaceLockService.firstStart = true;
		}
		context.startService(new Intent(context, FaceLockService.class));
	}
}
