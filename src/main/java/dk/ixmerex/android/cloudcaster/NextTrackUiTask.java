/*
 * Applies the result of NextTrackThread on the UI thread. A non-null track becomes the fragment's
 * current media, starting from position zero with autostart set, and playback restarts. A null
 * track means the end of the playlist was reached, and only a message is shown.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.helpers.MediaFileChecker;
import dk.ixmerex.android.cloudcaster.helpers.Notifier;
import dk.ixmerex.android.cloudcaster.server.MediaServerSession;

class NextTrackUiTask implements Runnable {

	final NextTrackThread task;
	final MediaServerSession track;

	NextTrackUiTask(NextTrackThread nextTrackThread,
			MediaServerSession track) {
		task = nextTrackThread;
		this.track = track;
	}

	@Override
	public void run() {
		if (track != null) {
			task.fragment.playlistIndex = track.index;
			task.fragment.shouldStart = true;
			task.fragment.startPosition = 0;
			task.fragment.setMedia(MediaFileChecker.toMediaInfo(track));
			task.fragment.startPlayback(PlayerActivity.castController.isConnected(), false);
		} else {
			Notifier.showMessage(task.fragment.getActivity(),
					R.string.reached_end_of_playlist);
		}
	}
}
