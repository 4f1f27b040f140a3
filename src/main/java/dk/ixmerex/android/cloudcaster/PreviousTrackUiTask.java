/*
 * Runs on the UI thread with the track returned by PreviousTrackThread. A non-null track replaces
 * the fragment's media, index and start position (zero, with autostart set) and restarts playback,
 * reading cast state only when the controller is connected. Null means the start of the playlist
 * was reached.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.helpers.MediaFileChecker;
import dk.ixmerex.android.cloudcaster.helpers.Notifier;
import dk.ixmerex.android.cloudcaster.server.MediaServerSession;

class PreviousTrackUiTask implements Runnable {

	final PreviousTrackThread task;
	final MediaServerSession track;

	PreviousTrackUiTask(PreviousTrackThread previousTrackThread,
			MediaServerSession track) {
		task = previousTrackThread;
		this.track = track;
	}

	@Override
	public void run() {
		if (track != null) {
			task.fragment.playlistIndex = track.index;
			task.fragment.shouldStart = true;
			task.fragment.startPosition = 0;
			task.fragment.setMedia(MediaFileChecker.toMediaInfo(track));
			task.fragment.startPlayback(PlayerActivity.castController
					.isConnected(), false);
		} else {
			Notifier.showMessage(task.fragment.getActivity(),
					R.string.reached_start_of_playlist);
		}
	}
}
