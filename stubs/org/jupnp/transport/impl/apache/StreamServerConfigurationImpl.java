/*
 * Stand-in for Cling's org.fourthline.cling.transport.impl.apache.StreamServerConfigurationImpl (Cling, not
 * served; jupnp dropped the Apache transport): the settings of the stream server in this package.
 */
package org.jupnp.transport.impl.apache;

import org.jupnp.transport.spi.StreamServerConfiguration;

public class StreamServerConfigurationImpl implements StreamServerConfiguration {

    private final int listenPort;

    /** Listens on an ephemeral port. */
    public StreamServerConfigurationImpl() {
        this(0);
    }

    public StreamServerConfigurationImpl(int listenPort) {
        this.listenPort = listenPort;
    }

    @Override
    public int getListenPort() {
        return listenPort;
    }
}
