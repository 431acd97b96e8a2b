/*
 * A background thread that loads app labels first and then icons. It posts each result to
 * owner.handler as message 7, which carries a partial AppEntry. After all labels it sends message
 * 8, and the icons follow in reverse list order. cancel sets a flag that is checked before each
 * item, so loading stops within one item.
 */
package com.tornetra;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Message;

import java.util.List;

/**
 * this thread loads the labels and then the icons of the given apps
 *
 */

final class LabelIconLoader
extends Thread
{    

	List apps;    
	/**
	 * Volatile, so a flag set by cancel on another thread is seen by run.
	 */
	volatile boolean cancelled;    
	final ManageApplications owner;    

	LabelIconLoader(ManageApplications manageapplications)
	{ 
		cancelled = false;     
		owner = manageapplications;
	} 
	
	public final void cancel()
	{ 
		cancelled = true;
	}  
	
	final void startLoading(List list)
	{
		apps = list; 
		start();
	}    
	
	public final void run()
	{ 
		 if (apps == null)
	        	return;      
		 int i = apps.size();        
		if (i <= 0) 
			return;    
		for (int k = 0; k < i; k++)
      { 
			if (cancelled)
				return; 
			ApplicationInfo applicationinfo = (ApplicationInfo)apps.get(k);
			CharSequence charsequence = applicationinfo.loadLabel(owner.packageManager);
			Message message = owner.handler.obtainMessage(7);
			// The icon is null in this pass and the label is null in the icon pass. updateEntry
			// keeps whichever field is null here, so the two passes combine.
			message.obj = new AppEntry(owner, applicationinfo.packageName,charsequence, null);
			owner.handler.sendMessage(message);
      }     
      
		 Message message1 = owner.handler.obtainMessage(8); 
		 owner.handler.sendMessage(message1);
		 int l = i - 1;       
		 do
       { 
			 if (l < 0 || cancelled) 
				 break;
			 ApplicationInfo applicationinfo1 = 
					 (ApplicationInfo)apps.get(l);
			 Drawable drawable = 
					 applicationinfo1.loadIcon(owner.packageManager);
			 Message message2 = 
					 owner.handler.obtainMessage(7);
			 message2.obj = new AppEntry(owner, applicationinfo1.packageName, null, drawable);
			 owner.handler.sendMessage(message2);
			 l--;
       } while (true);
	} 
	
}
