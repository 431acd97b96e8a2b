/*
 * Caches a list row's label and icon views. setIcon ignores null, so the row keeps its current
 * image.
 */
package com.tornetra;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
	TextView label;
	ImageView icon;
	final AppListAdapter2 owner;

	public ViewHolder(AppListAdapter2 adapter) {
		this.owner = adapter;
	}

	public final void setIcon(Drawable drawable) {
		if (drawable != null) {
			this.icon.setImageDrawable(drawable);
		}

	}
}
