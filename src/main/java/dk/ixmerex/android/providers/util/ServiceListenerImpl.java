/*
 * JmDNS listener that asks for details of each added service and, once it resolves with an IPv4
 * address, passes the first address and the port to Discovery.notifyServiceResolved.
 */
package dk.ixmerex.android.providers.util;

import java.net.Inet4Address;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

final class ServiceListenerImpl implements ServiceListener {
	@Override
	public void serviceAdded(ServiceEvent event) {
		// The resolved details arrive later through serviceResolved.
		event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1);
	}

	@Override
	public void serviceRemoved(ServiceEvent event) {
	}

	@Override
	public void serviceResolved(ServiceEvent event) {
		ServiceInfo info = event.getInfo();
		Inet4Address[] addresses = info.getInet4Addresses();
		// Services resolved with only IPv6 addresses are not reported.
		if (addresses.length > 0) {
			AppLog.verbose("MultiCastHelper", "Resolved " + info.getName() + " at " + addresses[0].getHostAddress() + ":" + info.getPort());
			Discovery.notifyServiceResolved(info, addresses[0].getHostAddress(), info.getPort());
		}
	}
}
