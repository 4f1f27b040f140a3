package dk.ixmerex.android.cloudcaster.helpers;

import dk.ixmerex.android.cloudcaster.AppInstance;
import dk.ixmerex.android.cloudcaster.server.dlna.DlnaProvider;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;

/**
 * The DLNA root: lists the media servers (devices with a ContentDirectory service) that the
 * UPnP service has found, one folder per server, and keeps a DlnaProvider per server.
 * The files of a server carry its UDN as their bucket.
 */
class DlnaServerList extends DlnaProvider {

	private static final UDAServiceType CONTENT_DIRECTORY = new UDAServiceType("ContentDirectory");

	private final Map<String, DlnaProvider> servers = new HashMap<String, DlnaProvider>();

	DlnaServerList() {
		// No UPnP service and an empty name: this list is not a server itself.
		super(null, null, "", "0");
	}

	@Override
	public ProviderFile getRootFolder() {
		ProviderFile root = new ProviderFile(null, AccountType.Dlna);
		root.setPath("/");
		// Same string id "0" that the server roots get.
		root.setStringId("0");
		root.setDisplayPath("/");
		root.setDirectory(true);
		return root;
	}

	@Override
	public List<ProviderFile> listFiles(ProviderFile currentFolder, boolean cache) throws Exception {
		List<ProviderFile> out = new ArrayList<ProviderFile>();
		if (AppInstance.getUpnpService() == null) {
			// The UPnP service is not bound yet: no servers found so far
			return out;
		}
		// Each listing builds new providers for every server found and replaces the earlier ones.
		// Servers that are gone keep their map entry.
		for (Device device : AppInstance.getUpnpService().getRegistry().getDevices(CONTENT_DIRECTORY)) {
			String udn = device.getIdentity().getUdn().getIdentifierString();
			String name = device.getDetails().getFriendlyName();
			DlnaProvider server = new DlnaProvider(null, device.findService(CONTENT_DIRECTORY), name, "0");
			// getServer reads and fills the same map.
			synchronized (servers) {
				servers.put(udn, server);
			}

			ProviderFile serverRoot = server.getRootFolder();
			serverRoot.setName(name);
			// The UDN in the bucket is how getServer finds this server's provider later.
			serverRoot.setBucket(udn);
			serverRoot.setParent(currentFolder);
			out.add(serverRoot);
		}
		return out;
	}

	// The provider of a server, looked up in the registry when the server was not listed yet
	DlnaProvider getServer(String udn) {
		// An unknown UDN throws IllegalStateException, as it also does when the UPnP service is
		// not bound. The false argument also searches embedded devices, not only root devices.
		synchronized (servers) {
			DlnaProvider server = servers.get(udn);
			if (server == null) {
				Device device = AppInstance.getUpnpService() == null ? null
						: AppInstance.getUpnpService().getRegistry().getDevice(new UDN(udn), false);
				if (device == null) {
					throw new IllegalStateException("DLNA server not found: " + udn);
				}
				server = new DlnaProvider(null, device.findService(CONTENT_DIRECTORY),
						device.getDetails().getFriendlyName(), "0");
				servers.put(udn, server);
			}
			return server;
		}
	}
}
