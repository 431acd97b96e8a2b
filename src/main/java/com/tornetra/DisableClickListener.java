/*
 * Records "disable" as the edit screen's chosen action, then finishes the activity.
 */
package com.tornetra;

import android.view.View;

final class DisableClickListener implements View.OnClickListener {
	final EditActivity owner;

	DisableClickListener(EditActivity activity) {
		this.owner = activity;
	}

	public final void onClick(View view) {
		this.owner.action = "disable";
		this.owner.finish();
	}
}
