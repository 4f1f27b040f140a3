package dk.ixmerex.android.util.init;

import android.content.Context;

import dk.ixmerex.android.util.AppLog;

// AppInstance.initialize calls this once at start-up, after the library's logging is configured: a process-wide,
// run-once initialisation for the application, which logs the application and version it starts.
public class AppInitializer {
	private static AppInitializer instance = null;
	private boolean initialized;

	public static synchronized AppInitializer getInstance() {
		if (instance == null) {
			instance = new AppInitializer();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		// A second call, even with another Context, does nothing.
		if (initialized) {
			return;
		}
		// Marked before the work, so a later call never repeats it, whatever happens below.
		initialized = true;
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			AppLog.error("AppInitializer", "Cannot read the application version", e);
		}
		AppLog.info("AppInitializer", "Starting " + context.getPackageName() + " " + versionName);
	}
}
