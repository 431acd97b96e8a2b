/*
 * Holds the list data of one app for ManageApplications: package name, label, icon, optional size
 * stats and a checked flag. Both constructors compute checked from an MD5 digest of the package
 * name and the owner's lock state. getTotalSize turns the stats into one sortable number.
 */
package com.tornetra;

import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;

import java.security.MessageDigest;

/**
 * list data of a single app
 */

final class AppEntry
{
	
	final ManageApplications owner;
    int index;
    public String packageName;
    public CharSequence label;
    public Drawable icon;
    public PackageStats stats;
    public boolean checked;
    
    public AppEntry(ManageApplications manageapplications, String packageName, int index, 
    		CharSequence charsequence, Drawable drawable, PackageStats packagestats)
    { 
        owner = manageapplications;
        this.index = index;
        this.packageName = packageName;
        label = charsequence;
        icon = drawable;
        if (packagestats != null)
            stats = packagestats;
        // The entry starts checked when ManageApplications.Find accepts the digest of the package
        // name or the owner reports the package locked. computeMd5 returns null if MD5 is
        // unavailable.
        checked = (ManageApplications.Find(computeMd5(packageName)) || owner.isLocked(packageName));
    }

    public AppEntry(ManageApplications manageapplications, String packageName, CharSequence charsequence, Drawable drawable)
    { 
        owner = manageapplications;
        // Index -1 marks an entry with no list position; LabelIconLoader uses this form to carry
        // only a label or only an icon.
        index = -1;
        this.packageName = packageName;
        label = charsequence;
        icon = drawable;
        stats = null;
        checked = (ManageApplications.Find(computeMd5(packageName)) || owner.isLocked(packageName));
    }
    
    private static byte[] computeMd5(String packageName)
    { 
    MessageDigest messagedigest;
        try
        { 
            messagedigest = MessageDigest.getInstance("MD5");
        }
        catch (Exception exception)
        { 
            exception.printStackTrace();
            return null;
        } 
        byte bytes[] = packageName.getBytes();
        messagedigest.update(bytes, 0, bytes.length);
        return messagedigest.digest();
    }
    
    /**
     * Sums the cache, code and data sizes, so 10 + 200 + 40 bytes gives 250. Without stats the
     * result is -1, which is below any real size.
     */
    public final long getTotalSize()
    { 
        long l = -1L;
        if (stats != null)
            l = (stats.cacheSize + stats.codeSize + stats.dataSize);
        return l;
    }
    
 
}
