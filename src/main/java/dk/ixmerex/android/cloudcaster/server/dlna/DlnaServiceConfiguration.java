package dk.ixmerex.android.cloudcaster.server.dlna;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.transport.impl.apache.StreamServerConfigurationImpl;
import org.fourthline.cling.transport.spi.NetworkAddressFactory;
import org.fourthline.cling.transport.spi.StreamServer;

public class DlnaServiceConfiguration extends AndroidUpnpServiceConfiguration {
	
    @Override
	public ServiceType[] getExclusiveServiceTypes() {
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
