/*
 * Cancels the password preference dialog when its button is clicked, whatever the button.
 */
package com.tornetra;

import android.content.DialogInterface;

final class PasswordDialogNegativeListener implements
		DialogInterface.OnClickListener {
	final PasswordDialogPreference owner;

	PasswordDialogNegativeListener(PasswordDialogPreference preference) {
		this.owner = preference;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
