/*
 * Once local media is prepared, it stores the duration in milliseconds on the fragment and shows
 * it as the end time. The same value becomes the seek bar maximum, so bar progress equals playback
 * position. Finally it starts the progress timer.
 */
package dk.ixmerex.android.cloudcaster;

import android.media.MediaPlayer;
import android.util.Log;

import com.google.sample.castcompanionlibrary.utils.Utils;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {

    final PlayerFragment fragment;

    MediaPreparedListener(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("PlayerFragment", "onPrepared is reached");
        fragment.duration = mp.getDuration();
        fragment.endTimeText.setText(Utils.formatMillis(fragment.duration));
        fragment.seekBar.setMax(fragment.duration);
        fragment.startTrickPlayTimer();
    }
}
