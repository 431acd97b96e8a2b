/*
 * Loads app entries off the UI thread. It then builds the adapter, shows the list, starts
 * IconLoadTask for the icons and closes the progress dialog.
 */
package com.tornetra;

import android.os.AsyncTask;

final class LoadAppsTask extends AsyncTask {
	final AppSelectActivity owner;

	LoadAppsTask(AppSelectActivity activity) {
		super();
		this.owner = activity;
	}

	protected final Object doInBackground(Object... params) {
		// The first parameter receives the entries, while loadEntries reads from owner.
		AppSelectActivity target = ((AppSelectActivity[]) params)[0];
		target.entries = AppSelectActivity.loadEntries(this.owner);
		return null;
	}

	protected final void onPostExecute(Object result) {
		this.owner.adapter = new AppListAdapter2(this.owner, this.owner.getApplicationContext());
		this.owner.adapter.setEntries(this.owner.entries);
		this.owner.listView.setAdapter(this.owner.adapter);
		this.owner.adapter.notifyDataSetChanged();
		(new IconLoadTask(this.owner))
				.execute(this.owner.entries.toArray(new AppEntry2[0]));

		// An IllegalArgumentException from dismissing the dialog or finishing loading is caught
		// and ignored.
		try {
			if (this.owner.progressDialog != null) {
				this.owner.progressDialog.dismiss();
			}

			AppSelectActivity.finishLoading(this.owner);
		} catch (IllegalArgumentException e) {
			;
		}

	}
}
