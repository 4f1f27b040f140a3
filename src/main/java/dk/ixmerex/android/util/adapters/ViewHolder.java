/*
 * Holds a row's title, subtitle and icon views, cached as the view tag.
 */
package dk.ixmerex.android.util.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	TextView title;
	TextView subtitle;
	ImageView icon;

}
