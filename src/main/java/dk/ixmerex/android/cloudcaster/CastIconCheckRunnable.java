/*
 * Delayed check that asks the activity to update its cast icon only if the shared static
 * media-route menu item is visible when it runs; otherwise it does nothing.
 */
package dk.ixmerex.android.cloudcaster;

import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;

class CastIconCheckRunnable implements Runnable {

    final CastCallback parent;
    final RouteInfo info;

    CastIconCheckRunnable(CastCallback parent, RouteInfo info) {
        this.parent = parent;
        this.info = info;
    }

    @Override
    public void run() {
        if (HomeActivity.mediaRouteMenuItem.isVisible()) {
            Log.d("HomeActivity", "Cast Icon is visible: " + info.getName());
            parent.activity.updateCastIcon();
        }
    }
}
