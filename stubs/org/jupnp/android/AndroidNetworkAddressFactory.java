/*
 * Stand-in for Cling's org.fourthline.cling.android.AndroidNetworkAddressFactory (Cling's Android module, not
 * served; jupnp has no Android module): jupnp's address discovery, without failing when there is no network
 * yet (the AndroidRouter enables again when the network comes up). The loopback interface, which jupnp always
 * skips, is used when it is named in the interface selection (-Dorg.jupnp.network.useInterfaces=lo).
 */
package org.jupnp.android;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.InitializationException;

public class AndroidNetworkAddressFactory extends NetworkAddressFactoryImpl {

    public AndroidNetworkAddressFactory(int streamListenPort, int multicastResponsePort)
            throws InitializationException {
        super(streamListenPort, multicastResponsePort);
    }

    @Override
    protected boolean requiresNetworkInterface() {
        return false;
    }

    @Override
    protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
        if (iface.isLoopback() && useInterfaces.contains(iface.getName())) {
            return iface.isUp();
        }
        return super.isUsableNetworkInterface(iface);
    }

    @Override
    protected boolean isUsableAddress(NetworkInterface networkInterface, InetAddress address) {
        if (address.isLoopbackAddress() && address instanceof Inet4Address
                && useInterfaces.contains(networkInterface.getName())) {
            return useAddresses.isEmpty() || useAddresses.contains(address.getHostAddress());
        }
        return super.isUsableAddress(networkInterface, address);
    }
}
