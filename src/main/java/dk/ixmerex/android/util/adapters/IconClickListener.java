/*
 * Receives the icon view clicked in a list row.
 */
package dk.ixmerex.android.util.adapters;

import android.view.View;

public interface IconClickListener {

	void onIconClick(View view);
}
