/*
 * Toggles playback. From paused or idle it starts at the seek bar's current progress, so a
 * position chosen while stopped is kept; in any other state it pauses.
 */
package dk.ixmerex.android.cloudcaster;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {

    final PlayerFragment fragment;

    PlayPauseClickListener(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public void onClick(View v) {
        if (PlayerActivity.playbackState == PlaybackState.PAUSED || PlayerActivity.playbackState == PlaybackState.IDLE) {
            fragment.startPlaybackAt(fragment.seekBar.getProgress());
        } else {
            fragment.pausePlayback();
        }
    }
}
