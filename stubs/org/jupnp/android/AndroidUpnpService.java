/*
 * Stand-in for Cling's org.fourthline.cling.android.AndroidUpnpService (Cling's Android module, not served;
 * jupnp has no Android module): what the binder of AndroidUpnpServiceImpl hands to its clients.
 */
package org.jupnp.android;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

    /** The running UPnP stack. */
    UpnpService get();

    UpnpServiceConfiguration getConfiguration();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
