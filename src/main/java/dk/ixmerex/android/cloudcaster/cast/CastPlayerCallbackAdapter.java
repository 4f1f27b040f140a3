/*
 * No-op implementation of CastPlayerCallback, so a listener can subclass it and override only the
 * events it handles. Register it with CastPlayerManager.addCastListener.
 */
package dk.ixmerex.android.cloudcaster.cast;

import android.support.v7.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;

public class CastPlayerCallbackAdapter implements CastPlayerCallback {

  @Override
  public void onCastDeviceDetected(RouteInfo info) {

  }

  @Override
  public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
      boolean wasLaunched) {

  }

  @Override
  public void onConnectionSuspended(int cause) {

  }

  @Override
  public void onConnectivityRecovered() {

  }

  @Override
  public void onDisconnected() {

  }

  @Override
  public void onApplicationDisconnected(int statusCode) {

  }

  @Override
  public void onMetadataUpdated(MediaInfo mediaInfo) {

  }

  @Override
  public void onStatusUpdated(int state, int idleReason) {

  }

  @Override
  public void onFailed(int resourceId, int statusCode) {

  }

}
