/*
 * Preference listener that passes the new Boolean value to AppUtils.enableLogging and returns that
 * result, which decides whether the preference keeps the change.
 */
package dk.ixmerex.android.cloudcaster;

import android.preference.Preference;

import dk.ixmerex.android.cloudcaster.helpers.AppUtils;

class VerboseLoggingChangeListener implements Preference.OnPreferenceChangeListener  {
    final AboutActivity activity;

    VerboseLoggingChangeListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return AppUtils.enableLogging(activity, (Boolean) newValue);
    }
}
