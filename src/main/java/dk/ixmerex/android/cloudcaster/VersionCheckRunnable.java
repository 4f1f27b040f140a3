/*
 * Looks up the installed versionName and compares it with the savedVersion entry in the private
 * versionCheck preferences. Only when they differ does it fetch the latest version, and if that
 * one is newer it posts UpdateAvailableDialogRunnable to the UI thread.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Context;
import android.content.SharedPreferences;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.version.VersionChecker;

// Fetches local and server version and checks if a new version is available
class VersionCheckRunnable implements Runnable {

    final HomeActivity activity;

    VersionCheckRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            SharedPreferences settings = activity.getSharedPreferences("versionCheck", Context.MODE_PRIVATE);
            // A missing entry defaults to "0", so the fetch happens whenever no version has been
            // stored and the installed versionName is not "0".
            String savedVersion = settings.getString("savedVersion", "0");
            String latestVersion = "";
            if (!savedVersion.equals(versionName)) {
                latestVersion = VersionChecker.fetchLatestVersion("http://updates.example/CloudCasterVersion.txt", versionName);
                // When the installed version is current nothing is shown, and errors are only
                // logged.
                if (VersionChecker.isNewerVersion(versionName, latestVersion)) {
                    activity.runOnUiThread(new UpdateAvailableDialogRunnable(this, latestVersion, versionName));
                }
            }
        } catch (Exception ex) {
            AppLog.error("HomeActivity", "Error when checking for newer version", ex);
        }
    }

}
