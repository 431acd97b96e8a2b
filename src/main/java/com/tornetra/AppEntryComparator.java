/*
 * Orders app entries alphabetically by label with String.compareTo, so the order is case-sensitive
 * and a null label throws.
 */
package com.tornetra;

import java.util.Comparator;

final class AppEntryComparator implements Comparator {
	final AppListAdapter2 owner;

	AppEntryComparator(AppListAdapter2 adapter) {
		this.owner = adapter;
	}

	public final int compare(Object first, Object second) {
		AppEntry2 firstEntry = (AppEntry2) first;
		AppEntry2 secondEntry = (AppEntry2) second;
		return firstEntry.label.compareTo(secondEntry.label);
	}
}
