package dk.ixmerex.android.cloudcaster;

import android.preference.Preference;

class AboutPreferenceClickListener2 implements Preference.OnPreferenceClickListener {
	final AboutActivity activity;

	AboutPreferenceClickListener2(AboutActivity aboutActivity) {
		this.activity = aboutActivity;
	}

	public boolean onPreferenceClick(Preference preference) {
		activity.handlePreferenceClick();
		return true;
	}
}
