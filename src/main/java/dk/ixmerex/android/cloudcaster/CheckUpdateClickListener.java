/*
 * Preference click handler that forwards the click to AboutActivity.requestUpdateCheck and returns
 * true to mark the click as handled.
 */
package dk.ixmerex.android.cloudcaster;

import android.preference.Preference;

class CheckUpdateClickListener implements Preference.OnPreferenceClickListener {
	final AboutActivity activity;

	CheckUpdateClickListener(AboutActivity aboutActivity) {
		this.activity = aboutActivity;
	}

	public boolean onPreferenceClick(Preference preference) {
		activity.requestUpdateCheck();
		return true;
	}
}
