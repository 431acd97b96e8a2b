/*
 * Applies a host app's fire-setting broadcast to the lockActive preference and starts or stops
 * FaceLockService to match it. A message of disable or enable (any case) sets the value, and any
 * other message inverts it. The preference and the service are touched only when the value
 * actually changes.
 */
package com.tornetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public final class FireReceiver extends BroadcastReceiver
{
	private final String tag = "FireReceiver";
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Any other action returns without changing anything.
		if (!intent.getAction().equals("com.twofortyfouram.locale.intent.action.FIRE_SETTING"))
		{
			final String format = "Received unexpected Intent action %s";
			String.format(format, intent.getAction());
			return;
		}
		
		try {
			// A missing bundle or message ends in an exception, which the catch below reports as a
			// toast.
			String message = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE").getString("com.tornetra.extra.STRING_MESSAGE");
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);	
			boolean oldValue = preferences.getBoolean("lockActive", false);
			
			boolean newValue = true;
			
			if (message.equalsIgnoreCase("disable")) {
				newValue = false;
			} else if (message.equalsIgnoreCase("enable")) {
				newValue = true;
			} else {
				// Example: with lockActive true, a toggle message gives false.
				if (!oldValue) {
					newValue = true;
				} else {
					newValue = false;
				}
			}
			
			if (newValue != oldValue) {			
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("lockActive", newValue);
				// commit writes synchronously, so the value is saved before the service starts or
				// stops.
				editor.commit();
				
				Intent ni = new Intent( context, FaceLockService.class );
				if (newValue) {
					context.startService(ni);
				} else {
					context.stopService(ni);
				}
			}
		} catch (Exception e) {
			Toast.makeText(context, "exception", Toast.LENGTH_LONG).show();
			e.printStackTrace();	
		}
	}
}
