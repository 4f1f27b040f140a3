/*
 * Attaches a URL-opening click handler to a settings preference.
 */
package dk.ixmerex.android.util;

import android.app.Activity;
import android.preference.Preference;

public class UrlPreferenceBinder {
	public static void bindUrlPreference(Activity activity,
										 Preference preference,
										 String url) {
		// A null preference or URL binds nothing and returns silently.
		if (preference != null && url != null) {
			preference.setOnPreferenceClickListener(
					new OpenUrlPreferenceClickListener(url, activity));
		}
	}
}
