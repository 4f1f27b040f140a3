/*
 * Drives the player end to end under Robolectric: setUp writes four files to external storage, and
 * play() opens Home on the storage root, taps one file in the browser and builds the
 * PlayerActivity from the intent Home starts. Tests then check the playlist, local playback
 * controls, error messages, the HTTP media server behind the playlist URLs, casting through the
 * playlist's VideoCastManager, and Home's one-time cast hint. Background work is waited out with
 * settle(), which alternates main-looper idling with real sleeps. Built activities, the server
 * service and the cast connection are undone in tearDown, which also clears the port and hint
 * preferences.
 */
package dk.ixmerex.android.cloudcaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;
import dk.ixmerex.android.cloudcaster.adapters.SidebarItemType;
import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.cloudcaster.server.MediaServerService;
import dk.ixmerex.android.cloudcaster.server.dlna.MyUpnpService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Every activity built by openStorageRoot or play is recorded here so tearDown can pause, stop
     * and destroy it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    private PlayerActivity player;
    private PlayerFragment fragment;
    /**
     * Set only by startMediaServer; null in tests that never start the server, which tearDown
     * checks.
     */
    private ServiceController<MediaServerService> server;

    @Before
    public void setUp() throws Exception {
        AppInstance.getInstance();
        // Polls up to 600 times at 50 ms, about 30 s, for the app singleton to finish initializing
        // before any activity is built.
        for (int i = 0; i < 600 && !AppInstance.isInitialized(); i++) {
            Thread.sleep(50);
        }
        assertTrue(AppInstance.isInitialized());
        // Marks Home's help as already shown so it does not cover the screen in these tests.
        AppInstance.getPreferences().edit().putBoolean("home_help_shown", true).commit();
        // Makes binding to the UPnP service fail instead of running it inside the test.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), MyUpnpService.class));
        // The folder holds three media files and one text file, so the playlist test can check
        // that the text file is left out.
        write("b.mp3", 3000);
        write("a.mp4", 70000);
        write("c.jpg", 400);
        write("notes.txt", 10);
    }

    @After
    public void tearDown() throws Exception {
        // Each controller is taken through pause, stop and destroy in that order, as the lifecycle
        // requires.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.destroy();
        }
        // The cast manager is reached through the playlist and stays connected across tests, so it
        // is disconnected here; settle then lets the disconnect callbacks run.
        cast().disconnect();
        settle();
        // Dropping the stored port makes later tests fall back to whatever port the app picks by
        // default.
        AppInstance.getPreferences().edit().remove("media_server_port").commit();
        // Removing the flag lets the cast hint show again in the next test's first Home.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("cast_hint_shown").commit();
    }

    private static void write(String name, int size) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Fills a repeatable pattern so served bytes can be compared exactly; for example i =
            // 300 gives 2100 + 1 = 2101, which the byte cast keeps as 53.
            data[i] = (byte) (i * 7 + i / 256);
        }
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name));
        out.write(data);
        out.close();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            // Each round advances the main looper by 200 ms and runs what fell due, then sleeps
            // 100 ms of real time so worker threads can post results; ten rounds give about 2 s of
            // looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    private static VideoCastManager cast() {
        return CloudCaster.getPlaylist().getCastManager();
    }

    private HomeActivity openStorageRoot() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controllers.add(controller);
        HomeActivity home = controller.get();
        settle();
        ListView right = home.secondaryList;
        // Clicks every sidebar entry of the SdCard type, which switches the browser to the storage
        // root.
        for (int i = 0; i < right.getAdapter().getCount(); i++) {
            if (((SidebarItem) right.getAdapter().getItem(i)).type == SidebarItemType.SdCard) {
                right.performItemClick(null, i, 0);
            }
        }
        settle();
        return home;
    }

    // Taps the file in the browser on the storage root and opens the player it starts
    private void play(String name) throws Exception {
        // Opening Home first makes the browser list the storage root where setUp wrote the files.
        HomeActivity home = openStorageRoot();
        MediaBrowserFragment browser = (MediaBrowserFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_placeholder);
        int position = -1;
        // Retries up to ten times with a settle between tries until the file appears; position
        // stays -1 if it never does.
        for (int tries = 0; position < 0 && tries < 10; tries++, settle()) {
            for (int i = 0; i < browser.adapter.getCount(); i++) {
                // Scans every item and keeps the index of the last match.
                position = name.equals(((FileListItem) browser.adapter.getItem(i)).getFile().getName()) ? i : position;
            }
        }
        browser.onItemClicked(null, position);
        Intent intent = null;
        // Polls up to 100 times at 50 ms, about 5 s, for the activity Home starts after the tap.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            intent = shadowOf(home).getNextStartedActivity();
        }
        // Building PlayerActivity from the captured intent is what actually starts the player,
        // since Robolectric only records the start.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        controllers.add(controller);
        player = controller.get();
        settle();
        fragment = (PlayerFragment) player.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        fragment.getView().findViewById(id).performClick();
        settle();
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String url(int index) throws Exception {
        return CloudCaster.getPlaylist().getItem(index).getUrl();
    }

    /**
     * Sends down, move and up events 20 ms apart along y = 300; a rising x (100 to 500) is a swipe
     * to the right.
     */
    private void fling(float fromX, float toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        player.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        player.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        settle();
    }

    @Test
    public void playsTheTappedFileWithTheFolderAsPlaylist() throws Exception {
        play("b.mp3");

        // Expects the playlist to hold the folder's media files in the browser's order, so a.mp4
        // comes first and b.mp3 sits at index 1.
        assertEquals("media files only, in the browser's order",
                Arrays.asList("a.mp4", "b.mp3", "c.jpg"), Arrays.asList(
                        CloudCaster.getPlaylist().getItem(0).getFile().getName(),
                        CloudCaster.getPlaylist().getItem(1).getFile().getName(),
                        CloudCaster.getPlaylist().getItem(2).getFile().getName()));
        // Index 3 is past the end, since notes.txt was left out.
        assertNull(CloudCaster.getPlaylist().getItem(3));
        assertEquals(url(1), shadowOf(fragment.videoView).getVideoURIString());
        // The local video view plays from the app's media server, so the URL's port must match the
        // configured one.
        assertEquals(AppInstance.getMediaServerPort(), new URL(url(1)).getPort());
        assertTrue(url(1), url(1).endsWith("/b.mp3"));
        assertEquals("b.mp3", text(R.id.textViewTitle));
        // The playlist line names the file after the current one.
        assertEquals("Next: c.jpg", text(R.id.textViewPlaylist));
        assertEquals(PlaybackState.PLAYING, PlayerActivity.playbackState);
        assertEquals(ShadowVideoView.START, shadowOf(fragment.videoView).getCurrentVideoState());

        click(R.id.btn_next);
        assertEquals("c.jpg", text(R.id.textViewTitle));
        assertEquals("an image replaces the video view", View.VISIBLE,
                fragment.getView().findViewById(R.id.imageViewContent).getVisibility());
        assertEquals(View.GONE, fragment.videoView.getVisibility());
        // At the last item, next keeps the title and shows the end-of-playlist toast.
        click(R.id.btn_next);
        assertEquals("c.jpg", text(R.id.textViewTitle));
        assertEquals(string(R.string.reached_end_of_playlist), latestToast());

        // From c.jpg a right swipe goes back one item to b.mp3.
        fling(100, 500);
        assertEquals("a swipe to the right plays the previous file", "b.mp3", text(R.id.textViewTitle));
        click(R.id.btn_previous);
        assertEquals("a.mp4", text(R.id.textViewTitle));
        assertEquals(url(0), shadowOf(fragment.videoView).getVideoURIString());
        // Called on the control directly at the first item to get the start-of-playlist toast.
        player.playbackControl.previous();
        settle();
        assertEquals(string(R.string.reached_start_of_playlist), latestToast());
        // A left swipe from a.mp4 moves forward to b.mp3.
        fling(500, 100);
        assertEquals("b.mp3", text(R.id.textViewTitle));
    }

    @Test
    public void pausesSeeksAndDownloadsTheLocalFile() throws Exception {
        play("a.mp4");
        click(R.id.imageViewPlayPause);
        assertEquals(PlaybackState.PAUSED, PlayerActivity.playbackState);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(fragment.videoView).getCurrentVideoState());

        // A shadow player prepared with a 90000 ms duration is handed to the view's prepared
        // listener so the fragment learns the length.
        DataSource source = DataSource.toDataSource("prepared");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(90000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf(mediaPlayer).setDataSource(source);
        mediaPlayer.prepare();
        shadowOf(fragment.videoView).getOnPreparedListener().onPrepared(mediaPlayer);
        SeekBar.OnSeekBarChangeListener seekListener = shadowOf(fragment.seekBar).getOnSeekBarChangeListener();
        seekListener.onStartTrackingTouch(fragment.seekBar);
        // Seeking happens only when tracking stops, so progress is set between the start and stop
        // callbacks.
        fragment.seekBar.setProgress(30000);
        seekListener.onStopTrackingTouch(fragment.seekBar);
        settle();
        assertEquals(30000, fragment.videoView.getCurrentPosition());
        // 30000 ms shows as 00:30 and the 90000 ms total as 01:30.
        assertEquals("00:30", text(R.id.startText));
        assertEquals("01:30", text(R.id.endText));
        click(R.id.imageViewPlayPause);
        assertEquals(PlaybackState.PLAYING, PlayerActivity.playbackState);
        assertEquals(ShadowVideoView.START, shadowOf(fragment.videoView).getCurrentVideoState());

        // Download enqueues a request for the current item's stream URL, a.mp4 at index 0.
        click(R.id.btn_download_file);
        DownloadManager downloads = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(url(0), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals(string(R.string.downloading), latestToast());
    }

    @Test
    public void playbackErrorsShowTheirCause() throws Exception {
        play("b.mp3");
        MediaPlayer.OnErrorListener errors = shadowOf(fragment.videoView).getOnErrorListener();
        // Each error pair maps to its own message: a timed-out extra, a server-died error, and an
        // I/O extra, which falls to the unknown-error text.
        errors.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        assertEquals(string(R.string.video_error_media_load_timeout), latestToast());
        errors.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(string(R.string.video_error_server_unaccessible), latestToast());
        errors.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(string(R.string.video_error_unknown_error), latestToast());
        // After errors the player is idle.
        assertEquals(PlaybackState.IDLE, PlayerActivity.playbackState);
    }

    // GET over 127.0.0.1 with the stream URL's port and path
    private static HttpURLConnection fetch(String streamUrl, String range) throws Exception {
        URL url = new URL(streamUrl);
        // Only the stream URL's port and path are kept; the host is replaced by 127.0.0.1.
        HttpURLConnection connection = (HttpURLConnection) new URL("http", "127.0.0.1", url.getPort(), url.getFile())
                .openConnection();
        // Without a range the request asks for the whole file.
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static byte[] body(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks until the stream reports end of data.
        for (int read; (read = in.read(buffer)) != -1;) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    private void startMediaServer() throws Exception {
        // Port 0 makes the system pick a free port, which is stored as the server port and then
        // released so the service can bind it.
        ServerSocket free = new ServerSocket(0);
        AppInstance.getPreferences().edit().putString("media_server_port", String.valueOf(free.getLocalPort())).commit();
        free.close();
        play("a.mp4");
        // Playing a file asks for the media server service; Robolectric only records that start,
        // so the test creates the service itself from the captured intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaServerService.class.getName(), started.getComponent().getClassName());
        server = Robolectric.buildService(MediaServerService.class, started).create();
        // Waits up to 100 times at 20 ms for the server to report running, then 200 ms more before
        // requests are sent.
        for (int i = 0; i < 100 && !MediaServerService.isRunning(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
    }

    @Test
    public void mediaServerStreamsTheFileWholeAndInRanges() throws Exception {
        startMediaServer();
        byte[] file = java.nio.file.Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "a.mp4").toPath());

        HttpURLConnection whole = fetch(url(0), null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("video/mp4", whole.getContentType());
        assertArrayEquals(file, body(whole));

        // The range is inclusive, so 40000-40999 is 1000 bytes, indexes 40000 up to 41000
        // exclusive.
        HttpURLConnection part = fetch(url(0), "bytes=40000-40999");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 40000-40999/70000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(file, 40000, 41000), body(part));
        // An open-ended range runs to the end of the 70000-byte file, the last 100 bytes.
        HttpURLConnection tail = fetch(url(0), "bytes=69900-");
        assertArrayEquals(Arrays.copyOfRange(file, 69900, 70000), body(tail));
        // A suffix range of 100 asks for the last 100 bytes, the same span as the open-ended one.
        HttpURLConnection last = fetch(url(0), "bytes=-100");
        assertArrayEquals(Arrays.copyOfRange(file, 69900, 70000), body(last));
    }

    @Test
    public void mediaServerRejectsUnknownStreamsAndRanges() throws Exception {
        startMediaServer();
        // A range starting at 70000 begins past the last byte, index 69999.
        assertEquals(416, fetch(url(0), "bytes=70000-").getResponseCode());
        // Swaps the first numeric path segment, with an optional minus sign, for 1; the server
        // must not know that stream.
        assertEquals(404, fetch(url(0).replaceFirst("/-?\\d+/", "/1/"), null).getResponseCode());
    }

    // Picks the stand-in device from the player's media-route menu item, or disconnects it
    private void chooseDevice(boolean connect) throws Exception {
        // Opens the media route chooser through the player's options menu.
        shadowOf(player).getOptionsMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (connect) {
            // The first listed route connects; when connected, the dialog's positive button
            // disconnects.
            shadowOf(dialog).clickOnItem(0);
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    @Test
    public void castsThePlaylistToTheStandInDevice() throws Exception {
        play("a.mp4");
        // Registers a 90000 ms duration for the a.mp4 URL so the cast side can report it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url(0), new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
        chooseDevice(true);

        assertTrue(cast().isConnected());
        assertEquals("the device loads the session's URL", url(0), cast().getRemoteMediaInformation().getContentId());
        assertEquals(VideoCastManager.PLAYER_STATE_PLAYING, cast().getPlaybackStatus());
        assertEquals(StorageLocation.REMOTE, PlayerActivity.playLocation);
        assertEquals(PlaybackState.PLAYING, PlayerActivity.playbackState);
        assertEquals("Casting to Chromecast stand-in", text(R.id.textViewPlayTarget));
        settle();
        // The seek bar's maximum and progress come from the device's status updates.
        assertEquals("the device's position comes back", 90000, fragment.seekBar.getMax());
        assertTrue(fragment.seekBar.getProgress() > 0);

        click(R.id.imageViewPlayPause);
        assertEquals(VideoCastManager.PLAYER_STATE_PAUSED, cast().getPlaybackStatus());
        assertEquals(PlaybackState.PAUSED, PlayerActivity.playbackState);
        // On a cast session only the stop-tracking callback is sent; it seeks the device to 45000
        // ms.
        fragment.seekBar.setProgress(45000);
        shadowOf(fragment.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(fragment.seekBar);
        settle();
        assertEquals(45000, cast().getCurrentMediaPosition());
        assertEquals("00:45", text(R.id.startText));

        // Next loads the second playlist URL on the device.
        click(R.id.btn_next);
        assertEquals(url(1), cast().getRemoteMediaInformation().getContentId());
        assertEquals("b.mp3", text(R.id.textViewTitle));

        // Disconnecting returns playback to the phone and clears the target line.
        chooseDevice(false);
        assertEquals(StorageLocation.LOCAL, PlayerActivity.playLocation);
        assertEquals("", text(R.id.textViewPlayTarget));
    }

    @Test
    public void homeShowsTheCastHintOnceAndConnectionNotices() throws Exception {
        HomeActivity home = openStorageRoot();
        ViewGroup content = (ViewGroup) home.findViewById(android.R.id.content);
        // The hint is added as the last child of the content view.
        assertTrue("the hint shows over Home", content.getChildAt(content.getChildCount() - 1) instanceof ShowcaseView);
        assertTrue(SettingsActivity.isCastHintShown(home));
        // The second Home open in the same test must not add the hint again.
        content = (ViewGroup) openStorageRoot().findViewById(android.R.id.content);
        assertFalse("only once", content.getChildAt(content.getChildCount() - 1) instanceof ShowcaseView);

        // Simulated connection loss and recovery on the cast manager each show a toast on Home.
        cast().onConnectionSuspended(1);
        settle();
        assertEquals(string(R.string.connection_temp_lost), latestToast());
        cast().onConnectivityRecovered();
        settle();
        assertEquals(string(R.string.connection_recovered), latestToast());
    }
}
