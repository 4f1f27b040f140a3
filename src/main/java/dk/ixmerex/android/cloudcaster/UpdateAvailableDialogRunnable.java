/*
 * UI-thread step posted by VersionCheckRunnable when the server reports a newer version. While the
 * activity is resumed, it opens the new-version dialog with the app name, both version strings and
 * a fixed download address.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.util.gui.AppDialogFragment;

class UpdateAvailableDialogRunnable implements Runnable {
    final VersionCheckRunnable parent;
    final String latestVersion;
    final String versionName;
    UpdateAvailableDialogRunnable(VersionCheckRunnable parent, String latestVersion, String versionName) {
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
