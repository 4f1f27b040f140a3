/*
 * UI-thread step posted by VersionCheckNoticeRunnable when no newer version exists; it shows a
 * long toast saying so, but only while the activity's isResumed flag is set.
 */
package dk.ixmerex.android.cloudcaster;

import android.widget.Toast;

class NoNewVersionRunnable implements Runnable {
    final VersionCheckNoticeRunnable parent;

    NoNewVersionRunnable(VersionCheckNoticeRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.activity.isResumed) {
            Toast.makeText(parent.activity, parent.activity.getText(R.string.no_new_version), Toast.LENGTH_LONG).show();
        }
    }
}
