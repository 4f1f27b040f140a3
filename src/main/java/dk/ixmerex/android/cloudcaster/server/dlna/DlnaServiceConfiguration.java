/*
 * Customises jupnp's Android configuration so the UPnP stack only handles ContentDirectory and
 * MediaServer service types and serves HTTP through DlnaStreamServer. MyUpnpService creates it
 * when building the stack.
 */
package dk.ixmerex.android.cloudcaster.server.dlna;

import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.transport.impl.apache.StreamServerConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamServer;

public class DlnaServiceConfiguration extends AndroidUpnpServiceConfiguration {
	
    @Override
	public ServiceType[] getExclusiveServiceTypes() {
        // Listing exclusive types narrows discovery to services of these two types.
        return new ServiceType[]{
                new UDAServiceType("ContentDirectory"),
                new UDAServiceType("MediaServer")
        };
    }

    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        return new DlnaStreamServer(this, new StreamServerConfigurationImpl());
    }
}
