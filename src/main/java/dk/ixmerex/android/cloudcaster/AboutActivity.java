package dk.ixmerex.android.cloudcaster;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import dk.ixmerex.android.util.AppLog;

public class AboutActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppInstance.getThemeResId());
        super.onCreate(savedInstanceState);
        AppInstance.updateLocale();

        addPreferencesFromResource(R.xml.about);

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            findPreference("version").setSummary(versionName);
        } catch (Exception ex) {
            AppLog.error("AboutActivity", "Error reading the version name", ex);
        }

        findPreference("verbose_logging").setOnPreferenceChangeListener(new VerboseLoggingChangeListener(this));
        findPreference("check_update").setOnPreferenceClickListener(new CheckUpdateClickListener(this));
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

    /**
     * "Check for update": the check runs on the home screen (HomeActivity started this screen
     * for a result), which tells whether a newer version is available.
     */
    void requestUpdateCheck() {
        setResult(RESULT_OK);
        finish();
    }
}
