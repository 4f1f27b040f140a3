/*
 * Runs multicast DNS service discovery on the local Wi-Fi network with JmDNS, either
 * fire-and-forget or blocking until one service resolves. All state is static and shared. Start,
 * restart and stop each run on a new background thread that holds lock while it replaces or
 * releases the JmDNS instance and the Wi-Fi multicast lock. Resolved services and stop events fan
 * out to the registered listeners, and discoverService registers a latch listener and waits on it.
 */
package dk.ixmerex.android.providers.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class Discovery {
	/**
	 * Held while JmDNS runs so the Wi-Fi stack passes multicast packets; releaseMulticastResources
	 * releases it and sets it to null.
	 */
	static WifiManager.MulticastLock multicastLock;
	/**
	 * Service types of the latest start, reused by restart to re-register the listener.
	 */
	static List<String> foundServices;
	static final private List<String> webDavServiceTypes = Arrays.asList("_webdav._tcp.local.", "_http._tcp.local.");
	static final private List<String> smbServiceTypes = Arrays.asList("_smb._tcp.local.");
	static String discoveryId = null;
	static Object lock = new Object();
	/**
	 * Null when no discovery is running; replaced only while lock is held.
	 */
	static JmDNS jmDns = null;
	private static List<DiscoveryListener> listeners = new ArrayList<DiscoveryListener>();
	/**
	 * Written by the latch listener when a service resolves; reset to null at each discoverService
	 * call.
	 */
	static DiscoveredService discoveredService = null;
	static ServiceListener serviceListener = new ServiceListenerImpl();
	
	public static void startDiscovery(final Context context, final String protocol, final String id)
	{
		// Protocol names not matched below start nothing.
		discoveryId = id;	
		
		if (DiscoveryProtocol.SMB.toString().equals(protocol))
		{
			Discovery.startMulticastDns(context, smbServiceTypes);
		} else if (DiscoveryProtocol.WebDAV.toString().equals(protocol))
		{
			Discovery.startMulticastDns(context, webDavServiceTypes);
		} else if (DiscoveryProtocol.Workstation.toString().equals(protocol))
		{
			Discovery.startDiscoveryForType(context, "_workstation._tcp.local.");
		} else if (DiscoveryProtocol.FTP.toString().equals(protocol))
		{
			Discovery.startDiscoveryForType(context, "_ftp._tcp.local.");
		} else if (DiscoveryProtocol.SSH.toString().equals(protocol))
		{
			Discovery.startDiscoveryForType(context, "_ssh._tcp.local.");
		}
	}
	
	/**
	 * Blocks the calling thread for up to 10 seconds and returns the first resolved host and port,
	 * or null after a timeout or a stop notification; an unknown protocol starts nothing and waits
	 * out the timeout.
	 */
	public static DiscoveredService discoverService(final Context context, final String protocol, final String id)
	{
		discoveryId = id;	
		
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		discoveredService = null;
		
		DiscoveryListener listener = new DiscoveryLatchListener(countDownLatch);
		addListener(listener);
		
		if (DiscoveryProtocol.SMB.toString().equals(protocol))
		{
			Discovery.startMulticastDns(context, smbServiceTypes);
		} else if (DiscoveryProtocol.WebDAV.toString().equals(protocol))
		{
			Discovery.startMulticastDns(context, webDavServiceTypes);
		} else if (DiscoveryProtocol.Workstation.toString().equals(protocol))
		{
			Discovery.startDiscoveryForType(context, "_workstation._tcp.local.");
		} else if (DiscoveryProtocol.FTP.toString().equals(protocol))
		{
			Discovery.startDiscoveryForType(context, "_ftp._tcp.local.");
		} else if (DiscoveryProtocol.SSH.toString().equals(protocol))
		{
			Discovery.startDiscoveryForType(context, "_ssh._tcp.local.");
		}
		
		try 
		{
			// Released early by the first resolved service or a stop notification; an interrupt
			// ends the wait quietly.
			countDownLatch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {}
		
		// Stopping is asynchronous, so the result is returned before resources are released.
		Discovery.stopDiscovery();
		
		return discoveredService;
	}
	
	private static void startDiscoveryForType(Context context, String serviceType) 
	{
		ArrayList<String> services = new ArrayList<String>();
		services.add(serviceType);
		Discovery.startMulticastDns(context, services);
	}

	private static void startMulticastDns(Context context, List<String> services)
	{
		// A missing context or an empty type list starts nothing and sends no stop notification,
		// so a waiting discoverService runs to its timeout.
		if (context == null || services == null || services.size() == 0)
			return;
		new Thread(new MulticastStartTask(services, context)).start();
	}

	static void notifyServiceResolved(ServiceInfo serviceInfo, String ipv4, int serverPort)
	{
		for (DiscoveryListener l : listeners)
			l.onServiceResolved(serviceInfo, ipv4, serverPort);
	}

	static void notifyDiscoveryStopped()
	{
		for (DiscoveryListener l : listeners)
			l.onDiscoveryStopped();
	}

	public static void restartDiscovery()
	{
		new Thread(new MulticastRestartTask()).start();
	}

	public static void stopDiscovery()
	{
		new Thread(new MulticastStopTask()).start();
	}

	/**
	 * The finally block releases the multicast lock even if tearing down JmDNS throws; close
	 * errors are ignored and both fields end up null.
	 */
	static void releaseMulticastResources()
	{
		try
		{
			if (jmDns != null)
			{
				try {
					jmDns.unregisterAllServices();
					jmDns.close();
				} catch (IOException e) {}
				jmDns = null;
			}
		} finally
		{
			if (multicastLock != null)
			{
				multicastLock.release();
				multicastLock = null;
			}
		}
	}

	public static void addListener(DiscoveryListener listener)
	{
		// A listener already present, by equals, is not added again.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void removeListener(DiscoveryListener listener)
	{
		if (listeners.contains(listener))
			listeners.remove(listener);		
	}
}
