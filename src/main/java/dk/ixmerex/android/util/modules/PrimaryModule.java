package dk.ixmerex.android.util.modules;

import android.content.Context;

import dk.ixmerex.android.util.AppLog;

// The primary module, which AppInstance starts at start-up beside the battery monitor and may start again:
// it starts once.
public class PrimaryModule {
	private boolean started;

	public synchronized void start(Context context) {
		// Later calls return at once, so only the first Context passed is logged.
		if (started) {
			return;
		}
		started = true;
		if (AppLog.isLoggingAll()) {
			AppLog.verbose("PrimaryModule", "Primary module started for " + context.getPackageName());
		}
	}
}
