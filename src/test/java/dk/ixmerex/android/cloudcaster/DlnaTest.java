/*
 * Runs a real minidlnad process over a temporary media folder and checks that the app's DLNA
 * browser shows what that server serves. The @Before method writes three small media files and a
 * config bound to the loopback interface, then waits for the server's scan to finish. The test
 * starts the app, hands the created UPnP service to Robolectric's binder, browses the server's
 * folders and checks sizes and icons. It then opens a video and compares the bytes fetched through
 * the player's link with the file on disk. The @After method closes the activity, then the
 * service, then the process, and only then deletes the folder.
 */
package dk.ixmerex.android.cloudcaster;

import static dk.ixmerex.android.cloudcaster.BrowseSteps.openDrawerItem;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.row;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.settle;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.tap;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.texts;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItemType;
import dk.ixmerex.android.cloudcaster.server.dlna.MyUpnpService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Browses Debian's minidlna (bound to lo) through the real UPnP service, from Home's DLNA item. */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {

    /**
     * Temporary root holding the media folder, the config, the database, the log and the pid file;
     * teardown deletes it.
     */
    private File dir;
    private Process minidlna;
    /**
     * The service and the activity stay null until the test builds them, so teardown checks both
     * before destroying.
     */
    private ServiceController<MyUpnpService> upnp;
    private ActivityController<HomeActivity> home;

    @Before
    public void startMinidlna() throws Exception {
        // Every test run gets a fresh directory, so the server's database is rebuilt from the
        // three files written here.
        dir = Files.createTempDirectory("dlna").toFile();
        File media = new File(dir, "media");
        media.mkdirs();
        wav(new File(media, "tone.wav"));
        mpeg(new File(media, "clip.mpg"));
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(media, "dot.jpg"));
        // Port 0 asks the system for a free port, which is released again so minidlnad can bind it
        // through the config.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        File conf = new File(dir, "minidlna.conf");
        FileUtils.writeStringToFile(conf, "media_dir=" + media + "\ndb_dir=" + dir + "\nlog_dir=" + dir
                + "\nnetwork_interface=lo\nport=" + port + "\nfriendly_name=DlnaTest\ninotify=no\n");
        File log = new File(dir, "out.log");
        // Output and errors are merged into out.log, which the loop below polls for the end of the
        // scan.
        minidlna = new ProcessBuilder("/usr/sbin/minidlnad", "-d", "-R", "-f", conf.getPath(), "-P", dir + "/pid")
                .redirectErrorStream(true).redirectOutput(log).start();
        // The scan is done when the log reports the media folder finished; polling stops after 200
        // × 50 ms = 10 s even if that line never shows.
        for (int i = 0; i < 200 && !FileUtils.readFileToString(log).contains(media + " finished"); i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void stopMinidlna() throws Exception {
        // Activity and service go first, so nothing is still talking to the server when the
        // process is killed.
        if (home != null) {
            home.pause().stop().destroy();
        }
        if (upnp != null) {
            upnp.destroy();
        }
        minidlna.destroy();
        // Waiting for the exit keeps the process from writing into the directory while it is being
        // deleted.
        minidlna.waitFor();
        FileUtils.deleteDirectory(dir);
    }

    // 0.1 s of a 440 Hz tone, 8 kHz mono 16 bit
    private static void wav(File file) throws Exception {
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        int samples = 800;
        out.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so each header int is byte-reversed to come out
        // little-endian; with 800 samples of 2 bytes the data is 1600 bytes and this size field is
        // 1636.
        out.writeInt(Integer.reverseBytes(36 + samples * 2));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeInt(Integer.reverseBytes(0x00010001));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(16000));
        out.writeInt(Integer.reverseBytes(0x00100002));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples * 2));
        // The amplitude of 8000 stays within a short's range; with the 44 header bytes the file is
        // 1644 bytes, which the browser shows as "1.6 KB".
        for (int i = 0; i < samples; i++) {
            out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000))));
        }
        out.close();
    }

    // An MPEG-1 video stream of 16x16 pixels: sequence header, two GOPs of one picture and slice each
    private static void mpeg(File file) throws Exception {
        // Each writeInt puts out four big-endian bytes, so the file is 12 header bytes, 2 × 28
        // bytes per loop and a 4-byte end: 72 bytes, the "72 B" the test expects.
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.writeInt(0x1b3);
        out.writeInt(0x01001013);
        out.writeInt(0xffffe0a0);
        for (int picture = 0; picture < 2; picture++) {
            out.writeInt(0x1b8);
            out.writeInt(0x00080000);
            out.writeInt(0x100);
            // The only word that differs between the two passes of the loop is this one, through
            // the shifted loop counter.
            out.writeInt(picture << 22 | 1 << 19 | 0xffff << 3);
            out.writeInt(0x101);
            out.write(new byte[] { 0x40, 0, 0, 0, 0, 0, 0, 0 });
        }
        out.writeInt(0x1b7);
        out.close();
    }

    @Test
    public void browsesTheServerFromTheDlnaItemAndStreamsAVideoThroughItsLink() throws Exception {
        // Starts the app's singleton, whose initialization runs on its own thread; the loop polls
        // for up to 600 × 50 ms = 30 s.
        AppInstance.getInstance();
        for (int i = 0; i < 600 && !AppInstance.isInitialized(); i++) {
            Thread.sleep(50);
        }
        AppInstance.getPreferences().edit().putBoolean("home_help_shown", true).commit();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MyUpnpService.class);
        upnp = Robolectric.buildService(MyUpnpService.class, bind).create();
        // Robolectric does not bind real services, so any bindService for this component receives
        // the binder of the service created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyUpnpService.class),
                upnp.get().onBind(bind));
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();

        // The server shows up once the search has found it: the user opens DLNA again
        MediaBrowserFragment browser = openDrawerItem(home.get(), SidebarItemType.Dlna);
        // Retries up to 40 times, 250 ms apart (10 s), reopening the drawer item each time so the
        // list is rebuilt from the latest search results.
        for (int i = 0; i < 40 && !titles(browser).contains("DlnaTest"); i++) {
            Thread.sleep(250);
            browser = openDrawerItem(home.get(), SidebarItemType.Dlna);
        }
        tap(browser, "DlnaTest");
        assertEquals(Arrays.asList("..", "Browse Folders", "Music", "Pictures", "Video"), titles(browser));
        tap(browser, "Browse Folders");
        assertEquals("DLNA://DlnaTest/Browse Folders/",
                ((TextView) browser.getView().findViewById(R.id.current_folder)).getText().toString());
        // Each row's texts are its title and formatted size, worked out from the byte counts
        // written in wav and mpeg.
        assertEquals(Arrays.asList("clip.mpg", "72 B"), texts(row(browser, "clip.mpg")));
        assertEquals(Arrays.asList("tone.wav", "1.6 KB"), texts(row(browser, "tone.wav")));
        // dot.jpg is an 8 × 8 black JPEG written through ImageIO; each row's icon is compared by
        // the resource it was created from.
        assertEquals(Arrays.asList(R.drawable.ic_file_video, R.drawable.ic_file_image, R.drawable.ic_file_audio),
                Arrays.asList(icon(browser, "clip.mpg"), icon(browser, "dot.jpg"), icon(browser, "tone.wav")));
        tap(browser, "..");
        assertEquals(Arrays.asList("..", "Browse Folders", "Music", "Pictures", "Video"), titles(browser));
        // A second ".." leaves the server's root and returns to the list of servers, where only
        // this one is found.
        tap(browser, "..");
        assertEquals(Arrays.asList("DlnaTest"), titles(browser));

        // The video is reached again through a different path, the server's own Video container.
        tap(browser, "DlnaTest");
        tap(browser, "Video");
        tap(browser, "All Video");
        tap(browser, "clip.mpg");
        Intent intent = null;
        // The player is started asynchronously; this polls the activity's started intents for up
        // to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            intent = shadowOf(home.get()).getNextStartedActivity();
        }
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        settle();
        PlayerFragment fragment = (PlayerFragment) player.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        String link = shadowOf(fragment.videoView).getVideoURIString();
        player.pause().stop().destroy();
        assertTrue("minidlna's own link: " + link, link.matches("http://127\\.0\\.0\\.1:\\d+/MediaItems/\\d+\\.mpg"));
        InputStream in = new URL(link).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads one byte at a time until end of stream, so the whole 72-byte file is collected
        // before the comparison.
        for (int b; (b = in.read()) != -1;) {
            bytes.write(b);
        }
        in.close();
        assertArrayEquals(Files.readAllBytes(new File(dir, "media/clip.mpg").toPath()), bytes.toByteArray());
    }

    /**
     * Returns the drawable resource id the row's icon was inflated from, so icons can be compared
     * as R.drawable values.
     */
    private static int icon(MediaBrowserFragment browser, String title) {
        ImageView icon = (ImageView) row(browser, title).findViewById(R.id.list_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
