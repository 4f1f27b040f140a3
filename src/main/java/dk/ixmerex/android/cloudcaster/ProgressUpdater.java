/*
 * Refreshes the seek bar on each timer tick. Images are skipped. For local playback it reads the
 * position from the video view and uses the duration stored by the prepared listener. For cast
 * playback it asks the cast manager for duration and position, and skips the update when the
 * controller is disconnected or reports player state 4. Cast errors are logged and never thrown.
 */
package dk.ixmerex.android.cloudcaster;

import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import dk.ixmerex.android.util.AppLog;

class ProgressUpdater implements Runnable {

    final ProgressTimerTask timerTask;

    ProgressUpdater(ProgressTimerTask progressTimerTask) {
        timerTask = progressTimerTask;
    }

    @Override
    public void run() {
        if (PlayerActivity.mediaType == MediaType.IMAGE) {
            // No need to update progress bar for an image
            return;
        }

        if (PlayerActivity.playLocation == StorageLocation.LOCAL) {
            int pos = timerTask.fragment.videoView.getCurrentPosition();
            timerTask.fragment.updateSeekBar(pos, timerTask.fragment.duration);
            return;
        }
        if (PlayerActivity.castController.getPlayerState() == 4 || !PlayerActivity.castController.isConnected()) {
            return;
        }
        try {
            double streamDuration = PlayerActivity.castController.getCastManager().getMediaDuration();
            // A duration of zero or less leaves the seek bar unchanged.
            if (streamDuration > 0.0d) {
                try {
                    // The position is truncated to an int. The inner catch logs any failure to
                    // read it as a position error rather than as a network error.
                    int currentPos = (int) PlayerActivity.castController.getCastManager().getCurrentMediaPosition();
                    timerTask.fragment.updateSeekBar(currentPos, (int) streamDuration);
                } catch (Exception e) {
                    AppLog.error("PlayerFragment", "Failed to get current media position", e);
                }
            }
        } catch (TransientNetworkDisconnectionException e) {
            AppLog.error("PlayerFragment", "Failed to update the progress bar due to network issues", e);
        } catch (NoConnectionException e) {
            AppLog.error("PlayerFragment", "Failed to update the progress bar due to network issues", e);
        }
    }
}
