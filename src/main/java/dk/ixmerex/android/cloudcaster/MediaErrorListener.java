/*
 * Reports local video errors. It logs both codes, picks a message, shows it, stops the video view
 * and marks playback idle.
 */
package dk.ixmerex.android.cloudcaster;

import android.media.MediaPlayer;
import android.util.Log;

import dk.ixmerex.android.cloudcaster.helpers.Notifier;

class MediaErrorListener implements MediaPlayer.OnErrorListener {

    final PlayerFragment fragment;

    MediaErrorListener(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("PlayerFragment", "OnErrorListener.onError(): VideoView encountered an error, what: " + what
                + ", extra: " + extra);
        String msg = "";
        // extra is checked before what, so a timeout message wins even when what also reports that
        // the media server died; any other pair gets the generic message.
        if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            msg = fragment.getString(R.string.video_error_media_load_timeout);
        } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            msg = fragment.getString(R.string.video_error_server_unaccessible);
        } else {
            msg = fragment.getString(R.string.video_error_unknown_error);
        }

        Notifier.showMessage(fragment.getActivity(), msg);
        fragment.videoView.stopPlayback();
        PlayerActivity.playbackState = PlaybackState.IDLE;
        // Returning false leaves the error marked as unhandled, so the player's default error
        // handling still runs after this.
        return false;
    }
}
