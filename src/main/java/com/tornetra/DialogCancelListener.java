/*
 * Button handler for the app selection dialog that cancels the dialog whichever button was
 * pressed.
 */
package com.tornetra;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	final AppSelectActivity owner;

	DialogCancelListener(AppSelectActivity activity) {
		this.owner = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
