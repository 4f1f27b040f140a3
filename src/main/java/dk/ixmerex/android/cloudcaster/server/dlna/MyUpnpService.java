/*
 * Android service that hosts the app's UPnP stack. onCreate builds a DlnaUpnpService with a
 * DlnaServiceConfiguration in place of the stack the parent would create. That stack calls back
 * into createRouter to get an Android router bound to this service.
 */
package dk.ixmerex.android.cloudcaster.server.dlna;

import android.content.Context;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.android.AndroidRouter;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.protocol.ProtocolFactory;

public class MyUpnpService extends AndroidUpnpServiceImpl {
    @Override
	protected UpnpServiceConfiguration createConfiguration() {
        return createServiceConfiguration();
    }

    @Override
    public void onCreate() {
        // Not super.onCreate(): it would start a second UPnP stack
        upnpService = new DlnaUpnpService(this, createServiceConfiguration());
    }

    // Re-declared so that DlnaUpnpService in this package can create the router
    @Override
    protected AndroidRouter createRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
        return super.createRouter(configuration, protocolFactory, context);
    }

    /**
     * The one place that picks the configuration; createConfiguration and onCreate both go through
     * it, and each call gets a new instance.
     */
    protected AndroidUpnpServiceConfiguration createServiceConfiguration() {
        return new DlnaServiceConfiguration();
    }
}
