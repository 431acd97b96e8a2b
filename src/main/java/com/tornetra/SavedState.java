/*
 * Parcelable state for PatternDialogPreference that adds a dialog-open flag and the dialog's
 * Bundle to the base preference state. The Parcel constructor reads the base state, then the flag
 * as 1 or 0, then the Bundle, the same order writeToParcel writes them.
 */
package com.tornetra;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

class SavedState extends Preference.BaseSavedState {
    boolean hasDialog;
    Bundle dialogState;

    public SavedState(Parcel source) {
        super(source);
        hasDialog = source.readInt() == 1;
        dialogState = source.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(hasDialog ? 1 : 0);
        dest.writeBundle(dialogState);
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

	/**
	 * Parcel reading goes through SavedStateCreator under the field name CREATOR, which Android
	 * looks up.
	 */
	public static final Parcelable.Creator CREATOR =  new SavedStateCreator();
}
