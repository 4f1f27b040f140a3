/*
 * Registers the Copy REST base URL with GET paths for user data ("/user") and file metadata
 * ("/meta"), which CopyProvider resolves through buildUrl.
 */
package dk.ixmerex.android.providers.bitcasa;

import dk.ixmerex.android.providers.api.copy.json.model.CopyFile;
import dk.ixmerex.android.providers.api.copy.json.model.CopyUser;
import dk.ixmerex.android.providers.rest.EndpointRegistry;

class CopyEndpoint extends EndpointRegistry {
	
	final CopyProvider provider;

	CopyEndpoint(CopyProvider provider, String endpointUrl) {
		super(endpointUrl);
		this.provider = provider;
		addGetPath(CopyUser.class, "/user");
		addGetPath(CopyFile.class, "/meta");
	}

}
