/*
 * Stand-in for the cast companion library's VideoCastConsumerImpl, which no package registry
 * serves; the app calls it under the obfuscated name of the jar it was linked against (a.a.d).
 * The base class of a consumer of the cast manager's (a.m) events, with an empty body for each
 * event so a consumer overrides only those it wants. The obfuscated names and their meaning:
 * a(ApplicationMetadata, String, boolean) onApplicationConnected, d(int) onApplicationDisconnected,
 * b() onDisconnected, d() onRemoteMediaPlayerMetadataUpdated, e() onRemoteMediaPlayerStatusUpdated,
 * a(int, int) onFailed, a(int) onConnectionSuspended, c() onConnectivityRecovered,
 * a(RouteInfo) onCastDeviceDetected.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl {

    /** onApplicationConnected: the receiver application runs on the picked device. */
    public void a(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    /** onApplicationDisconnected: the receiver application stopped. */
    public void d(int errorCode) {
    }

    /** onDisconnected: the device connection ended. */
    public void b() {
    }

    /** onRemoteMediaPlayerMetadataUpdated: the device loaded other media. */
    public void d() {
    }

    /** onRemoteMediaPlayerStatusUpdated: the device's player state changed. */
    public void e() {
    }

    /** onFailed: a request failed; resourceId names the message. */
    public void a(int resourceId, int statusCode) {
    }

    /** onConnectionSuspended. */
    public void a(int cause) {
    }

    /** onConnectivityRecovered. */
    public void c() {
    }

    /** onCastDeviceDetected: a cast device became available. */
    public void a(RouteInfo info) {
    }
}
