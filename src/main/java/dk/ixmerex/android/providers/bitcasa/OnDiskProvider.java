/*
 * Extends the WebDAV provider by finding its server on the local network: before a client exists,
 * service discovery looks up a WebDAV service named by the account's access key and stores the
 * address and port it finds. Connection handling then passes to WebDavProvider. Quota reports only
 * the access key.
 */
package dk.ixmerex.android.providers.bitcasa;

import android.content.Context;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.util.DiscoveredService;
import dk.ixmerex.android.providers.util.Discovery;
import dk.ixmerex.android.providers.util.DiscoveryProtocol;

public class OnDiskProvider extends WebDavProvider {

	Context context;
	public OnDiskProvider(AccountConfig config, Context context) {
		super(config);
		this.context = context;
	}

	@Override
	public boolean isAvailable() {
		if (httpClient == null) {
			// find webdav share
			DiscoveredService service = Discovery.discoverService(context, 
					DiscoveryProtocol.WebDAV.toString(), 
					accountConfig.getAccessKey());
			// When nothing is found, the stored address and port remain unchanged.
			if (service != null) {
				accountConfig.setServerAddress(service.address);
				accountConfig.setPort(service.port);
			}
		}			
		return super.isAvailable();
	}

	@Override
	public RemoteFileInfo getQuota(boolean quotaOnly) {
		return new RemoteFileInfo(accountConfig.getAccessKey(), false);
	}
}
