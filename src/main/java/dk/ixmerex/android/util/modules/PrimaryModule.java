package dk.ixmerex.android.util.modules;

import android.content.Context;

import dk.ixmerex.android.util.AppLog;

// AppInstance starts this "primary module" at start-up beside its secondary module, the battery monitor, and may
// start it again. Nothing in the code says what the module does (it is not the licence check: AppInstance.ready
// stays as the app sets it), so this is the smallest class the call site implies: a start that runs once.
public class PrimaryModule {
	private boolean started;

	public synchronized void start(Context context) {
		if (started) {
			return;
		}
		started = true;
		if (AppLog.isLoggingAll()) {
			AppLog.verbose("PrimaryModule", "Primary module started for " + context.getPackageName());
		}
	}
}
