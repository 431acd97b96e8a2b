/*
 * Starts FaceLockService after boot with BOOT set, or with UPGRADE set when the broadcast's UID
 * extra equals this process's UID; any other broadcast is ignored.
 */
package com.tornetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FaceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent startupIntent = new Intent(context, FaceLockService.class);
            if (intent.getAction().compareTo(Intent.ACTION_BOOT_COMPLETED) == 0) {
                startupIntent.putExtra("BOOT", true);
            } else if (android.os.Process.myUid() == intent.getIntExtra("android.intent.extra.UID", -1)) {
                startupIntent.putExtra("UPGRADE", true);                
            } else {
            	return;
            }

            context.startService(startupIntent);
        } catch (Exception e) {
            // Exceptions are only logged.
            e.printStackTrace();
        }
    }
}
