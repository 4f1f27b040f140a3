/*
 * Runs one account flow, follow(), for each cloud type against StandInServer, which serves files
 * from a per-service directory on disk. follow() works in order. It writes song.mp3 into that
 * directory, then creates and signs in the account in AccountActivity by passing the OAuth
 * redirect to the web view. Next it opens the account in Home's browser, makes a folder through
 * SelectFileActivity, and plays the song, checking the streamed bytes. tearDown() stops the player
 * and media server the flow started and deletes every account, so no account carries into the next
 * test.
 */
package dk.ixmerex.android.cloudcaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItemType;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.server.MediaServerService;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.standin.Http;
import dk.ixmerex.android.standin.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

// Box, Google Drive, Google Docs and SkyDrive against the stand-in server: the account from the editor
// through the OAuth hand-over, its info, the drawer, a folder, one made in the chooser and a streamed file
@RunWith(RobolectricTestRunner.class)
public class CloudAccountsTest {

    /**
     * Prefix of the intent extra names and action values the activities read.
     */
    private static final String PREFIX = "dk.ixmerex.android.cloudcaster.";

    /**
     * Kept in fields so tearDown() can stop them even when an assert fails partway through the
     * flow.
     */
    private ActivityController<PlayerActivity> player;
    private ServiceController<MediaServerService> server;

    @After
    public void tearDown() throws Exception {
        if (player != null) {
            player.pause().stop().destroy();
        }
        if (server != null) {
            server.destroy();
        }
        // Reads the list again on each round and deletes its first entry, until the list is empty.
        while (!AccountsController.getAccountsList(false).isEmpty()) {
            AccountsController.deleteAccount(AccountsController.getAccountsList(false).get(0));
        }
    }

    @Test
    public void box() throws Exception {
        // Only Box runs with expire true, so only Box checks the token refresh.
        follow(AccountType.BoxNET, "box", "Box stand-in", true);
    }

    @Test
    public void googleDrive() throws Exception {
        follow(AccountType.GoogleDrive, "google", "Google stand-in", false);
    }

    @Test
    public void googleDocs() throws Exception {
        follow(AccountType.GoogleDocs, "google", "Google stand-in", false);
    }

    @Test
    public void skyDrive() throws Exception {
        follow(AccountType.SkyDrive, "skydrive", "SkyDrive stand-in", false);
    }

    private void follow(AccountType type, String service, String user, boolean expire) throws Exception {
        BrowseSteps.home();
        // StandInServer.start() returns the directory the server serves from. The service's
        // subfolder holds this account's files, and the folder name carries the type so each
        // account sees its own.
        File music = new File(StandInServer.start(), service + "/Music " + type);
        music.mkdirs();
        byte[] song = new byte[70000];
        // A varying byte pattern, so a stream with shifted, dropped or zeroed bytes fails the
        // comparison at the end.
        for (int i = 0; i < song.length; i++) {
            song[i] = (byte) (i * 7 + i / 256);
        }
        Files.write(new File(music, "song.mp3").toPath(), song);

        // The editor: a new account, signed in through the web view
        Intent create = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
                .putExtra(PREFIX + "intentAction", PREFIX + "create").putExtra(PREFIX + "accountType", type);
        ActivityController<AccountActivity> editor = Robolectric.buildActivity(AccountActivity.class, create).setup();
        ((EditText) editor.get().findViewById(R.id.account_name)).setText(type.toString());
        editor.get().findViewById(R.id.account_test_login).performClick();
        BrowseSteps.settle();
        // The login button starts the web sign-in activity; its intent is passed on unchanged.
        Intent login = shadowOf(editor.get()).getNextStartedActivity();
        WebviewAuthenticationActivity web = Robolectric.buildActivity(WebviewAuthenticationActivity.class, login).setup().get();
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web.webView).getLastLoadedUrl()).openConnection();
        // Redirects are off so the server's 302 and its Location header are seen instead of
        // followed.
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        // Reports the redirect target as a finished page, as a web view would after following it;
        // the activity then has a result to hand back.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, authorize.getHeaderField("Location"));
        // Pausing, delivering the result and resuming mirrors the editor coming back from the
        // sign-in activity, so onActivityResult runs in the lifecycle state it would have there.
        editor.pause();
        shadowOf(editor.get()).receiveResult(login, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        editor.resume();
        BrowseSteps.settle();
        AccountFragment account = (AccountFragment) editor.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(account.account.isLoginValidated());
        List<String> shown = BrowseSteps.texts(account.getView());
        assertTrue(shown.toString(), shown.contains(user));
        // the third row is the space in use, in KB here (the size is in GB)
        assertTrue(shown.toString(), shown.get(shown.indexOf(account.getString(R.string.used_space)) + 1).endsWith(" KB"));
        // clickMenuItem returns whether the item was handled; action_done stores the account and
        // finishes the editor, and the drawer below finds it.
        assertTrue(shadowOf(editor.get()).clickMenuItem(R.id.action_done));
        assertTrue(editor.get().isFinishing());

        // Home's right drawer opens the account; its folder lists the file
        HomeActivity home = BrowseSteps.home();
        MediaBrowserFragment browser = BrowseSteps.openDrawerItem(home, SidebarItemType.Account);
        assertTrue(BrowseSteps.titles(browser).toString(), BrowseSteps.titles(browser).contains("Music " + type));
        // The refresh count is read before the tap, so only a refresh that the tap causes is
        // counted.
        int refreshes = Http.refreshes;
        if (expire) {
            Http.expireTokens();
        }
        BrowseSteps.tap(browser, "Music " + type);
        assertEquals("an expired token is refreshed once", expire ? refreshes + 1 : refreshes, Http.refreshes);
        assertEquals("[.., song.mp3]", BrowseSteps.titles(browser).toString());

        // The chooser makes a folder in the account's root and lists it
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class)
                .putExtra(PREFIX + "itemId", account.account.getId()).putExtra(PREFIX + "intentAction", PREFIX + "selectremotefolder");
        ActivityController<SelectFileActivity> chooser = Robolectric.buildActivity(SelectFileActivity.class, choose).setup();
        BrowseSteps.settle();
        SelectFileFragment files = (SelectFileFragment) chooser.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The new-folder dialog is the latest one shown; its EditText takes the name and the
        // positive button creates the folder.
        shadowOf(chooser.get()).clickMenuItem(R.id.action_add_folder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        BrowseSteps.editText(dialog.getWindow().getDecorView()).setText("Made " + type);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowseSteps.settle();
        // The folder lands in the service's root directory on disk, beside the Music folder, and
        // appears in the chooser's list.
        assertTrue(new File(music.getParentFile(), "Made " + type).isDirectory());
        assertTrue(BrowseSteps.titles(files).toString(), BrowseSteps.titles(files).contains("Made " + type));

        // Playing the file streams its bytes: the provider's direct link, else the phone's media server
        browser.onItemClicked(null, 1);
        Intent play = null;
        // Polls up to 100 times at 50 ms, about 5 s, because the player intent may not have been
        // started yet when onItemClicked returns.
        for (int i = 0; i < 100 && play == null; i++) {
            Thread.sleep(50);
            play = shadowOf(home).getNextStartedActivity();
        }
        player = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        BrowseSteps.settle();
        URL stream = new URL(CloudCaster.getPlaylist().getItem(0).getUrl());
        if (stream.getProtocol().equals("http")) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(MediaServerService.class.getName(), started.getComponent().getClassName());
            server = Robolectric.buildService(MediaServerService.class, started).create();
            Thread.sleep(500); // its listener thread binds the port
            stream = new URL("http", "127.0.0.1", stream.getPort(), stream.getFile());
        }
        InputStream in = stream.openStream();
        assertArrayEquals(song, in.readAllBytes());
        in.close();
    }
}
