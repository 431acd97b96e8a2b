package com.tornetra;

import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ManageApplicationsHandler
extends Handler
{    
	final ManageApplications owner;    
	ManageApplicationsHandler(ManageApplications manageapplications)
	{ 
		owner = manageapplications;
	}    
	
	/**
	 * handle messages from the ManageApplications app chooser 
	 * and its label and icon loader thread
	 */
	public final void handleMessage(Message message)
	{ 
		Bundle bundle = message.getData();
		String packageName = null;
		if (bundle != null)
			packageName = bundle.getString("PackageName");
		switch (message.what)
		{ 
		case 1: // (re)load the app list
		{
			if (!owner.firstLoad)
			{
				owner.setAppList(owner.getInstalledApps());
			}      
			owner.initListAdapter(owner.filterOption);
			
			// Message 9 finishes the load: it sorts and, on the first load, attaches the adapter
			// and shows the list.
			owner.handler.sendEmptyMessage(9);
			break;
		} 

		case ManageApplications.PACKAGE_REMOVED:
		{
			if (packageName == null)
				break;
			List removed = new ArrayList();
			removed.add(packageName);
			owner.adapter.removePackages(removed);
			break;
		}
		
		case 4: // apps filter changed
		{
			int filter = message.arg1;
			if (filter == owner.filterOption)
				break;
			owner.filterOption = filter;
			boolean filtered = owner.adapter.applyFilter(owner.filterOption);
			// applyFilter returns false when a shown app has no entry. The filter is then set to
			// 2, which matchesFilter lets every app through, the list is reloaded, and the wanted
			// filter is kept as pending.
			if (!filtered)
			{      
				// not all entries known yet, reload and filter afterwards
				owner.clearPreviousApps();
				owner.filterOption = 2;
				owner.handler.sendEmptyMessage(1);
				owner.sendSortMessage(filter);
			} 
			break;
		} 
		
		case ManageApplications.PACKAGE_ADDED:
		{
			if (packageName == null)
				break;
			// Outside a refresh, an added package is looked up and added with its stats. During one,
			// it is marked TRUE in pendingPackages, to be replayed by case 9.
			if (!owner.refreshing)
			{        
				try
				{ 
					 owner.packageManager.getApplicationInfo(packageName,0);
					 owner.handlePackageEvent("android.intent.action.PACKAGE_ADDED", packageName);
				}
				catch (PackageManager.NameNotFoundException namenotfoundexception)
				{           
				}        
			} 
			else
			{
				Boolean pending = (Boolean)owner.pendingPackages.get(packageName);
				if (pending == null || pending.equals(Boolean.FALSE))
					owner.pendingPackages.put(packageName, Boolean.TRUE);
			}   
			break;
		}
		
		case 6: // package with its sizes
		{ 
			if (packageName == null)
				break;
 			// bundle is not null here, because packageName was read from it.
 			PackageStats packagestats = 
 					(PackageStats)bundle.getParcelable("ApplicationPackageStats");
			owner.adapter.addPackage(packageName, packagestats);
			break;
		}
		
		case 7: // label or icon loaded
		{
			AppEntry appentry = (AppEntry)message.obj;
			if (appentry != null)
				owner.adapter.updateEntry(appentry);
			break;
		}
		
		case 8: // all labels loaded

			owner.markLoaded();
			// Once all labels are loaded, message 9 finishes the refresh or the load.
			owner.handler.sendEmptyMessage(9);
			break;

		case 9:
			if (owner.refreshing)
			{
				owner.hideProgress();            
				owner.finishRefresh();                
				// Queued events are replayed after the refresh: TRUE entries as added and any
				// other value as removed. The map is cleared afterwards.
				Iterator iterator = owner.pendingPackages.keySet().iterator();                
				do
				{                    
					if (!iterator.hasNext())
						break;
					String pendingPackage = (String)iterator.next();                    
					if (owner.pendingPackages.get(pendingPackage) == Boolean.TRUE)
						owner.handlePackageEvent("android.intent.action.PACKAGE_ADDED", pendingPackage);
					else
						owner.handlePackageEvent("android.intent.action.PACKAGE_REMOVED", pendingPackage);
				} 
				while (true);                
				owner.pendingPackages.clear();              
				}        
			else if (owner.reloadRequested)
			{
				owner.reloadApps();                
				owner.clearReloadRequest();                
				// After the reload, message 9 is sent again so that the next pass sorts and shows
				// the list.
				owner.handler.sendEmptyMessage(9);                
				}            
			else
			{              
				// Sorting happens before the adapter is attached, so the first list shown is
				// already in order.
				owner.adapter.resort();               
				if (owner.firstLoad)
				{
					owner.showList();                    
					owner.listView.setAdapter(owner.adapter);                    
					owner.hideProgress();                
					}                
				}            
			break;

		default:
			break;
		}    
	}
	
	
}
