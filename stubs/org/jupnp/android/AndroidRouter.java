/*
 * Stand-in for Cling's org.fourthline.cling.android.AndroidRouter (Cling's Android module, not served; jupnp
 * has no Android module): jupnp's router that holds the WiFi multicast lock while it is enabled on WiFi and
 * restarts its transports when the connected network changes (connectivity broadcast receiver).
 */
package org.jupnp.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.RouterException;
import org.jupnp.transport.RouterImpl;

public class AndroidRouter extends RouterImpl {

    private static final Logger log = Logger.getLogger(AndroidRouter.class.getName());

    private final Context context;
    private final WifiManager wifiManager;
    protected WifiManager.MulticastLock multicastLock;
    protected NetworkInfo networkInfo;
    protected BroadcastReceiver broadcastReceiver;

    public AndroidRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
        super(configuration, protocolFactory);
        this.context = context;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.networkInfo = getConnectedNetworkInfo();
        this.broadcastReceiver = new ConnectivityBroadcastReceiver();
        context.registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public boolean enable() throws RouterException {
        lock(writeLock);
        try {
            boolean enabled = super.enable();
            // Cling's router also takes a WifiLock alongside the multicast lock here and releases
            // both in disable; this stub takes and releases only the multicast lock.
            if (enabled && isWifi()) {
                setWiFiMulticastLock(true);
            }
            return enabled;
        } finally {
            unlock(writeLock);
        }
    }

    @Override
    public boolean disable() throws RouterException {
        lock(writeLock);
        try {
            if (multicastLock != null) {
                setWiFiMulticastLock(false);
            }
            return super.disable();
        } finally {
            unlock(writeLock);
        }
    }

    @Override
    public void shutdown() throws RouterException {
        super.shutdown();
        unregisterBroadcastReceiver();
    }

    public boolean isWifi() {
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public void unregisterBroadcastReceiver() {
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    protected void setWiFiMulticastLock(boolean enable) {
        if (multicastLock == null) {
            multicastLock = wifiManager.createMulticastLock(getClass().getSimpleName());
        }
        if (enable && !multicastLock.isHeld()) {
            multicastLock.acquire();
        } else if (!enable && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    protected NetworkInfo getConnectedNetworkInfo() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    protected void onNetworkTypeChange(NetworkInfo newNetwork) throws RouterException {
        log.info("Network type changed to " + (newNetwork == null ? "none" : newNetwork.getTypeName()));
        disable();
        networkInfo = newNetwork;
        if (newNetwork != null) {
            enable();
        }
    }

    class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cling retries up to three times, a second apart, when a connected network has turned
            // to none, so that a WiFi-to-mobile switch counts as one change; this stub reads the
            // network once, so a short gap disables the router and a second broadcast enables it
            // again.
            NetworkInfo newNetworkInfo = getConnectedNetworkInfo();
            int oldType = networkInfo == null ? -1 : networkInfo.getType();
            int newType = newNetworkInfo == null ? -1 : newNetworkInfo.getType();
            if (oldType == newType) {
                return;
            }
            try {
                onNetworkTypeChange(newNetworkInfo);
            } catch (RouterException ex) {
                log.log(Level.WARNING, "Router could not follow the network change", ex);
            }
        }
    }
}
