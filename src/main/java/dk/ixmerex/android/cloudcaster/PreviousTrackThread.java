/*
 * Asks the cast controller to move to the previous playlist track off the UI thread, then hands
 * the result to a PreviousTrackUiTask on the UI thread. Exceptions are only logged.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.server.MediaServerSession;
import dk.ixmerex.android.util.AppLog;

class PreviousTrackThread extends Thread {

	final PlayerFragment fragment;
	PreviousTrackThread(PlayerFragment playerFragment) {
		this.fragment = playerFragment;
	}

	@Override
	public void run() {
		try {
			final MediaServerSession track = PlayerActivity.castController.movePrevious();
			fragment.getActivity().runOnUiThread(new PreviousTrackUiTask(this, track));
		} catch (Exception e) {
			AppLog.error("PlayerFragment", "Error getting previous track", e);
		}
	}
}
