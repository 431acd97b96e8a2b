package com.tornetra;

import android.content.pm.ApplicationInfo;

import java.util.Comparator;
import java.util.Map;

/**
 * sorts apps by total size, largest first.<br>
 * The AppEntry of an app is looked up in the map by its package name.
 *
 */

public final class TotalSizeComparator
implements Comparator
{ 
	private Map statsMap;
	
	TotalSizeComparator(Map map)
	{
		statsMap = map;
	}
	
	/**
	 * compare two package entries in terms of size
	 */
	
	public final int compare(Object o1, Object o2)
	{ 
		ApplicationInfo applicationinfo = (ApplicationInfo)o1;     
		ApplicationInfo applicationinfo1 = (ApplicationInfo)o2;      
		AppEntry appentry = (AppEntry)statsMap.get(applicationinfo.packageName);
		AppEntry appentry1 = (AppEntry)statsMap.get(applicationinfo1.packageName); 
		// Larger total size sorts first: a positive difference returns -1, so sizes 500 and 200
		// put the 500 app first. Both apps need entries in statsMap.
		long l = appentry.getTotalSize() - appentry1.getTotalSize();       
		int i;        
		if (l < 0L)
			i = 1; 
		else if (l == 0L)
			i = 0;
		else
			i = -1;
		return i;
	}    
	
}
