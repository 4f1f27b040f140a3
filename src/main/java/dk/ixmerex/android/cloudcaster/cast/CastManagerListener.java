/*
 * Receives cast events from the companion library's VideoCastManager and forwards each one to
 * every CastPlayerCallback registered on the owning CastPlayerManager. Each listener call is
 * wrapped in its own try/catch, so an exception in one listener is logged and the rest are still
 * notified. On status updates the listener first writes playerState and idleReason back into the
 * manager, so getPlayerState and getIdleReason reflect the latest event.
 */
package dk.ixmerex.android.cloudcaster.cast;

import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;

import dk.ixmerex.android.util.AppLog;

class CastManagerListener extends VideoCastConsumerImpl {

  /**
   * The manager whose listeners list is iterated and whose playback fields are written on status
   * updates.
   */
  final CastPlayerManager manager;

  CastManagerListener(CastPlayerManager manager) {
    this.manager = manager;
  }

  @Override
  public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
      boolean wasLaunched) {
    Log.d("CastPlayerManager", "onApplicationConnected() is reached");
    for (CastPlayerCallback listener : manager.listeners) {
      try {
        listener.onApplicationConnected(appMetadata, sessionId, wasLaunched);
      } catch (Exception e) {
        AppLog.error("CastPlayerManager", "onApplicationConnected(): Failed to inform " + listener, e);
      }
    }
  }

  @Override
  public void onApplicationDisconnected(int statusCode) {
    Log.d("CastPlayerManager", "onApplicationDisconnected() is reached with errorCode: " + statusCode);
    for (CastPlayerCallback listener : manager.listeners) {
      try {
        listener.onApplicationDisconnected(statusCode);
      } catch (Exception e) {
        AppLog.error("CastPlayerManager", "onApplicationDisconnected(): Failed to inform " + listener, e);
      }
    }
  }

  @Override
  public void onDisconnected() {
    Log.d("CastPlayerManager", "onDisconnected() is reached");
    for (CastPlayerCallback listener : manager.listeners) {
      try {
        listener.onDisconnected();
      } catch (Exception e) {
        AppLog.error("CastPlayerManager", "onDisconnected(): Failed to inform " + listener, e);
      }
    }
  }

  @Override
  public void onRemoteMediaPlayerMetadataUpdated() {
    Log.d("CastPlayerManager", "onRemoteMediaPlayerMetadataUpdated() is reached");
    // Stays null if the remote lookup throws, so listeners still receive onMetadataUpdated with a
    // null MediaInfo and must handle it.
    MediaInfo mediaInfo = null;
    try {
      mediaInfo = manager.castManager.getRemoteMediaInformation();
    } catch (Exception e) {
      AppLog.error("CastPlayerManager", "Could not retrieved update metadata information", e);
    }
    for (CastPlayerCallback listener : manager.listeners) {
      try {
        listener.onMetadataUpdated(mediaInfo);
      } catch (Exception e) {
        AppLog.error("CastPlayerManager", "onRemoteMediaPlayerMetadataUpdated(): Failed to inform " + listener, e);
      }
    }
  }

  @Override
  public void onRemoteMediaPlayerStatusUpdated() {
    Log.d("CastPlayerManager", "onRemoteMediaPlayerStatusUpdated() is reached");
    // The state is stored on the manager before listeners run, so a listener that queries the
    // manager sees the new value.
    manager.playerState = manager.castManager.getPlaybackStatus();
    // Reset to -1 on every update and filled in only for the idle state. For example, a playing
    // state reports idleReason -1, while state 1 reports the library's idle reason.
    manager.idleReason = -1;
    // player state 1 means idle
    if (manager.playerState == 1) {
      manager.idleReason = manager.castManager.getIdleReason();
    }
    for (CastPlayerCallback listener : manager.listeners) {
      try {
        listener.onStatusUpdated(manager.playerState, manager.idleReason);
      } catch (Exception e) {
        AppLog.error("CastPlayerManager", "onRemoteMediaPlayerStatusUpdated(): Failed to inform " + listener, e);
      }
    }
  }

  @Override
  public void onFailed(int resourceId, int statusCode) {
    Log.d("CastPlayerManager", "onFailed() is reached");
    for (CastPlayerCallback listener : manager.listeners) {
      try {
        listener.onFailed(resourceId, statusCode);
      } catch (Exception e) {
        AppLog.error("CastPlayerManager", "onFailed(): Failed to inform " + listener, e);
      }
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    Log.d("CastPlayerManager", "onConnectionSuspended() is reached with cause: " + cause);
    for (CastPlayerCallback listener : manager.listeners) {
      try {
        listener.onConnectionSuspended(cause);
      } catch (Exception e) {
        AppLog.error("CastPlayerManager", "onConnectionSuspended(): Failed to inform " + listener, e);
      }
    }
  }

  @Override
  public void onConnectivityRecovered() {
    Log.d("CastPlayerManager", "onConnectivityRecovered() is reached");
    for (CastPlayerCallback listener : manager.listeners) {
      try {
        listener.onConnectivityRecovered();
      } catch (Exception e) {
        AppLog.error("CastPlayerManager", "onConnectivityRecovered(): Failed to inform " + listener, e);
      }
    }
  }

  @Override
  public void onCastDeviceDetected(RouteInfo info) {
    Log.d("CastPlayerManager", "onCastDeviceDetected() is reached with info: " + info);
    for (CastPlayerCallback listener : manager.listeners) {
      try {
        listener.onCastDeviceDetected(info);
      } catch (Exception e) {
        AppLog.error("CastPlayerManager", "onCastDeviceDetected(): Failed to inform " + listener, e);
      }
    }
  }
}
