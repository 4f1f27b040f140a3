/*
 * Starts multicast DNS in the background while holding the shared lock. It releases any previous
 * session, reads the device's Wi-Fi address and acquires a multicast lock. It then creates a JmDNS
 * instance bound to that address and registers the listener for each requested service type.
 */
package dk.ixmerex.android.providers.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import javax.jmdns.JmDNS;

final class MulticastStartTask implements Runnable {
	final List<String> services;
	final Context context;
	
	MulticastStartTask(List<String> services, Context context) {
		this.services = services;
		this.context = context;
	}
	
	@Override
	public void run() {
		synchronized (Discovery.lock) 
		{
			Discovery.releaseMulticastResources();
			Discovery.foundServices = services;
			try {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				int ipAddrInt = wm.getConnectionInfo().getIpAddress();
				
				// An address of 0 means there is no Wi-Fi connection, so listeners are told that
				// discovery stopped.
				if (ipAddrInt == 0) 
				{
					Discovery.notifyDiscoveryStopped();
					AppLog.verbose("MultiCastHelper", "MultiCast discovery not started since Wifi is not enabled");
				} 
				else 
				{
					// The address int holds the first octet in its low byte, e.g. 0x0100A8C0
					// becomes 192.168.0.1.
					byte[] intAddress = new byte[] { (byte)(ipAddrInt & 0xFF), (byte)((ipAddrInt >> 8) & 0xFF), (byte)((ipAddrInt >> 16) & 0xFF), (byte)((ipAddrInt >> 24) & 0xFF) };
					InetAddress inetAddr = InetAddress.getByAddress(intAddress);
					AppLog.verbose("MultiCastHelper", String.format("found intaddr=%d, addr=%s", ipAddrInt, inetAddr.toString()));
					
					Discovery.multicastLock = wm.createMulticastLock("MultiCastLock");
					Discovery.multicastLock.setReferenceCounted(true);
					Discovery.multicastLock.acquire();
					
					Discovery.jmDns = JmDNS.create(inetAddr, "MultiCastHelper");
					for (String s : Discovery.foundServices) 
					{
						Discovery.jmDns.addServiceListener(s, Discovery.serviceListener);
					}
				} 
			} catch (IOException e) {
				// Creation failures are only logged, so a waiting discoverService runs to its
				// timeout.
				AppLog.error("MultiCastHelper", "Error starting MulticCast DNS scan for services", e);
			}
		}
	}
}
