/*
 * Click handler for the previous button that calls the fragment's playPrevious, which loads the
 * track on a background thread.
 */
package dk.ixmerex.android.cloudcaster;

import android.view.View;

class PreviousClickListener implements View.OnClickListener {

	final PlayerFragment fragment;

	PreviousClickListener(PlayerFragment playerFragment) {
		this.fragment = playerFragment;
	}

	@Override
	public void onClick(View v) {
		fragment.playPrevious();
	}

}
