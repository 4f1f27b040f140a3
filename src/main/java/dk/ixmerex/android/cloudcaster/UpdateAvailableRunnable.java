/*
 * UI-thread step posted by VersionCheckNoticeRunnable when a newer version exists. If the
 * activity's isResumed flag is set, it shows the new-version dialog with the app name, the latest
 * and installed versions and a fixed download address; otherwise nothing appears.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.util.gui.AppDialogFragment;

class UpdateAvailableRunnable implements Runnable {
    final VersionCheckNoticeRunnable parent;
    final String latestVersion;
    final String versionName;

    UpdateAvailableRunnable(VersionCheckNoticeRunnable parent, String latestVersion, String versionName) {
        this.parent = parent;
        this.latestVersion = latestVersion;
        this.versionName = versionName;
    }

    @Override
    public void run() {
        if (parent.activity.isResumed) {
            AppDialogFragment.showNewVersionDialog(parent.activity, parent.activity.getString(R.string.app_name), latestVersion, versionName, "https://downloads.example/CloudCaster-release.apk");
        }
    }
}
