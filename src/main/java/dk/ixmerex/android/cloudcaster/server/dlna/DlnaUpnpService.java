/*
 * jupnp service implementation that MyUpnpService builds in onCreate. The constructor starts the
 * stack at once and then attaches the given registry listeners. The router comes from the hosting
 * Android service, which also serves as its Context. Shutdown first unregisters the router's
 * broadcast receiver and then shuts down synchronously. Router errors during shutdown are logged
 * rather than thrown, so stopping the service does not fail on them.
 */
package dk.ixmerex.android.cloudcaster.server.dlna;

import dk.ixmerex.android.util.AppLog;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidRouter;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.registry.RegistryListener;
import org.jupnp.transport.Router;
import org.jupnp.transport.RouterException;
import org.jupnp.util.Exceptions;

class DlnaUpnpService extends UpnpServiceImpl {
    final MyUpnpService myService;

    DlnaUpnpService(MyUpnpService service, UpnpServiceConfiguration configuration, RegistryListener... registryListeners) {
        super(configuration);
        this.myService = service;
        // jupnp builds and starts the stack in startup(), not in the constructor
        startup();
        // This loop uses the registry set up by startup, so it must stay after that call.
        for (RegistryListener registryListener : registryListeners) {
            getRegistry().addListener(registryListener);
        }
    }

    // Use the Android router of the hosting service
    @Override
    protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
        return myService.createRouter(getConfiguration(), protocolFactory, myService);
    }

    @Override
    public synchronized void shutdown() {
        ((AndroidRouter) getRouter()).unregisterBroadcastReceiver();

        // Calls shutdownRouter() and waits for the shutdown to finish
        super.shutdown(true);
    }

    @Override
    protected void shutdownRouter() {
        try {
            getRouter().shutdown();
        } catch (RouterException ex) {
            Throwable cause = Exceptions.unwrap(ex);
            if (cause instanceof InterruptedException) {
                AppLog.debug("MyUpnpService", "Router shutdown was interrupted: " + ex, cause);
            } else {
                AppLog.debug("MyUpnpService", "Router shutdown error: " + ex, cause);
            }
        }
    }
}
