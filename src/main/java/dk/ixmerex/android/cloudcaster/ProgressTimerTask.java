/*
 * Runs on the Timer's thread and only posts a ProgressUpdater to the fragment's UI handler, so
 * view changes happen on that handler's thread.
 */
package dk.ixmerex.android.cloudcaster;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final PlayerFragment fragment;

    ProgressTimerTask(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public void run() {
        fragment.uiHandler.post(new ProgressUpdater(this));
    }
}
