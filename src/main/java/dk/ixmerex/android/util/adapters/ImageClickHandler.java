/*
 * Click listener set on row icons. It forwards the clicked view to the adapter's
 * IconClickListener, does nothing when none is set, and logs any exception the listener throws.
 */
package dk.ixmerex.android.util.adapters;

import android.view.View;

import dk.ixmerex.android.util.AppLog;

class ImageClickHandler implements View.OnClickListener {
	final GenericListAdapter adapter;

	ImageClickHandler(GenericListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		try {
			if (adapter.clickHandler != null)
				adapter.clickHandler.onIconClick(v);
		} catch (Exception e) {
			AppLog.error("GenericListAdapter", "Error handling image click", e);
		}
	}
}
