/*
 * Bridges discovery callbacks to a waiting discoverService: a resolved service is stored in
 * Discovery.discoveredService, and either callback counts down the latch, which releases the wait.
 */
package dk.ixmerex.android.providers.util;

import java.util.concurrent.CountDownLatch;

import javax.jmdns.ServiceInfo;

final class DiscoveryLatchListener implements DiscoveryListener {
	
	final CountDownLatch latch;
	
	DiscoveryLatchListener(CountDownLatch latch)
	{
		this.latch = latch;
	}
	
	@Override
	public void onServiceResolved(ServiceInfo serviceInfo, String ipv4, int serverPort)
	{
		Discovery.discoveredService = new DiscoveredService(ipv4, serverPort);
		latch.countDown();
	}

	@Override
	public void onDiscoveryStopped() {
		latch.countDown();
	}
}
