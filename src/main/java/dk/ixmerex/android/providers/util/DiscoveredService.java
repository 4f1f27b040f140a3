/*
 * Holds a discovered service's address and port in public mutable fields.
 */
package dk.ixmerex.android.providers.util;

public class DiscoveredService {
	public String address;
	public int port;

	public DiscoveredService(String address, int port) {
		this.address = address;
		this.port = port;
	}
}
