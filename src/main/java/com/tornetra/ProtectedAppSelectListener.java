package com.tornetra;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * this is the dialog button click listener used in the AppSelectActivity activity
 *
 */

final class ProtectedAppSelectListener
implements android.content.DialogInterface.OnClickListener
{
	
	private final AppEntry2 choice;
	final AppSelectActivity activity;

	ProtectedAppSelectListener(final AppSelectActivity appselectactivity, final AppEntry2 appentry)
	{

		activity = appselectactivity;
		choice = appentry;
	}
	// store the chosen package as the flpref protected app, unless it is this app, then close the activity
	public final void onClick(final DialogInterface dialoginterface, final int i)
	{
		
		// Choosing this app or com.facelock4apps changes nothing and shows no toast; the activity
		// is closed either way.
		if(choice.packageName.compareTo("com.facelock4apps") != 0
				&& 
				choice.packageName.compareTo("com.tornetra") != 0)
		{
		// The static field is set even if the preference write then fails, because exceptions from
		// that write are ignored.
		FaceLockService.flPref = choice.packageName;
		try 
		{ 
			final SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			final android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString("flpref", choice.packageName);
			editor.commit();
		} 
		catch (final Exception exception) 
		{ 
		}
		
		
		
		final String protectedappfeedback = "Protected app changed: " + 
		choice.label;
		Toast.makeText(activity, protectedappfeedback, Toast.LENGTH_LONG).show();
		}
		
		
		activity.finish();
	}

}
