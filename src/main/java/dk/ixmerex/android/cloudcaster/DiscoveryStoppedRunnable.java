package dk.ixmerex.android.cloudcaster;

class DiscoveryStoppedRunnable implements Runnable {

	final SelectServerActivity activity;

	DiscoveryStoppedRunnable(SelectServerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.onDiscoveryStopped();
	}
}
