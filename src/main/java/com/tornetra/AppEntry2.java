/*
 * Plain record of one listed app: label, package name, activity name, flags and data directory.
 */
package com.tornetra;

final class AppEntry2 {
	String activityName;
	String label;
	String packageName;
	int flags;
	String dataDir;
	final AppSelectActivity owner;

	AppEntry2(AppSelectActivity activity) {
		this.owner = activity;
	}
}
