/*
 * Robolectric tests of the file browser on the device's external storage. Each test writes files
 * into Music under it, opens Home's SD-card browser through BrowseSteps, and checks titles, icons,
 * ordering, menus and the intents that taps start. The first test walks folders, the storage info
 * dialog, the size, time and name orders with hidden files on and off, refresh, select-all and
 * each way back up. The second covers the action mode's share, open-with and details, how a tap
 * chooses between a viewer and the player, and a remote file of an unsupported type. The sort and
 * hidden-file preferences are removed after each test, so each test starts without them set.
 */
package dk.ixmerex.android.cloudcaster;

import static dk.ixmerex.android.cloudcaster.BrowseSteps.action;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.actions;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.home;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.longPress;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.openDrawerItem;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.row;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.settle;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.tap;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.texts;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItemType;
import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * One day in milliseconds, 86,400,000, used to date the files days apart.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final File root = Environment.getExternalStorageDirectory();
    private final File music = new File(root, "Music");

    /**
     * Creates Music if needed and writes size zero bytes, so the size the browser lists equals
     * size. The modification time is set after the stream is closed, since writing afterwards
     * would move it again.
     */
    private File file(String name, int size, long modified) throws Exception {
        music.mkdirs();
        File file = new File(music, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    @After
    public void resetListPreferences() {
        // The tests change these through the menu and they persist in shared preferences, so each
        // is removed before the next test.
        AppInstance.getPreferences().edit().remove("file_sorting").remove("file_sorting_direction_ascending")
                .remove("show_hidden_files").commit();
    }

    private static int icon(MediaBrowserFragment browser, String title) {
        ImageView icon = (ImageView) row(browser, title).findViewById(R.id.list_icon);
        // Gives the resource id the row's icon drawable was created from, which identifies the
        // icon without comparing bitmaps.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void menu(HomeActivity home, int itemId) throws Exception {
        // Clicks the item on Home's menu; settle() lets the resort or reload finish.
        shadowOf(home).clickMenuItem(itemId);
        settle();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser wraps the real intent in EXTRA_INTENT; this checks the wrapper and returns the
        // wrapped intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void browseFolderSortAndGoUp() throws Exception {
        long now = System.currentTimeMillis();
        file("a.mp3", 3000, now - 3 * DAY);
        file("b.txt", 200, now - 1 * DAY);
        file("c.mp4", 50000, now - 2 * DAY);
        file(".hidden", 10, now - 4 * DAY);
        HomeActivity home = home();
        MediaBrowserFragment browser = openDrawerItem(home, SidebarItemType.SdCard);
        TextView currentFolder = (TextView) browser.getView().findViewById(R.id.current_folder);
        assertEquals(root.getAbsolutePath(), currentFolder.getText().toString());
        assertEquals(R.drawable.ic_file_folder, icon(browser, "Music"));
        // ShadowStatFs uses 4096-byte blocks. The 1000 blocks give 4,096,000 B, shown as 3.9 MB.
        // The 125 available blocks give 512,000 B, shown as 500.0 KB, so the free space shown
        // follows available blocks rather than the 400 free ones. The stats are registered before
        // the click so the dialog sees them.
        ShadowStatFs.registerStats(root, 1000, 400, 125);
        currentFolder.performClick();
        settle();
        // The info dialog is found by its tag, dialog. Its texts are the title followed by label
        // and value pairs.
        View info = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        assertEquals(Arrays.asList(home.getString(R.string.account_info), home.getString(R.string.size), "3.9 MB",
                home.getString(R.string.free_space), "500.0 KB"), texts(info));

        tap(browser, "Music");
        assertEquals(music.getAbsolutePath(), currentFolder.getText().toString());
        // Name order, with .. first and .hidden listed because hidden files are shown when the
        // preference is unset.
        assertEquals(Arrays.asList("..", ".hidden", "a.mp3", "b.txt", "c.mp4"), titles(browser));
        assertEquals(R.drawable.ic_file_parent, icon(browser, ".."));
        assertEquals(R.drawable.ic_file_audio, icon(browser, "a.mp3"));
        assertEquals(R.drawable.ic_file_other, icon(browser, "b.txt"));
        assertEquals(R.drawable.ic_file_video, icon(browser, "c.mp4"));
        assertTrue(texts(row(browser, "b.txt")).get(1).startsWith("200 B, "));

        menu(home, R.id.sort_size);
        // By size ascending: .hidden 10 B, b.txt 200, a.mp3 3000, c.mp4 50000. The .. row stays
        // first in every order.
        assertEquals(Arrays.asList("..", ".hidden", "b.txt", "a.mp3", "c.mp4"), titles(browser));
        menu(home, R.id.sort_desc);
        // Descending reverses only the files. The direction is kept when the key changes, so the
        // time order below is newest first: b.txt 1 day old, c.mp4 2, a.mp3 3, .hidden 4.
        assertEquals(Arrays.asList("..", "c.mp4", "a.mp3", "b.txt", ".hidden"), titles(browser));
        menu(home, R.id.sort_time);
        assertEquals(Arrays.asList("..", "b.txt", "c.mp4", "a.mp3", ".hidden"), titles(browser));
        menu(home, R.id.sort_asc);
        // Ascending time is oldest first: a.mp3, c.mp4, b.txt. With hidden files off, .hidden is
        // gone.
        menu(home, R.id.action_togle_view_hidden);
        assertEquals(Arrays.asList("..", "a.mp3", "c.mp4", "b.txt"), titles(browser));
        menu(home, R.id.sort_alpha);
        // d.ogg is written after the folder was listed, so it appears only once action_refresh
        // reads the folder again.
        file("d.ogg", 1, now);
        menu(home, R.id.action_refresh);
        assertEquals(Arrays.asList("..", "a.mp3", "b.txt", "c.mp4", "d.ogg"), titles(browser));
        menu(home, R.id.action_select_all);
        // Four files are checked out of five rows: select-all leaves the .. row out.
        assertEquals(4, browser.countCheckedItems());
        browser.finishActionMode();

        // While inside Music, Back goes up one folder.
        home.onBackPressed();
        settle();
        assertEquals(root.getAbsolutePath(), currentFolder.getText().toString());
        tap(browser, "Music");
        // Tapping .. leads to the same place as Back did.
        tap(browser, "..");
        assertEquals(root.getAbsolutePath(), currentFolder.getText().toString());
        assertTrue(titles(browser).contains("Music"));
        tap(browser, "Music");
        // From Music, action_select_folder lands on the storage root, as the assert shows.
        menu(home, R.id.action_select_folder);
        assertEquals(root.getAbsolutePath(), currentFolder.getText().toString());
        home.onBackPressed();
        assertTrue("Back at the storage root leaves Home", home.isFinishing());
    }

    @Test
    public void fileActionsShareOpenShowDetailsAndPlay() throws Exception {
        // All three files share one fixed modification time, so only names and types matter in
        // this test.
        File text = file("b.txt", 200, 1000000000000L);
        file("a.mp3", 3000, 1000000000000L);
        file("c.mp4", 50000, 1000000000000L);
        HomeActivity home = home();
        MediaBrowserFragment browser = openDrawerItem(home, SidebarItemType.SdCard);
        tap(browser, "Music");

        longPress(browser, "b.txt");
        // The action-mode titles for a text file, in menu order; the titles are matched in
        // English.
        assertEquals(Arrays.asList("Play", "Details", "Share", "Open with"), actions(browser));
        action(browser, R.string.share);
        // Share goes through a chooser wrapping ACTION_SEND, with the file URI as EXTRA_STREAM.
        Intent shared = chosen(shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(Uri.fromFile(text), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        action(browser, R.string.open_with);
        Intent view = chosen(shadowOf(home).getNextStartedActivity());
        assertEquals(Uri.fromFile(text), view.getData());
        assertEquals("text/plain", view.getType());
        action(browser, R.string.details);
        List<String> details = texts(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getView());
        // Details opens a dialog tagged dialog, like the storage info; it must show the name and
        // the 200-byte size.
        assertTrue(details.toString(), details.contains("b.txt") && details.contains("200 B"));
        browser.finishActionMode();

        // A device file opens in the app that handles its type, else through the chooser
        assertEquals(view.getData(), chosen(tapAndGet(home, browser, "b.txt")).getData());
        // Registering an activity for exactly the earlier view intent makes it resolvable, so the
        // next tap starts ACTION_VIEW directly instead of a chooser.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(view, viewer);
        assertEquals(Intent.ACTION_VIEW, tapAndGet(home, browser, "b.txt").getAction());

        // A media file goes to the player with the folder's media as the playlist
        Intent player = tapAndGet(home, browser, "c.mp4");
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The playlist holds the folder's media in name order, a.mp3 then c.mp4, with b.txt left
        // out, so c.mp4 is at index 1. A value of -1 would mean the extra is missing.
        assertEquals(1, player.getIntExtra("playListIndex", -1));

        // A remote file of another type is not supported
        ProviderFile remote = new ProviderFile(null, AccountType.WebDAV);
        remote.setName("notes.txt");
        browser.adapter.add(new FileListItem(remote));
        tap(browser, "notes.txt");
        AlertDialog notSupported = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.media_error_not_supported), shadowOf(notSupported).getMessage().toString());
    }

    /**
     * getNextStartedActivity takes the oldest started intent not yet read, so each earlier start
     * must already have been read; the calls above each take their own.
     */
    private static Intent tapAndGet(HomeActivity home, MediaBrowserFragment browser, String title) throws Exception {
        tap(browser, title);
        return shadowOf(home).getNextStartedActivity();
    }
}
