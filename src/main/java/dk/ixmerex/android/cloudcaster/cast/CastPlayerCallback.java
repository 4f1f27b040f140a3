/*
 * Cast events delivered by CastManagerListener to each listener registered with CastPlayerManager.
 * onMetadataUpdated may receive null. onStatusUpdated receives an idle reason of -1 unless the
 * state is idle.
 */
package dk.ixmerex.android.cloudcaster.cast;

import android.support.v7.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;

public interface CastPlayerCallback {
  
  void onCastDeviceDetected(final RouteInfo info);
  void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
      boolean wasLaunched);
  void onConnectionSuspended(int cause);
  void onConnectivityRecovered();
  void onDisconnected();
  void onApplicationDisconnected(int statusCode);
  void onMetadataUpdated(final MediaInfo mediaInfo);
  void onStatusUpdated(int state, int idleReason);
  void onFailed(int resourceId, int statusCode);
}
