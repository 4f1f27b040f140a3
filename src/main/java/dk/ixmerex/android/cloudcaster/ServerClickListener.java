/*
 * Turns a tap on the server list into selectServer with the tapped row's position, which indexes
 * the activity's servers list directly.
 */
package dk.ixmerex.android.cloudcaster;

import android.view.View;
import android.widget.AdapterView;

class ServerClickListener implements AdapterView.OnItemClickListener {

	final SelectServerActivity activity;

	ServerClickListener(SelectServerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectServer(position);
	}
}
