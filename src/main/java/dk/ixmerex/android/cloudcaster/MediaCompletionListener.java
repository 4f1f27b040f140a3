/*
 * When local playback ends, it stops the progress timer, marks playback idle and hides the loading
 * indicator. If a player is given, it also resets that player and hands the same castMedia back to
 * setMedia.
 */
package dk.ixmerex.android.cloudcaster;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

    final PlayerFragment fragment;

    MediaCompletionListener(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        fragment.stopTrickPlayTimer();
        PlayerActivity.playbackState = PlaybackState.IDLE;
        fragment.setLoadingVisible(false);
        if (mp != null) {
            mp.reset();
            fragment.setMedia(fragment.castMedia);
        }
    }
}
