/*
 * Checks for a newer release on demand. It reads the installed versionName, fetches the latest
 * version from the update server, and posts either NoNewVersionRunnable or UpdateAvailableRunnable
 * to the UI thread, which lets run() itself be executed from a background thread.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.version.VersionChecker;

// Fetches local and server version and tells the user whether a newer version is available
class VersionCheckNoticeRunnable  implements Runnable {
    final HomeActivity activity;

    VersionCheckNoticeRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            String latestVersion = VersionChecker.fetchLatestVersion("http://updates.example/CloudCasterVersion.txt", versionName);

            // Any exception, including one from the fetch, is only logged, so the user then sees
            // neither a toast nor a dialog.
            if (!VersionChecker.isNewerVersion(versionName, latestVersion)) {
                activity.runOnUiThread(new NoNewVersionRunnable(this));
            } else {
                activity.runOnUiThread(new UpdateAvailableRunnable(this, latestVersion, versionName));
            }

        } catch (Exception ex) {
            AppLog.error("HomeActivity", "Error when checking for newer version", ex);
        }

    }
}
