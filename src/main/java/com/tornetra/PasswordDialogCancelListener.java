/*
 * Cancels the password preference dialog on any button click.
 */
package com.tornetra;

import android.content.DialogInterface;

final class PasswordDialogCancelListener implements
		DialogInterface.OnClickListener {
	final PasswordDialogPreference owner;

	PasswordDialogCancelListener(PasswordDialogPreference preference) {
		this.owner = preference;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
