/*
 * Background task that loads each entry's launcher activity icon into a map keyed by package name
 * and hands the map to the adapter. On the UI thread it then refreshes the list and turns on item
 * clicks. A package with no launch intent, or whose icon lookup fails, maps to null, so the
 * adapter shows its default icon for it.
 */
package com.tornetra;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.HashMap;

final class IconLoadTask extends AsyncTask {
	final AppSelectActivity owner;

	IconLoadTask(AppSelectActivity activity) {
		super();
		this.owner = activity;
	}

	private Void loadIcons(AppEntry2... entries) {
		HashMap icons = new HashMap();
		PackageManager packageManager = this.owner.getApplicationContext().getPackageManager();

		for (AppEntry2 entry : entries) {
			String packageName = entry.packageName;

			Drawable icon;
			try {
				Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
				if (launchIntent != null) {
					icon = packageManager.getActivityIcon(launchIntent);
				} else {
					icon = null;
				}
			} catch (PackageManager.NameNotFoundException e) {
				String message = "Unable to find icon for package \'" + packageName + "\': " + e.getMessage();
				icon = null;
			}

			icons.put(entry.packageName, icon);
		}

		// setIcons runs on the worker thread, and the list redraws only after onPostExecute calls
		// notifyDataSetChanged.
		this.owner.adapter.setIcons(icons);
		return null;
	}

	protected final Object doInBackground(Object... params) {
		return this.loadIcons((AppEntry2[]) params);
	}

    protected final void onPostExecute(Object result) {
		this.owner.adapter.notifyDataSetChanged();
		// Item clicks are enabled only after the icons have loaded.
		this.owner.listView.setOnItemClickListener(this.owner);
	}
}
