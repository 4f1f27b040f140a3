/*
 * Preference click handler that opens a fixed URL in another app. If no app can open it, it shows
 * a toast instead.
 */
package dk.ixmerex.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

final class OpenUrlPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final String url;
    final Activity activity;

    OpenUrlPreferenceClickListener(String url, Activity activity) {
        this.url = url;
        this.activity = activity;
    }

    /**
     * Always returns true, so the click counts as handled. Only ActivityNotFoundException is
     * caught; the toast joins the cant_open_url string, a colon and the URL. Other exceptions
     * propagate to the caller.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_FROM_BACKGROUND);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(StringResourceIds.cant_open_url) + ": " + url, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
