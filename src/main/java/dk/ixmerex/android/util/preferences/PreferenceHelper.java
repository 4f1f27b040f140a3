/*
 * Writes one string or boolean per call and commits synchronously, so the value is stored before
 * the method returns; the string setPreference only forwards to putString.
 */
package dk.ixmerex.android.util.preferences;

import android.content.SharedPreferences;

public class PreferenceHelper {
	public static void putString(SharedPreferences preferences, String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setPreference(SharedPreferences preferences, String key, String value) {
		putString(preferences, key, value);
	}

	public static void setPreference(SharedPreferences preferences, String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
