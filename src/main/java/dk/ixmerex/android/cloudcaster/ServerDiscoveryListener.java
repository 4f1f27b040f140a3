/*
 * Receives discovery callbacks and moves each one onto the UI thread, so the activity's list and
 * views are touched only there; a resolved service becomes a ServerListItem holding its name, IPv4
 * address and port.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.providers.util.DiscoveryListener;

import javax.jmdns.ServiceInfo;

class ServerDiscoveryListener implements DiscoveryListener {

	final SelectServerActivity activity;

	ServerDiscoveryListener(SelectServerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceResolved(ServiceInfo serviceInfo, String ipv4, int serverPort) {
		// Called on the discovery thread
		activity.runOnUiThread(new ServerFoundRunnable(activity,
				new ServerListItem(serviceInfo.getName(), ipv4, serverPort)));
	}

	@Override
	public void onDiscoveryStopped() {
		activity.runOnUiThread(new DiscoveryStoppedRunnable(activity));
	}
}
