/*
 * Asks the cast controller for the next playlist track off the UI thread, then posts the result to
 * the UI thread as a NextTrackUiTask. Any exception is only logged, and nothing is posted in that
 * case.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.server.MediaServerSession;
import dk.ixmerex.android.util.AppLog;

class NextTrackThread extends Thread {

	final PlayerFragment fragment;
	NextTrackThread(PlayerFragment playerFragment) {
		this.fragment = playerFragment;
	}

	@Override
	public void run() {
		try {
			final MediaServerSession track = PlayerActivity.castController.moveNext();
			fragment.getActivity().runOnUiThread(new NextTrackUiTask(this, track));
		} catch (Exception e) {
			AppLog.error("PlayerFragment", "Error getting next track", e);
		}
	}
}
