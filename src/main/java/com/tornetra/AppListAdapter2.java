/*
 * Feeds a ListView with app entries sorted by label, drawing each row's text and an icon looked up
 * by package name. Entries are set and sorted in place, and icons arrive later as a map from
 * package name to drawable. Until a row's package has a non-null drawable, that row shows the
 * bundled default icon. Row views are recycled through a ViewHolder kept in each view's tag, so
 * the child views are looked up only once per inflated row.
 */
package com.tornetra;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class AppListAdapter2 extends BaseAdapter {
	private List entries;
	private LayoutInflater inflater;
	private Drawable defaultIcon;
	private Map icons;
	final AppSelectActivity owner;

	public AppListAdapter2(AppSelectActivity activity, Context context) {
		super();
		this.owner = activity;
		this.inflater = LayoutInflater.from(context);
		this.defaultIcon = context.getResources().getDrawable(
				R.drawable.icon);
	}

	public final Map getIcons() {
		return this.icons;
	}

	public final void setEntries(List entries) {
		this.entries = entries;
		// Sorts the caller's own list, not a copy, so the caller sees the new order too.
		Collections.sort(this.entries, new AppEntryComparator(this));
	}

	public final void setIcons(Map icons) {
		this.icons = icons;
	}

	public final int getCount() {
		// setEntries must run first, because entries is null until then.
		return this.entries.size();
	}

	public final Object getItem(int position) {
		return this.entries.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.listitem, null);
			holder = new ViewHolder(this);
			holder.label = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppEntry2 entry = (AppEntry2) this.entries.get(position);
		String label = entry.label;
		holder.label.setText(label);
		// A package that maps to null, such as one without a launch intent, also gets the default
		// icon.
		if (this.icons != null && this.icons.get(entry.packageName) != null) {
			holder.setIcon((Drawable) this.icons.get(entry.packageName));
		} else {
			holder.setIcon(this.defaultIcon);
		}

		return convertView;
	}
}
