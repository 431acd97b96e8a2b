package com.tornetra;

import android.content.DialogInterface;
import android.content.Intent;

//lets the settings app through the lock, then opens the usage access settings

final class UsageAccessSettingsListener
implements
android.content.DialogInterface.OnClickListener
{   

    
    final MainActivity activity;
    
    UsageAccessSettingsListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }
    
    /**
     * tell the service to allow us to briefly open the settings app,<br>
     * then request ACTION_USAGE_ACCESS_SETTINGS.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    	//don't lock if we see the settings app
    	FaceLockService.bypassLock = true;
    	
    	//get our service to allow the settings app to be visible
    	FaceLockService.bypassPackage = "com.android.settings";
        // The bypass fields and the bypass time are all set before startActivity, so the lock
        // service already lets the settings app through when it comes up.
        activity.updatePkgBypassTime(); 
        
        //go into settings
        activity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
        dialoginterface.cancel();
    }
}
