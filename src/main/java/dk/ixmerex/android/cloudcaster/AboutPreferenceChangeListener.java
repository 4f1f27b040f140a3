package dk.ixmerex.android.cloudcaster;

import android.preference.Preference;

import dk.ixmerex.android.cloudcaster.helpers.AppUtils;

class AboutPreferenceChangeListener implements Preference.OnPreferenceChangeListener  {
    final AboutActivity activity;

    AboutPreferenceChangeListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Boolean value = (Boolean) newValue;
        return AppUtils.enableLogging(activity, value);
    }
}
