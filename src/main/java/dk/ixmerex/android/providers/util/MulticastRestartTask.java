/*
 * Re-registers the service listener for the last started service types on the running JmDNS
 * instance while holding the shared lock; failures are logged and reported to listeners as a stop.
 */
package dk.ixmerex.android.providers.util;

final class MulticastRestartTask implements Runnable {
	@Override
	public void run() {
		synchronized (Discovery.lock) {
			if (Discovery.jmDns != null) {
				try {
					Discovery.jmDns.unregisterAllServices();
					for (String s : Discovery.foundServices) {
						Discovery.jmDns.addServiceListener(s, Discovery.serviceListener);
					}
				} catch (Exception e) {
					AppLog.error("MultiCastHelper", "Error restarting MultiCast DNS scan for services", e);
					Discovery.notifyDiscoveryStopped();
				}
			}
		}
	}
}
