/*
 * Backs the app chooser list with three structures: apps holds every ApplicationInfo, shown holds
 * the filtered and sorted subset that the ListView displays, and entries maps package names to
 * AppEntry rows. rebuildDisplayList or applyFilter fill entries and shown. After that, addPackage,
 * removePackages, updateEntry and setEntryChecked change them in place and call
 * notifyDataSetChanged. getCount, getItem and getView read only shown, so shown must be set before
 * the adapter is attached.
 */
package com.tornetra;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class AppListAdapter
extends BaseAdapter
{    
	final ManageApplications owner; 
	private List apps;     
	private List shown;     
	/**
	 * When saved entries exist, this is the owner's savedEntries map itself, so puts and removes
	 * here change that map too.
	 */
	Map entries;    
	ApplicationInfo.DisplayNameComparator applicationinfo_displaynamecomparator;    
	TotalSizeComparator totalsizecomparator;    
	
	public AppListAdapter(ManageApplications manageapplications, List list)
	{ 
		owner = manageapplications; 
		apps = list;
	} 
	
	/**
	 * whether an app passes the given filter
	 * @param filter
	 * @param applicationinfo
	 * @return
	 */
	private boolean matchesFilter(int filter, ApplicationInfo applicationinfo)
	{

		// An updated system app has both flags set and passes filter 3, while a system app with
		// only FLAG_SYSTEM fails it. Filter values other than 3 and 4 accept every app.
		if (filter == 4)
		{
			//only apps in the owner's installed app list
			Iterator iterator = owner.getInstalledApps().iterator();
			do
			{
				if (!iterator.hasNext())
					return false;
				ApplicationInfo installed = 
						(ApplicationInfo)iterator.next();
				if (!installed.packageName.equalsIgnoreCase
						(applicationinfo.packageName))
					continue;

				return true;
			} while (true);    
		} 
		else if (filter == 3) 
		{   
			//non-system apps and updated system apps
			if((applicationinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) return true;
			return (applicationinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
		}
		else
		{
			return true;
		}
		
	}    
	
	private void sortList(List list)
	{ 
		Collections.sort(list, getComparator());  
	}    
	
	/**
	 * Expects every shown package to have an entry. Afterwards, index j means position j in shown,
	 * and getItemId returns that value.
	 */
	private void updateIndices()
	{ 
		int i = shown.size();        
		for (int j = 0; j < i; j++)
		{ 
			ApplicationInfo applicationinfo = (ApplicationInfo)shown.get(j);
			AppEntry appentry = 
					(AppEntry)entries.get(applicationinfo.packageName); 
			appentry.index = j;
		} 
	}    
	
	private Comparator getComparator()
	{
		// The display-name comparator is built once and reused. rebuildDisplayList nulls it, so
		// the next sort builds it again from owner.packageManager.
		if (applicationinfo_displaynamecomparator == null)
			applicationinfo_displaynamecomparator = 
			new android.content.pm.ApplicationInfo.DisplayNameComparator
			(owner.packageManager);    
			return applicationinfo_displaynamecomparator;
	}    
	
	public final List getAllApps()
	{ 
		return apps;
	}    
	
	/**
	 * filter is the filter option passed to filterApps. Every app gets an entry, indexed by its
	 * position in apps; a new entry uses the package name as its label and the default icon.
	 */
	public final void rebuildDisplayList(int filter)
	{               
		// use saved data if exists        
		if (owner.savedEntries != null)
		{          
			entries = owner.savedEntries;            
			sortList(apps);    
		}        
		else            
			entries = new TreeMap();           
			
			// Everything from here on runs whether or not saved entries were used, because the
			// else covers only the TreeMap assignment.
			applicationinfo_displaynamecomparator = null;        
			totalsizecomparator = null;        
			shown = owner.filterApps(apps, filter);        
			int j = apps.size();       
			
			for (int k = 0; k < j; k++)
			{         
				ApplicationInfo applicationinfo = (ApplicationInfo)apps.get(k);
				AppEntry appentry = (AppEntry)entries.get(applicationinfo.packageName);
				if (appentry == null)
				{            
					// Here index is the position in apps, not in shown, until updateIndices
					// overwrites it.
					appentry = new AppEntry(owner, applicationinfo.packageName, k,applicationinfo.packageName, owner.defaultIcon, null);
				}            
				else
				{              
					appentry.index = k;
				}           
				entries.put(applicationinfo.packageName, appentry);
			} 
		}
	
	/**
	 * add a package added to our AppList
	 * @param packageName
	 * @param packagestats
	 */

	public final void addPackage(String packageName, PackageStats packagestats)
	{
		if (packageName == null || packagestats == null)
		{
			return;
		}
		ApplicationInfo applicationinfo ;
		try
		{
			applicationinfo = owner.packageManager.getApplicationInfo(packageName, 0); 
		}
		catch (PackageManager.NameNotFoundException namenotfoundexception)
		{        
			return;
		}     
		if (applicationinfo == null)
		{
			return;
		}       
		
		// The app goes into apps and entries even when the current filter hides it, so a later
		// applyFilter can show it.
		apps.add(applicationinfo);
		AppEntry appentry = new 
				AppEntry(owner, packageName, -1,applicationinfo.loadLabel(owner.packageManager), applicationinfo.loadIcon(owner.packageManager), packagestats);
		entries.put(packageName, appentry);        
		
		if (!matchesFilter(owner.filterOption, applicationinfo))
			return;        
		// binarySearch assumes shown is in display-name order. When the app is absent it returns
		// -(insertion point)-1, so a result of -3 inserts at position 2. A non-negative result
		// means an app comparing equal is already shown, and nothing more is done.
		int i = Collections.binarySearch(shown, applicationinfo,getComparator());
		if (i >= 0)
		{
			return;
		}        
		
		shown.add(-i - 1, applicationinfo);
		updateIndices();  
		notifyDataSetChanged();
	}    
	
	public final void removePackages(List list)
	{
		if (list != null)
		{
		
			// For each name, only the first app in apps whose name matches, ignoring case, is
			// removed.
			for (Iterator iterator = list.iterator(); iterator.hasNext();)
			{
				String packageName = (String)iterator.next();
				for (int j = 0, k = apps.size(); j < k; j++)
				{
					if (((ApplicationInfo)apps.get(j)).packageName.equalsIgnoreCase(packageName))
					{
						apps.remove(j);
						break;
					}
				
				} 
			}
			int i = shown.size();
			
			int l = list.size();
			
			if (l > 0)
			{
				boolean removed = false;
				int positions[] = new int[l];
				for (int n = 0; n < l; n++) {
					positions[n] = -1;
				}

				// positions[n] holds the shown position of the n-th name, or -1 if that name is not
				// shown.
				for (int position = 0; position < i; position++)
				{
					ApplicationInfo applicationinfo = (ApplicationInfo)shown.get(position);
					for (int n = 0; n < l; n++)
					{
						String packageName = (String)list.get(n);
						if (applicationinfo.packageName.equalsIgnoreCase(packageName))
						{
							positions[n] = position;
							removed = true;
							break;
						}
					} 
				}

				// remove from the highest position down so the lower positions stay valid
				Arrays.sort(positions);
				// Unmatched names keep -1, which sorts first, so this loop stops at the first -1
				// it meets. For example, positions {5,-1,2} sort to {-1,2,5}; position 5 and then
				// 2 are removed.
				for (int n = l - 1; n >= 0; n--)
				{
					int position = positions[n];
					if (position == -1)
						break;
					ApplicationInfo applicationinfo = (ApplicationInfo)shown.get(position);
					shown.remove(position);
					// Only names found in shown lose their entry; a removed app that the filter
					// hid keeps its entry in entries.
					entries.remove(applicationinfo.packageName);
				} 
				if (removed)
				{
					updateIndices(); 
					notifyDataSetChanged();
				}
			} 
		}
	
	}

	/**
	 * Copies only the non-null label and icon onto the stored entry, so a label-only update keeps
	 * the icon and an icon-only update keeps the label. Returns false when the package has no
	 * stored entry.
	 */
	public final boolean updateEntry(AppEntry appentry)
	{
		boolean flag;
		if (appentry == null || appentry.packageName == null) {
			flag = false;
		} 
		else 
			
		{
			AppEntry stored = (AppEntry)entries.get(appentry.packageName);
			if (stored != null)
			{
				
				if (appentry != null)
				{
					if (appentry.label != null)
						stored.label = appentry.label;
					
					if (appentry.icon != null)
						stored.icon = appentry.icon;
				}
				
				notifyDataSetChanged();
				flag = true;
			} 
			else
			{
				flag = false;
			}
		} 
		
		return flag;
	} 
	
	public final boolean setEntryChecked(String packageName, boolean checked)
	{   
		boolean flag1;  
		if (packageName == null || packageName.length() == 0)
		{
			flag1 = false;
		}
		else
		{    
			AppEntry appentry = (AppEntry)entries.get(packageName);
			if (appentry == null)
			{
				flag1 = false;
			}
			else
			{
				appentry.checked = checked;
				notifyDataSetChanged();
				flag1 = true;
			}
		}
	
		return flag1;
	}    
	
	/**
	 * Re-sorts all apps and recomputes shown with the current filterOption, but sends no
	 * notifyDataSetChanged.
	 */
	public final void resort()
	{ 
		sortList(apps);      
		shown = owner.filterApps(apps, owner.filterOption);       
		updateIndices();
	} 
	
	public final boolean applyFilter(int filter)
	{ 
		 // shown is replaced before the check below, so a false return leaves the new filtered
		 // list in place, unsorted and without a notify.
		 shown = owner.filterApps(apps, filter);      
		 Iterator iterator = shown.iterator();        
		boolean flag;       
		do
			{            
			if (!iterator.hasNext())
			break;          
			ApplicationInfo applicationinfo = 
						(ApplicationInfo)iterator.next();
				// A shown app missing from entries is taken from owner.savedEntries. If it is
				// missing there too, the method returns false at once, and
				// ManageApplicationsHandler then reloads the list.
				if (entries.get(applicationinfo.packageName) == null)
				{
					
				AppEntry appentry;
				if(owner.savedEntries == null)
				{
					appentry = null;
				}
				else
				{
					appentry = (AppEntry)owner.savedEntries.get(applicationinfo.packageName);
				} 
				
				if (appentry == null)
				{  
					flag = false;
					return flag;
				}
				entries.put(applicationinfo.packageName, appentry);
				continue;
				}
			}
			while (true);
			if (shown.size() > 0)
			{
					sortList(shown);
					updateIndices();        
					notifyDataSetChanged();
			}
			else
			{
				notifyDataSetChanged();
			}
			owner.hideProgress();      
			flag = true;

	return flag;
	}    
	
	public final int getCount()
	{ 
		return shown.size();
	} 
	
	public final Object getItem(int i)
	{ 
		return shown.get(i);
	}    
	
	public final long getItemId(int i)
	{ 
		int j = shown.size();        
		long l;      
		
		if (i >= 0 && i < j)
		{
			ApplicationInfo applicationinfo = (ApplicationInfo)shown.get(i);
			AppEntry appentry = 
					(AppEntry)entries.get(applicationinfo.packageName);
			// Returns the entry's stored index: the shown position after updateIndices, or the
			// apps position after rebuildDisplayList. Positions outside shown give -1.
			l = appentry.index;
		}
		else
		{
			l = -1L;
		}
		return l;
	} 
	
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		if (i >= shown.size()) {
			view = null;
		} else {
		
		AppViewHolder appviewholder;
		// A new row is inflated and its views are cached in an AppViewHolder tag; a recycled row
		// reuses the cached views.
		if (view == null)
		{
			view = owner.inflater.inflate(R.layout.item_a, null);
			appviewholder = new AppViewHolder();
			appviewholder.label = (CheckedTextView)view.findViewById(R.id.apptitle);
			appviewholder.icon = (ImageView)view.findViewById(R.id.appicon);
			view.setTag(appviewholder);
		}
		else
		{
			appviewholder = (AppViewHolder)view.getTag();
		}
			
			ApplicationInfo applicationinfo = (ApplicationInfo)shown.get(i);
			AppEntry appentry = (AppEntry)entries.get(applicationinfo.packageName);
			if (appentry != null)
			{
				// The checked state is set only together with a label, and a null icon leaves the
				// row's previous image in place.
				if (appentry.label != null)
				{
					appviewholder.label.setText(appentry.label);
					appviewholder.label.setChecked(appentry.checked);
				}
				if (appentry.icon != null)
				{
					appviewholder.icon.setImageDrawable(appentry.icon);
				}
			}
		}
		return view;
	} 

	
}
