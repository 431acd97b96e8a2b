/*
 * Keeps a reference to its PasswordDialogPreference and cancels the dialog it is attached to,
 * whichever button index is pressed.
 */
package com.tornetra;

import android.content.DialogInterface;

/**
 * Cancels the password preference dialog.
 *
 */
final class PasswordCancelListener 
implements android.content.DialogInterface.OnClickListener
{    

	final PasswordDialogPreference preference;
    
	PasswordCancelListener(PasswordDialogPreference passworddialogpreference) { 
		
		preference = passworddialogpreference;
		} 
	
            public final void onClick(DialogInterface dialoginterface, int i)
      { 
                dialoginterface.cancel();
      }
}
