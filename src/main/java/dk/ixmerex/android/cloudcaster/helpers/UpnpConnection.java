package dk.ixmerex.android.cloudcaster.helpers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import dk.ixmerex.android.cloudcaster.AppInstance;
import dk.ixmerex.android.util.AppLog;

import org.jupnp.android.AndroidUpnpService;

/**
 * The connection to MyUpnpService: hands the bound UPnP service to AppInstance and
 * searches the network for devices, so that the DLNA root can list the media servers.
 */
public class UpnpConnection {

	public ServiceConnection serviceConnection = new UpnpServiceConnection();

}

class UpnpServiceConnection implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must implement AndroidUpnpService. Any other binder throws ClassCastException
		// here.
		AndroidUpnpService upnpService = (AndroidUpnpService) service;
		AppInstance.setUpnpService(upnpService);
		AppLog.debug("UpnpConnection", "UPnP service connected, searching for devices");
		// The search runs after AppInstance holds the service, so devices it finds go to the
		// registered service.
		upnpService.getControlPoint().search();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Cleared so that users of AppInstance see no service after it drops.
		AppInstance.setUpnpService(null);
	}
}
