/*
 * A dialog button listener that closes the dialog and passes the text "Support for" to the main
 * activity's sendFeedbackEmail.
 */
package com.tornetra;

import android.content.DialogInterface;

final class SupportListener 
implements android.content.DialogInterface.OnClickListener
{
	final MainActivity activity;

	SupportListener(final MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	// cancel the dialog, then send the support mail
	public final void onClick(final DialogInterface dialoginterface, final int i)
	{
		dialoginterface.cancel();    
		activity.sendFeedbackEmail("Support for");
	}
}
