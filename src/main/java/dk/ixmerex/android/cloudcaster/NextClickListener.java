/*
 * Click handler for the next button that hands off to the fragment's playNext, which fetches the
 * track on a background thread.
 */
package dk.ixmerex.android.cloudcaster;

import android.view.View;

class NextClickListener implements View.OnClickListener {

	final PlayerFragment fragment;

	NextClickListener(PlayerFragment playerFragment) {
		this.fragment = playerFragment;
	}

	@Override
	public void onClick(View v) {
		fragment.playNext();
	}
}
