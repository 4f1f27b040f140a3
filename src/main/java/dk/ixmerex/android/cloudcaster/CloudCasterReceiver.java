package dk.ixmerex.android.cloudcaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.ixmerex.android.util.AppLog;

// Updates the external storage state when storage is mounted or removed
class CloudCasterReceiver extends BroadcastReceiver {
    final AppInstance owner;

    CloudCasterReceiver(AppInstance owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppLog.isLoggingAll()) {
            AppLog.verbose("CloudCasterReceiver", "Storage state changed: " + intent.getAction());
        }
        owner.updateStorageState();
    }
}
