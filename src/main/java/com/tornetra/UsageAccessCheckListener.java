package com.tornetra;

import android.content.DialogInterface;
import android.os.Build;

/**
 * Cancels the dialog; on API 22 and up, shows dialog 39<br>
 * if usage access has not been granted.
 */
final class UsageAccessCheckListener 
implements
android.content.DialogInterface.OnClickListener
{    
	final MainActivity activity;
	UsageAccessCheckListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
		// Usage access is only checked from API 22 up; on older versions this click only closes
		// the dialog.
		if (Build.VERSION.SDK_INT >= 22)
		{
			//only show it while usage access is still missing
			if (!activity.hasUsageStatsAccess())
				activity.showDialog(39);
		}
	}

}
