/*
 * Stand-in for the cast companion library's VideoCastManager, which no package registry serves
 * (nor the Google Cast SDK and Chromecast under it). A Chromecast is a device, so this class is a
 * plain stand-in of the device session: one device, the route "Chromecast stand-in", is found by
 * discovery and can be picked from the media-route menu item that addMediaRouterButton sets up.
 * Picking it connects and starts the receiver application; the device then takes media with
 * loadMedia and plays it on its own clock (it does not fetch the stream): it keeps the player
 * state (1 idle, 2 playing, 3 paused, 4 buffering), the idle reason (0 none, 1 finished,
 * 2 canceled) and the position, ends the media at its duration (the MediaInfo's, else what
 * MediaMetadataRetriever reads from its URL, as a receiver learns it on loading) when known, and
 * tells the consumers (VideoCastConsumerImpl) about each change on the main thread, after the call
 * that made it returns, as a device's replies would arrive. Each discovery (a cast UI shown) finds
 * the device again; onConnectionSuspended(int)/onConnectivityRecovered() report a dropped and
 * restored link. The stand-in has no notification, lock-screen or mini controllers, so the target
 * activity and the data namespace of initialize are not used.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoCastManager {

    private static final String TAG = "VideoCastManager";

    public static final int FEATURE_DEBUGGING = 1;

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;

    private static VideoCastManager instance;

    private final String applicationId;
    private final RouteInfo route = new RouteInfo("chromecast-stand-in", "Chromecast stand-in");
    private final Set<VideoCastConsumerImpl> consumers = new CopyOnWriteArraySet<VideoCastConsumerImpl>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable = new FinishRunnable(this);

    private Context context;
    private int features;
    private boolean stopOnDisconnect;

    // the session: the picked device and whether the receiver application runs on it
    private RouteInfo selectedRoute;
    private boolean applicationRunning;

    // the device's player
    private MediaInfo media;
    private long duration;
    private int playerState = PLAYER_STATE_IDLE;
    private int idleReason = IDLE_REASON_NONE;
    private long position;
    private long positionTime;

    private VideoCastManager(String applicationId) {
        this.applicationId = applicationId;
    }

    /** The one instance, created on the first call. */
    public static synchronized VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        if (instance == null) {
            instance = new VideoCastManager(applicationId);
        }
        instance.context = context;
        return instance;
    }

    /** The activity in front; the device chooser is shown on it. */
    public void setContext(Context context) {
        this.context = context;
    }

    /** FEATURE_DEBUGGING (1) logs the session's events; lock screen (2) and notification (4) have no use here. */
    public void enableFeatures(int capabilities) {
        features = capabilities;
    }

    /** Whether disconnecting also stops the receiver application and its media. */
    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        this.stopOnDisconnect = stopOnDisconnect;
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        consumers.add(consumer);
    }

    /**
     * Makes the menu item the cast button. Clicking it shows the device chooser, or, while
     * connected, the device with a Disconnect button. The device is found then.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        // The library gets the item's MediaRouteActionProvider and sets its route selector; here a
        // click listener opens an AlertDialog chooser instead.
        MenuItem item = menu.findItem(menuResourceId);
        item.setVisible(true);
        item.setOnMenuItemClickListener(new RouteButtonListener(this));
        startDiscovery();
        return item;
    }

    /** A cast UI is visible, so the device is looked for. */
    public void incrementUiCounter() {
        startDiscovery();
    }

    /** A cast UI went away; without notification controls nothing follows. */
    public void decrementUiCounter() {
        log("UI hidden");
    }

    /** The stand-in device's route, as the chooser lists it. */
    public RouteInfo getDeviceRoute() {
        return route;
    }

    /**
     * onDeviceSelected: connects to the device of the route and starts the receiver application
     * (or joins it when it still runs); null disconnects.
     */
    public void onDeviceSelected(RouteInfo selected) {
        if (selected == null) {
            disconnect();
            return;
        }
        // The connection is made at once here: isConnected() is true on return, while
        // onApplicationConnected only arrives later from the main-thread queue. In the library,
        // connecting is asynchronous.
        selectedRoute = selected;
        boolean wasLaunched = !applicationRunning;
        applicationRunning = true;
        log("connected to " + selected.getName() + (wasLaunched ? ", application launched" : ", application joined"));
        ConsumerEvent connected = new ConsumerEvent(this, ConsumerEvent.APPLICATION_CONNECTED);
        connected.metadata = new ApplicationMetadata(applicationId, "Cast receiver stand-in");
        connected.sessionId = UUID.randomUUID().toString();
        connected.wasLaunched = wasLaunched;
        handler.post(connected);
        if (media != null) {
            handler.post(new ConsumerEvent(this, ConsumerEvent.METADATA_UPDATED));
            handler.post(new ConsumerEvent(this, ConsumerEvent.STATUS_UPDATED));
        }
    }

    /** disconnect: leaves the device; with stop-on-disconnect the application and its media stop too. */
    public void disconnect() {
        if (selectedRoute == null) {
            return;
        }
        log("disconnecting from " + selectedRoute.getName());
        selectedRoute = null;
        if (stopOnDisconnect && applicationRunning) {
            applicationRunning = false;
            handler.removeCallbacks(finishRunnable);
            media = null;
            playerState = PLAYER_STATE_IDLE;
            idleReason = IDLE_REASON_NONE;
            position = 0;
            ConsumerEvent stopped = new ConsumerEvent(this, ConsumerEvent.APPLICATION_DISCONNECTED);
            stopped.code = 0;
            handler.post(stopped);
        }
        handler.post(new ConsumerEvent(this, ConsumerEvent.DISCONNECTED));
    }

    public boolean isConnected() {
        return selectedRoute != null;
    }

    /** The connected device's name, null when not connected. */
    public String getDeviceName() {
        return selectedRoute == null ? null : selectedRoute.getName();
    }

    /** The device takes the media and plays it from position (ms) or holds it paused there. */
    public void loadMedia(MediaInfo info, boolean autoPlay, int position) throws NoConnectionException,
            TransientNetworkDisconnectionException {
        checkConnectivity();
        log("loading " + info + (autoPlay ? ", playing" : ", paused") + " at " + position);
        media = info;
        duration = info.getStreamDuration() > 0 ? info.getStreamDuration() : measureDuration(info.getContentId());
        idleReason = IDLE_REASON_NONE;
        handler.post(new ConsumerEvent(this, ConsumerEvent.METADATA_UPDATED));
        setPlayback(autoPlay ? PLAYER_STATE_PLAYING : PLAYER_STATE_PAUSED, position);
    }

    /** Resumes the media where it is. */
    public void play() throws NoConnectionException, TransientNetworkDisconnectionException {
        checkSession();
        setPlayback(PLAYER_STATE_PLAYING, currentPosition());
    }

    /** Plays the media from position (ms). */
    public void play(int position) throws NoConnectionException, TransientNetworkDisconnectionException {
        checkSession();
        setPlayback(PLAYER_STATE_PLAYING, position);
    }

    /** Moves to position (ms), playing or paused as before. */
    public void seek(int position) throws NoConnectionException, TransientNetworkDisconnectionException {
        checkSession();
        setPlayback(playerState == PLAYER_STATE_PLAYING ? PLAYER_STATE_PLAYING : PLAYER_STATE_PAUSED, position);
    }

    /** Holds the media where it is. */
    public void pause() throws NoConnectionException, TransientNetworkDisconnectionException {
        checkSession();
        setPlayback(PLAYER_STATE_PAUSED, currentPosition());
    }

    /** The player goes idle (canceled) where the media is. */
    public void stop() throws NoConnectionException, TransientNetworkDisconnectionException {
        checkSession();
        idleReason = IDLE_REASON_CANCELED;
        setPlayback(PLAYER_STATE_IDLE, currentPosition());
    }

    /** The position in ms. */
    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return currentPosition();
    }

    /** The media's duration in ms, MediaInfo.UNKNOWN_DURATION when not known, 0 without media. */
    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return media == null ? 0 : duration;
    }

    /** The media the device holds, or null. */
    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return media;
    }

    /** The device's player state. */
    public int getPlaybackStatus() {
        return playerState;
    }

    /** Why the device's player is idle. */
    public int getIdleReason() {
        return idleReason;
    }

    void showRouteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (selectedRoute == null) {
            builder.setTitle("Cast to")
                    .setItems(new CharSequence[] { route.getName() }, new RouteChoiceListener(this));
        } else {
            builder.setTitle(selectedRoute.getName())
                    .setMessage(media == null ? "Connected" : "Connected, playing " + media.getContentId())
                    .setPositiveButton("Disconnect", new DisconnectClickListener(this))
                    .setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    void finishPlayback() {
        log("media finished");
        idleReason = IDLE_REASON_FINISHED;
        setPlayback(PLAYER_STATE_IDLE, duration);
    }

    private void startDiscovery() {
        log("found " + route);
        handler.post(new ConsumerEvent(this, ConsumerEvent.DEVICE_DETECTED));
    }

    /** onConnectionSuspended: the link to the connected device dropped (cause as GoogleApiClient gives it). */
    public void onConnectionSuspended(int cause) {
        ConsumerEvent suspended = new ConsumerEvent(this, ConsumerEvent.CONNECTION_SUSPENDED);
        suspended.code = cause;
        handler.post(suspended);
    }

    /** onConnectivityRecovered: the link to the device is back. */
    public void onConnectivityRecovered() {
        handler.post(new ConsumerEvent(this, ConsumerEvent.CONNECTIVITY_RECOVERED));
    }

    /** The duration (ms) the media at url has, or MediaInfo.UNKNOWN_DURATION. */
    private static long measureDuration(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return value == null ? MediaInfo.UNKNOWN_DURATION : Long.parseLong(value);
        } catch (Exception e) {
            return MediaInfo.UNKNOWN_DURATION;
        }
    }

    /** Sets the player's state and position (ms), restarts the clock and tells the consumers. */
    private void setPlayback(int state, long newPosition) {
        handler.removeCallbacks(finishRunnable);
        playerState = state;
        position = newPosition;
        positionTime = SystemClock.elapsedRealtime();
        if (state == PLAYER_STATE_PLAYING) {
            idleReason = IDLE_REASON_NONE;
            if (duration > 0) {
                handler.postDelayed(finishRunnable, Math.max(0, duration - newPosition));
            }
        }
        log("player state " + state + " at " + newPosition);
        handler.post(new ConsumerEvent(this, ConsumerEvent.STATUS_UPDATED));
    }

    private long currentPosition() {
        if (playerState != PLAYER_STATE_PLAYING) {
            return position;
        }
        long current = position + SystemClock.elapsedRealtime() - positionTime;
        return duration > 0 && current > duration ? duration : current;
    }

    private void checkConnectivity() throws NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException();
        }
    }

    /** Player commands need a connection and loaded media, as on a device. */
    private void checkSession() throws NoConnectionException {
        checkConnectivity();
        if (media == null) {
            throw new IllegalStateException("No current media session");
        }
    }

    private void log(String message) {
        if ((features & FEATURE_DEBUGGING) != 0) {
            Log.d(TAG, message);
        }
    }

    /** One event for every consumer, run on the main thread. */
    static final class ConsumerEvent implements Runnable {
        static final int DEVICE_DETECTED = 0;
        static final int APPLICATION_CONNECTED = 1;
        static final int APPLICATION_DISCONNECTED = 2;
        static final int DISCONNECTED = 3;
        static final int METADATA_UPDATED = 4;
        static final int STATUS_UPDATED = 5;
        static final int CONNECTION_SUSPENDED = 6;
        static final int CONNECTIVITY_RECOVERED = 7;

        final VideoCastManager manager;
        final int event;
        ApplicationMetadata metadata;
        String sessionId;
        boolean wasLaunched;
        int code;

        ConsumerEvent(VideoCastManager manager, int event) {
            this.manager = manager;
            this.event = event;
        }

        @Override
        public void run() {
            for (VideoCastConsumerImpl consumer : manager.consumers) {
                switch (event) {
                case DEVICE_DETECTED:
                    consumer.onCastDeviceDetected(manager.route);
                    break;
                case APPLICATION_CONNECTED:
                    consumer.onApplicationConnected(metadata, sessionId, wasLaunched);
                    break;
                case APPLICATION_DISCONNECTED:
                    consumer.onApplicationDisconnected(code);
                    break;
                case DISCONNECTED:
                    consumer.onDisconnected();
                    break;
                case METADATA_UPDATED:
                    consumer.onRemoteMediaPlayerMetadataUpdated();
                    break;
                case CONNECTION_SUSPENDED:
                    consumer.onConnectionSuspended(code);
                    break;
                case CONNECTIVITY_RECOVERED:
                    consumer.onConnectivityRecovered();
                    break;
                default:
                    consumer.onRemoteMediaPlayerStatusUpdated();
                    break;
                }
            }
        }
    }

    /** Ends the media when the clock reaches its duration. */
    static final class FinishRunnable implements Runnable {
        final VideoCastManager manager;

        FinishRunnable(VideoCastManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.finishPlayback();
        }
    }

    /** The cast button. */
    static final class RouteButtonListener implements MenuItem.OnMenuItemClickListener {
        final VideoCastManager manager;

        RouteButtonListener(VideoCastManager manager) {
            this.manager = manager;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            manager.showRouteDialog();
            return true;
        }
    }

    /** A device picked in the chooser. */
    static final class RouteChoiceListener implements DialogInterface.OnClickListener {
        final VideoCastManager manager;

        RouteChoiceListener(VideoCastManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            manager.onDeviceSelected(manager.route);
        }
    }

    /** Disconnect in the connected device's dialog. */
    static final class DisconnectClickListener implements DialogInterface.OnClickListener {
        final VideoCastManager manager;

        DisconnectClickListener(VideoCastManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            manager.disconnect();
        }
    }
}
