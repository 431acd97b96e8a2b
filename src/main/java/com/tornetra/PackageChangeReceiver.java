/*
 * Listens for package added, removed and changed broadcasts and forwards each action, with its
 * package name, to owner.handlePackageEvent.
 */
package com.tornetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * passes package added, removed and changed broadcasts on to ManageApplications.
 */

final class PackageChangeReceiver
extends BroadcastReceiver
{   
	final ManageApplications owner;    
	PackageChangeReceiver(ManageApplications manageapplications)
	{
		
		owner = manageapplications;

	}    
	
	final void register()
	{   
		IntentFilter intentfilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		intentfilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentfilter.addAction("android.intent.action.PACKAGE_CHANGED");
		// These broadcasts carry a package: URI, so the filter needs the package data scheme to
		// match any of them.
		intentfilter.addDataScheme("package");
		owner.registerReceiver(this, intentfilter);
	}   
	
	public final void onReceive(Context context, Intent intent)
	{ 
		String action = intent.getAction();
		android.net.Uri uri = 	intent.getData();
		// For a URI such as package:com.example.app, the scheme-specific part is the bare package
		// name.
		String packageName = uri.getEncodedSchemeSpecificPart();        
		owner.handlePackageEvent(action, packageName);
	}    
	
	

}
