/*
 * Stand-in for the cast companion library's VideoCastConsumerImpl, which no package registry
 * serves. The base class of a consumer of the cast manager's (VideoCastManager) events, with an
 * empty body for each event so a consumer overrides only those it wants.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Holds only these events, while the library's class has more, such as volume changes and data
 * messages.
 */
public class VideoCastConsumerImpl {

    /** The receiver application runs on the picked device. */
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    /** The receiver application stopped. */
    public void onApplicationDisconnected(int errorCode) {
    }

    /** The device connection ended. */
    public void onDisconnected() {
    }

    /** The device loaded other media. */
    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    /** The device's player state changed. */
    public void onRemoteMediaPlayerStatusUpdated() {
    }

    /** A request failed; resourceId names the message. */
    public void onFailed(int resourceId, int statusCode) {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    /** A cast device became available. */
    public void onCastDeviceDetected(RouteInfo info) {
    }
}
