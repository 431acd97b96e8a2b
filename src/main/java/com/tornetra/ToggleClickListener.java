/*
 * Records "toggle" as the edit screen's chosen action, then finishes the activity.
 */
package com.tornetra;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	final EditActivity owner;

	ToggleClickListener(EditActivity activity) {
		this.owner = activity;
	}

	public final void onClick(View view) {
		this.owner.action = "toggle";
		this.owner.finish();
	}
}
