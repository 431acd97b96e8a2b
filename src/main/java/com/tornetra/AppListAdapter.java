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

/**
 * apps holds every known app, and shown holds the filtered subset that is displayed. entries maps
 * package names to AppEntry; after updateIndices, an entry's index is its position in shown.
 */
final class AppListAdapter
extends BaseAdapter
{    
	final ManageApplications owner; 
	private List apps;     
	private List shown;     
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
	 * @param flts
	 * @param applicationinfo
	 * @return
	 */
	private boolean matchesFilter(int flts, ApplicationInfo applicationinfo)
	{

		// Filter 4 keeps apps whose package name, ignoring case, is in the owner's installed app
		// list. Filter 3 keeps non-system and updated system apps. Any other value keeps every
		// app.
		if (flts == 4)
		{
			//only apps in the owner's installed app list
			Iterator iterator = owner.getInstalledApps().iterator();
			do
			{
				if (!iterator.hasNext())
					return false;
				ApplicationInfo applicationinfo1 = 
						(ApplicationInfo)iterator.next();
				if (!applicationinfo1.packageName.equalsIgnoreCase
						(applicationinfo.packageName))
					continue;

				return true;
			} while (true);    
		} 
		else if (flts == 3) 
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
	 * Every shown app must have an entry; a missing one throws a NullPointerException here.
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
	
	/**
	 * Sorting is always by display name; the comparator is created on first use and reset in
	 * rebuildDisplayList.
	 */
	private Comparator getComparator()
	{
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
	 * i is the filter option passed to filterApps. Every app gets an entry, indexed by its
	 * position in apps; a new entry uses the package name as its label and the default icon.
	 */
	public final void rebuildDisplayList(int i)
	{               
		List alist = apps;        
		// use saved data if exists        
		if (owner.savedEntries != null)
		{          
			// The saved map itself is reused, so later changes to entries also show in
			// owner.savedEntries.
			entries = owner.savedEntries;            
			sortList(apps);    
		}        
		else            
			entries = new TreeMap();           
			
			applicationinfo_displaynamecomparator = null;        
			totalsizecomparator = null;        
			shown = owner.filterApps(alist, i);        
			int j = alist.size();       
			
			for (int k = 0; k < j; k++)
			{         
				ApplicationInfo applicationinfo = (ApplicationInfo)alist.get(k);
				AppEntry appentry = (AppEntry)entries.get(applicationinfo.packageName);
				if (appentry == null)
				{            
					appentry = new AppEntry(owner, applicationinfo.packageName, k,applicationinfo.packageName, owner.defaultIcon, null);
					if (owner.debug) {
						
						String s = "Creating entry pkg:" + applicationinfo.packageName+ " to map";
					}
					
				}            
				else
				{              
					appentry.index = k;
					if (owner.debug) {String s = "Adding pkg:" + applicationinfo.packageName+ " to map";}
				}           
				entries.put(applicationinfo.packageName, appentry);
			} 
		}
	
	/**
	 * add a package added to our AppList
	 * @param s
	 * @param packagestats
	 */

	public final void addPackage(String s, PackageStats packagestats)
	{
		// Nothing is added when the name or the stats are null.
		if (s == null || packagestats == null)
		{
			if (s != null)
			{
				String s1 = "Adding pkg : " + s+ " with invalid PackageStats";
			}
			return;
		}
		ApplicationInfo applicationinfo ;
		try
		{
			applicationinfo = owner.packageManager.getApplicationInfo(s, 0); 
		}
		catch (PackageManager.NameNotFoundException namenotfoundexception)
		{        
			String s2 = "Ignoring non-existent package:" + s;
			return;
		}     
		if (applicationinfo == null)
		{
			String s3 = "Null ApplicationInfo for package:" + s;  
			return;
		}       
		
		// The app goes into apps and entries whatever the filter; only an app that passes the
		// filter is inserted into shown.
		apps.add(applicationinfo);
		AppEntry appentry1 = new 
				AppEntry(owner, s, -1,applicationinfo.loadLabel(owner.packageManager), applicationinfo.loadIcon(owner.packageManager), packagestats);
		entries.put(s, appentry1);        
		
		if (!matchesFilter(owner.filterOption, applicationinfo))
			return;        
		// shown is sorted by display name, so a miss returns -(insert point) - 1. For example, -3
		// means insert at 2.
		int i = Collections.binarySearch(shown, applicationinfo,getComparator());
		if (i >= 0)
		{
			String s4 = "Strange. Package:" + s + " is not new";
			// On an exact match shown is left as is, although apps and entries were already
			// changed above.
			return;
		}        
		
		shown.add(-i - 1, applicationinfo);
		updateIndices();  
		notifyDataSetChanged();
	}    
	
	/**
	 * Each name is removed, ignoring case, from apps (first match only), and from shown and
	 * entries if it is displayed.
	 */
	public final void removePackages(List list)
	{
		if (list != null)
		{
		
			for (Iterator iterator = list.iterator(); iterator.hasNext();)
			{
				String sss = (String)iterator.next();
				for (int j = 0, k = apps.size(); j < k; j++)
				{
					if (((ApplicationInfo)apps.get(j)).packageName.equalsIgnoreCase(sss))
					{
						if (owner.debug)
						{
							
							String s3 = "Removing pkg: " + sss+ " from base list";
						}
						apps.remove(j);
						break;
					}
				
				} 
			}
			int i = shown.size();
			
			int l = list.size();
			
			if (l > 0)
			{
				boolean flag = false;
				int ai[] = null;
				ai = new int[l];
				for (int j1 = 0; j1 < l; j1++) {
					ai[j1] = -1;
				}

				// ai[l1] holds the shown position of the l1-th name, or -1 if that name is not
				// shown.
				for (int k1 = 0; k1 < i; k1++)
				{
					ApplicationInfo applicationinfo4 = (ApplicationInfo)shown.get(k1);
					for (int l1 = 0; l1 < l; l1++)
					{
						String s4 = (String)list.get(l1);
						if (applicationinfo4.packageName.equalsIgnoreCase(s4))
						{
							ai[l1] = k1;
							flag = true;
							break;
						}
					} 
				}

				// remove from the highest position down so the lower positions stay valid
				Arrays.sort(ai);
				// After sorting, the -1 slots come first, so this downward loop stops at the first
				// -1.
				for (int i2 = l - 1; i2 >= 0; i2--)
				{
					int j2 = ai[i2];
					if (j2 == -1)
						break;
					ApplicationInfo applicationinfo5 = (ApplicationInfo)shown.get(j2);
					shown.remove(j2);
					entries.remove(applicationinfo5.packageName);
					if (owner.debug)
					{
						String s5 = "Removed pkg:" + applicationinfo5.packageName+ " from display list";
					}
				} 
				// Indices and views are refreshed only if at least one shown row was removed.
				if (flag)
				{
					updateIndices(); 
					notifyDataSetChanged();
				}
			} 
		}
	
	}

	/**
	 * Only the non-null label and icon are copied into the stored entry, so separate label and
	 * icon messages add up. Returns false for an unknown package.
	 */
	public final boolean updateEntry(AppEntry appentry)
	{
		boolean flag;
		if (appentry == null || appentry.packageName == null) {
			flag = false;
		} 
		else 
			
		{
			AppEntry appentry1 = (AppEntry)entries.get(appentry.packageName);
			if (appentry1 != null)
			{
				
				if (appentry != null)
				{
					if (appentry.label != null)
						appentry1.label = appentry.label;
					
					if (appentry.icon != null)
						appentry1.icon = appentry.icon;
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
	
	/**
	 * Returns false for a null or empty name or an unknown package; otherwise it sets checked and
	 * refreshes the views.
	 */
	public final boolean setEntryChecked(String s, boolean flag)
	{   
		boolean flag1;  
		if (s == null || s.length() == 0)
		{
			flag1 = false;
		}
		else
		{    
			AppEntry appentry = (AppEntry)entries.get(s);
			if (appentry == null)
			{
				flag1 = false;
			}
			else
			{
				appentry.checked = flag;
				notifyDataSetChanged();
				flag1 = true;
			}
		}
	
		return flag1;
	}    
	
	/**
	 * Sorts apps and rebuilds shown with the current filter. entries must already hold every shown
	 * app for updateIndices.
	 */
	public final void resort()
	{ 
		boolean debug = owner.debug;        
		sortList(apps);      
		shown = owner.filterApps(apps, owner.filterOption);       
		updateIndices();
	} 
	
	/**
	 * A shown app with no entry takes one from owner.savedEntries. If there is none, false is
	 * returned at once, with shown already replaced.
	 */
	public final boolean applyFilter(int i)
	{ 
		 shown = owner.filterApps(apps, i);      
		 Iterator iterator = shown.iterator();        
		boolean flag;       
		do
			{            
			if (!iterator.hasNext())
			break;          
			ApplicationInfo applicationinfo = 
						(ApplicationInfo)iterator.next();
				if ((AppEntry)entries.get(applicationinfo.packageName) == null)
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
					boolean debug = owner.debug;
					sortList(shown);
					updateIndices();        
					notifyDataSetChanged();
			}
			else
			{
				notifyDataSetChanged();
			}
			// Reached only when every shown app has an entry.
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
	
	/**
	 * Returns the entry index, which updateIndices sets to the shown position, or -1 for a
	 * position out of range.
	 */
	public final long getItemId(int i)
	{ 
		int j = shown.size();        
		long l;      
		
		if (i >= 0 && i < j)
		{
			ApplicationInfo applicationinfo = (ApplicationInfo)shown.get(i);
			AppEntry appentry = 
					(AppEntry)entries.get(applicationinfo.packageName);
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
		View view1 = view;
		// A position past the end returns null instead of a view.
		if (i >= shown.size()) {
			String s = "Invalid view position:" + i+ ", actual size is:" + shown.size();
			view1 = null;
		} else {
		
		AppViewHolder appviewholder;
		if (view1 == null)
		{
			view1 = owner.inflater.inflate(R.layout.item_a, null);
			appviewholder = new AppViewHolder();
			appviewholder.label = (CheckedTextView)view1.findViewById(R.id.apptitle);
			appviewholder.icon = (ImageView)view1.findViewById(R.id.appicon);
			view1.setTag(appviewholder);
		}
		else
		{
			appviewholder = (AppViewHolder)view1.getTag();
		}
			
			ApplicationInfo applicationinfo = (ApplicationInfo)shown.get(i);
			AppEntry appentry = (AppEntry)entries.get(applicationinfo.packageName);
			if (appentry != null)
			{
				// The check mark is only updated together with the label.
				if (appentry.label != null)
				{
					appviewholder.label.setText(appentry.label);
					appviewholder.label.setChecked(appentry.checked);
				}
				if (appentry.icon != null)
				{
					appviewholder.icon.setImageDrawable(appentry.icon);
				}
			} else {
				String s1 = "No info for package:" + applicationinfo.packageName+ " in property map";
			}
		}
		return view1;
	} 

	
}
