/*
 * Maps the three remote API response models (user profile, folder and file item) to their GET
 * paths under a base URL. The provider then builds request URLs from the model class it expects.
 */
package dk.ixmerex.android.providers.bitcasa;

import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaFolder;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaItem;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaUser;
import dk.ixmerex.android.providers.rest.EndpointRegistry;

class BitcasaEndpoints extends EndpointRegistry {

	BitcasaProvider2 provider;
	
    BitcasaEndpoints(BitcasaProvider2 provider, String baseUrl) {
        super(baseUrl);
        this.provider = provider;
        addGetPath(BitcasaUser.class, "/user/profile");
        addGetPath(BitcasaFolder.class, "/folders");
        addGetPath(BitcasaItem.class, "/files");
    }
}
