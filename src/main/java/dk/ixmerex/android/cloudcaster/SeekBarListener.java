/*
 * Connects the seek bar to playback. Touching the bar pauses the video view and stops the progress
 * timer, so timer updates do not move the thumb during the drag. Releasing the bar seeks to the
 * chosen progress and restarts the timer. Every progress change, whether from the user or the
 * timer, updates the start-time text.
 */
package dk.ixmerex.android.cloudcaster;

import android.widget.SeekBar;

import com.google.sample.castcompanionlibrary.utils.Utils;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final PlayerFragment fragment;

    SeekBarListener(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.completeSeek(seekBar.getProgress());
        fragment.startTrickPlayTimer();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.videoView.pause();
        fragment.stopTrickPlayTimer();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        fragment.startTimeText.setText(Utils.formatMillis(progress));
    }
}
