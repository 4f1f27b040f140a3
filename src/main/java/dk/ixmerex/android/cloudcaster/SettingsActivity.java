/*
 * Shows the preference screen and applies language and temporary folder changes at once through
 * SettingsPreferenceChangeListener. It also holds the flag telling whether the cast hint was
 * shown. That flag lives in the default shared preferences under its own key, so any context can
 * read or set it without this activity running.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity {

    // Set once the hint about the cast icon has been shown
    private static final String CAST_HINT_SHOWN_KEY = "cast_hint_shown";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppInstance.getThemeResId());
        super.onCreate(savedInstanceState);
        AppInstance.updateLocale();

        addPreferencesFromResource(R.xml.preferences);

        SettingsPreferenceChangeListener changeListener = new SettingsPreferenceChangeListener(this);
        // Both keys must exist in R.xml.preferences, since findPreference returns null for an
        // unknown key.
        findPreference("language").setOnPreferenceChangeListener(changeListener);
        findPreference("temp_folder").setOnPreferenceChangeListener(changeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppInstance.enforcePinLockPreference(this);
    }

    @Override
    protected void onPause() {
        AppInstance.updateLastActiveTime();
        super.onPause();
    }

    public static boolean isCastHintShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CAST_HINT_SHOWN_KEY, false);
    }

    public static void setCastHintShown(Context context) {
        // commit writes synchronously, so a read right after it already sees true.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(CAST_HINT_SHOWN_KEY, true).commit();
    }
}
