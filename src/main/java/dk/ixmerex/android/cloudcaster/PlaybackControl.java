/*
 * Forwards next and previous requests to the player fragment it was built with.
 */
package dk.ixmerex.android.cloudcaster;

class PlaybackControl {

	final PlayerFragment fragment;

	PlaybackControl(PlayerFragment playerFragment) {
		this.fragment = playerFragment;
	}

	void next() {
		fragment.playNext();
	}

	void previous() {
		fragment.playPrevious();
	}
}
