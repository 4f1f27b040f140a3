/*
 * Registers GET paths for the user profile, folder and file model classes with the endpoint
 * registry, after handing the base path to the superclass, and keeps the provider that owns this
 * registry.
 */
package dk.ixmerex.android.providers.bitcasa;

import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaFolder;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaItem;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaUser;
import dk.ixmerex.android.providers.rest.EndpointRegistry;

class BitcasaPathRegistry extends EndpointRegistry {

        final BitcasaProvider provider;

        BitcasaPathRegistry(BitcasaProvider provider, String path) {
            super(path);
            this.provider = provider;
            addGetPath(BitcasaUser.class, "/user/profile");
            addGetPath(BitcasaFolder.class, "/folders");
            addGetPath(BitcasaItem.class, "/files");
        }
    }
