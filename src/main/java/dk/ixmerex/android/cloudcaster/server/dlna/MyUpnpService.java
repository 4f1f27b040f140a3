package dk.ixmerex.android.cloudcaster.server.dlna;

import android.content.Context;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidRouter;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.protocol.ProtocolFactory;

public class MyUpnpService extends AndroidUpnpServiceImpl {
    @Override
	protected UpnpServiceConfiguration createConfiguration() {
        return createServiceConfiguration();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new DlnaUpnpService(this, createServiceConfiguration());
    }

    // Re-declared so that DlnaUpnpService in this package can create the router
    @Override
    protected AndroidRouter createRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
        return super.createRouter(configuration, protocolFactory, context);
    }

    protected AndroidUpnpServiceConfiguration createServiceConfiguration() {
        return new DlnaServiceConfiguration();
    }
}
