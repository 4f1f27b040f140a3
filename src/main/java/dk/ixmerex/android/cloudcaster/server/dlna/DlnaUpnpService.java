package dk.ixmerex.android.cloudcaster.server.dlna;

import dk.ixmerex.android.util.AppLog;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.android.AndroidRouter;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;
import org.fourthline.cling.transport.Router;
import org.fourthline.cling.transport.RouterException;
import org.seamless.util.Exceptions;

class DlnaUpnpService extends UpnpServiceImpl {
    final MyUpnpService myService;

    DlnaUpnpService(MyUpnpService serviceListener, UpnpServiceConfiguration configuration, RegistryListener... registryListeners) {
        super(configuration, registryListeners);
        this.myService = serviceListener;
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
