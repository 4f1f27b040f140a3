/*
 * Receives each resolved service with its IPv4 address and port, and the stop.
 */
package dk.ixmerex.android.providers.util;

import javax.jmdns.ServiceInfo;

public interface DiscoveryListener {
	void onServiceResolved(ServiceInfo serviceInfo, String ipv4, int serverPort);
	void onDiscoveryStopped();
}
