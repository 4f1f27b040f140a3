/*
 * Turns cast-session events into short messages on HomeActivity. The first time a cast device is
 * detected, it schedules a CastIconCheckRunnable to run one second later, which asks the activity
 * to update its cast icon.
 */
package dk.ixmerex.android.cloudcaster;

import android.os.Handler;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;

import dk.ixmerex.android.cloudcaster.cast.CastPlayerCallbackAdapter;
import dk.ixmerex.android.cloudcaster.helpers.Notifier;

class CastCallback extends CastPlayerCallbackAdapter {


    /**
     * This activity is the context for messages and settings, and CastIconCheckRunnable reaches it
     * through its parent reference.
     */
    final HomeActivity activity;

    CastCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("HomeActivity", "onConnectionSuspended() was called with cause: " + cause);
        Notifier.showMessage(activity, R.string.connection_temp_lost);
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
    }

    @Override
    public void onConnectivityRecovered() {
        Notifier.showMessage(activity, R.string.connection_recovered);
    }

    @Override
    public void onCastDeviceDetected(RouteInfo info) {
        // The shown flag is stored before the delayed check runs, so later detections skip this
        // block even if that check finds the menu item hidden.
        if (!SettingsActivity.isCastHintShown(activity)) {
            // we show the hint about the cast icon only once (the first time a cast device is
            // detected)
            SettingsActivity.setCastHintShown(activity);
            Log.d("HomeActivity", "Route is visible: " + info);
            new Handler().postDelayed(new CastIconCheckRunnable(this, info), 1000);
        }
    }
}
