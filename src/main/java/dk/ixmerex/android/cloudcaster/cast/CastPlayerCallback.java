package dk.ixmerex.android.cloudcaster.cast;

import android.support.v7.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.s;

public interface CastPlayerCallback {
  
  void onCastDeviceDetected(final RouteInfo info);
  void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
      boolean wasLaunched);
  void onConnectionSuspended2(int cause);
  void onConnectivityRecovered();
  void onDisconnected();
  void onApplicationDisconnected(int statusCode);
  void onMetadataUpdated(final s mediaMetadata);
  void onStatusUpdated(int state, int idleReason);
  void onFailed(int resourceId, int statusCode);
}
