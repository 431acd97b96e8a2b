/*
 * Caches the title and icon views of one list row, so getView does not have to look them up again.
 */
package com.tornetra;

import android.widget.CheckedTextView;
import android.widget.ImageView;

final class AppViewHolder
{    
	CheckedTextView label;   
	ImageView icon;
}
