/*
 * Apache-based jupnp stream server that DlnaServiceConfiguration creates; it only adds a reference
 * to that configuration on top of StreamServerImpl.
 */
package dk.ixmerex.android.cloudcaster.server.dlna;

import org.jupnp.transport.impl.apache.StreamServerConfigurationImpl;
import org.jupnp.transport.impl.apache.StreamServerImpl;

class DlnaStreamServer extends StreamServerImpl {

        final DlnaServiceConfiguration serviceConfiguration;
    
        DlnaStreamServer(DlnaServiceConfiguration serviceConfiguration, StreamServerConfigurationImpl configuration) {
            super(configuration);
            this.serviceConfiguration = serviceConfiguration;
        }
    }
