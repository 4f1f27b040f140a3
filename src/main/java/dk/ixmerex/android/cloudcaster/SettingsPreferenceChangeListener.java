package dk.ixmerex.android.cloudcaster;

import android.preference.Preference;

// Applies the settings that take effect at once: the language and the temporary folder
class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    /**
     * Applies the new value and always lets the change be stored. Both values are assumed to be
     * strings.
     */
    final SettingsActivity activity;

    SettingsPreferenceChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("language".equals(preference.getKey())) {
            AppInstance.setLanguage((String) newValue);
        } else if ("temp_folder".equals(preference.getKey())) {
            AppInstance.setTempFolder((String) newValue);
        }
        // Returning true keeps the new value. Other keys are stored unchanged.
        return true;
    }
}
