/*
 * Forwards cast session and media events to a PlayerFragment. Connecting to the receiver
 * application switches the fragment to remote playback, and a disconnect switches it back to local
 * playback. Metadata and status updates refresh its media, the shared playback state and its
 * controls. Status codes are translated into the static PlaybackState kept on PlayerActivity,
 * which the fragment reads when it redraws. Connection suspension and recovery only show a
 * message.
 */
package dk.ixmerex.android.cloudcaster;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;

import dk.ixmerex.android.cloudcaster.cast.CastPlayerCallbackAdapter;
import dk.ixmerex.android.cloudcaster.helpers.Notifier;

class CastCallbackListener extends CastPlayerCallbackAdapter {

	final PlayerFragment fragment;

	CastCallbackListener(PlayerFragment playerFragment) {
		this.fragment = playerFragment;
	}

	@Override
	public void onApplicationConnected(
			ApplicationMetadata appMetadata, String sessionId,
			boolean wasLaunched) {
		fragment.startRemotePlayback();
	};

	@Override
	public void onApplicationDisconnected(int errorCode) {
	};

	@Override
	public void onDisconnected() {
		fragment.startLocalPlayback();
	}

	@Override
	public void onMetadataUpdated(
			MediaInfo mediaInfo) {
		// Null metadata is ignored, so the previous media and controls stay as they are.
		if (mediaInfo != null) {
			fragment.setMedia(mediaInfo);
			// Audio skips restarting the trick-play timer; every other media type restarts it.
			if (PlayerActivity.mediaType != MediaType.AUDIO)
				fragment.startTrickPlayTimer();
			fragment.updateControls(true);
		}
	};

	@Override
	public void onStatusUpdated(int mediaStatus, int idleReason) {
		// Codes 2, 3, 4 and 1 map to PLAYING, PAUSED, BUFFERING and IDLE, and only BUFFERING shows
		// the progress bar. Any other code leaves the stored state unchanged, but the controls are
		// still redrawn below.
		switch (mediaStatus) {
		case 2:
			PlayerActivity.playbackState = PlaybackState.PLAYING;
			fragment.setLoadingVisible(false);
			break;
		case 3:
			PlayerActivity.playbackState = PlaybackState.PAUSED;
			fragment.setLoadingVisible(false);
			break;
		case 4:
			PlayerActivity.playbackState = PlaybackState.BUFFERING;
			fragment.setLoadingVisible(true);
			break;
		case 1:
			PlayerActivity.playbackState = PlaybackState.IDLE;
			fragment.setLoadingVisible(false);
			break;
		default:
			break;
		}
		fragment.updateControls(false);
	}

	@Override
	public void onFailed(int resourceId, int statusCode) {

	}

	@Override
	public void onConnectionSuspended(int cause) {
		Notifier.showMessage(fragment.getActivity(),
				R.string.connection_temp_lost);
	}

	@Override
	public void onConnectivityRecovered() {
		Notifier.showMessage(fragment.getActivity(),
				R.string.connection_recovered);
	}
}
