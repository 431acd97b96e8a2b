/*
 * Parcelable creator that rebuilds SavedState from a parcel and allocates typed arrays of it.
 */
package com.tornetra;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel parcel) {
		return new SavedState(parcel);
	}

	public final Object[] newArray(int size) {
		return new SavedState[size];
	}
}
