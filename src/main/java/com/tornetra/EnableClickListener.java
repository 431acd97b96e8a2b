/*
 * Records "enable" as the edit screen's chosen action, then finishes the activity.
 */
package com.tornetra;

import android.view.View;

final class EnableClickListener implements View.OnClickListener {
	final EditActivity owner;

	EnableClickListener(EditActivity activity) {
		this.owner = activity;
	}

	public final void onClick(View view) {
		this.owner.action = "enable";
		this.owner.finish();
	}
}
