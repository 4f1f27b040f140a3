/*
 * Adds an account of each cloud type against StandInServer, whose start() returns the folder it
 * serves from, then checks login, account info, browsing, folder creation and streaming. follow
 * drives the whole path: the account editor, signIn for the web-view types or a typed password for
 * the others, the home drawer, the folder chooser and the player. settle and open poll the looper
 * around UI steps whose results arrive asynchronously. Accounts are stored by AccountsController
 * and outlive a test, so teardown deletes them all and destroys the media server service if one
 * was built.
 */
package dk.ixmerex.android.cloudcaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItemType;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.cloudcaster.server.MediaServerService;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.util.FormatUtils;
import dk.ixmerex.android.standin.StandInServer;
import dk.ixmerex.android.standin.SugarSyncService;
import dk.ixmerex.android.standin.UbuntuOneApi;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Dropbox, Copy, SugarSync, Ubuntu One and Bitcasa against the stand-in server: the account from the editor
// (OAuth web view or password), its info, the drawer, a folder, one made in the chooser and a streamed file
@RunWith(RobolectricTestRunner.class)
public class MoreCloudAccountsTest {

    /**
     * Prefix for the intent extra names and action values AccountActivity and SelectFileActivity
     * read.
     */
    private static final String PREFIX = "dk.ixmerex.android.cloudcaster.";
    /**
     * Only set when playback went through the app's own HTTP server.
     */
    private ServiceController<MediaServerService> server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.destroy();
        }
        // The list is fetched again after each delete, since deleting changes it.
        while (!AccountsController.getAccountsList(false).isEmpty()) {
            AccountsController.deleteAccount(AccountsController.getAccountsList(false).get(0));
        }
    }

    @Test
    public void dropbox() throws Exception {
        follow(AccountType.Dropbox, "dropbox", null);
    }

    @Test
    public void copy() throws Exception {
        follow(AccountType.Copy, "copy", null, "Copy");

        // A name with reserved characters and a letter outside ASCII opens as it is
        Files.write(new File(StandInServer.start(), "copy/Music Copy/Café #1.mp3").toPath(), new byte[] {1, 2, 3});
        FileProvider provider = ProviderFactory.getProvider(AccountsController.getAccountsList(false).get(0));
        ProviderFile folder = provider.getRootFolder();
        // Walks down by name from the root; if a name is not found the walk stays at the last
        // match.
        for (String name : new String[] {"Copy", "Music Copy", "Café #1.mp3"}) {
            for (ProviderFile child : provider.listFiles(folder, false)) {
                if (child.getName().equals(name)) {
                    folder = child;
                }
            }
        }
        InputStream in = provider.openInputStream(folder);
        assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        in.close();
    }

    @Test
    public void sugarSync() throws Exception {
        follow(AccountType.SugarSync, "sugarsync/Magic Briefcase", SugarSyncService.PASSWORD, "Magic Briefcase");
    }

    @Test
    public void ubuntuOne() throws Exception {
        follow(AccountType.UbuntuOne, "ubuntuone/Ubuntu One", UbuntuOneApi.PASSWORD, "Ubuntu One");
    }

    @Test
    public void bitcasa() throws Exception {
        follow(AccountType.Bitcasa, "bitcasa", null);
    }

    @Test
    public void wrongPasswordsAreRefused() throws Exception {
        BrowseSteps.home();
        StandInServer.start();
        for (AccountType type : new AccountType[] {AccountType.SugarSync, AccountType.UbuntuOne}) {
            // A wrong password for each password-based type is expected to end in an
            // "Unauthorized" toast, with the login left unvalidated.
            AccountFragment fragment = fragment(editor(type, "wrong"));
            fragment.getView().findViewById(R.id.account_test_login).performClick();
            settle(fragment, "Unauthorized");
            assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
            assertFalse(fragment.account.isLoginValidated());
        }

        // A verifier the service refuses: the web view closes and the editor says the login failed
        ActivityController<AccountActivity> copy = editor(AccountType.Copy, null);
        signIn(copy, "refused");
        settle(fragment(copy), copy.get().getString(R.string.login_fail));
        assertEquals(copy.get().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment(copy).account.isLoginValidated());
    }

    private static ActivityController<AccountActivity> editor(AccountType type, String password) {
        Intent create = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
                .putExtra(PREFIX + "intentAction", PREFIX + "create").putExtra(PREFIX + "accountType", type);
        ActivityController<AccountActivity> editor = Robolectric.buildActivity(AccountActivity.class, create).setup();
        // Earlier toasts are cleared so the checks after this see only what this editor shows.
        ShadowToast.reset();
        ((EditText) editor.get().findViewById(R.id.account_name)).setText(type.toString());
        // Only password-based types get credentials; the other types sign in through the web view
        // instead.
        if (password != null) {
            ((EditText) editor.get().findViewById(R.id.account_username)).setText("user@example.com");
            ((EditText) editor.get().findViewById(R.id.account_password)).setText(password);
        }
        return editor;
    }

    private static AccountFragment fragment(ActivityController<AccountActivity> editor) {
        return (AccountFragment) editor.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    // Runs the looper until the editor shows the text, or a toast says it
    private static void settle(AccountFragment fragment, String text) throws Exception {
        // Up to 30 rounds; String.valueOf turns a missing toast into "null", so the check never
        // meets a null.
        for (int i = 0; i < 30 && !BrowseSteps.texts(fragment.getView()).contains(text)
                && !String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text); i++) {
            BrowseSteps.settle();
        }
    }

    // Signs in through the web view: the stand-in's authorize page is fetched, its redirect handed to the client
    // (with the OAuth 1.0a verifier replaced, when one is given)
    private static void signIn(ActivityController<AccountActivity> editor, String verifier) throws Exception {
        editor.get().findViewById(R.id.account_test_login).performClick();
        BrowseSteps.settle();
        Intent login = shadowOf(editor.get()).getNextStartedActivity();
        WebviewAuthenticationActivity web = Robolectric.buildActivity(WebviewAuthenticationActivity.class, login).setup().get();
        // The web view has no URL until its first page is requested, so the looper runs until one
        // is loaded.
        for (int i = 0; i < 30 && shadowOf(web.webView).getLastLoadedUrl() == null; i++) {
            BrowseSteps.settle(); // OAuth 1: the request token first
        }
        // The authorize page is fetched directly and redirects are not followed, so its 302
        // Location can be read as the callback.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web.webView).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        String callback = authorize.getHeaderField("Location");
        if (verifier != null) {
            // Only the verifier parameter's value is replaced; every other part of the callback is
            // kept.
            callback = callback.replaceAll("oauth_verifier=[^&]+", "oauth_verifier=" + verifier);
        }
        // Handing the callback to the web view client takes the place of the web view loading it.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, callback);
        for (int i = 0; i < 30 && !web.isFinishing(); i++) {
            BrowseSteps.settle(); // OAuth 1: the access token
        }
        assertTrue(web.isFinishing());
        editor.pause();
        // Pausing, delivering the result and resuming gives the editor the result the way a
        // returning activity would.
        shadowOf(editor.get()).receiveResult(login, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        editor.resume();
        assertEquals("the result starts one validation", 0, fragment(editor).lastResultCode);
    }

    private static void open(SelectFileFragment files, String title) throws Exception {
        // Matches on the file's name rather than the row's title; a missing title fails with every
        // title listed.
        for (int i = 0; i < files.adapter.getCount(); i++) {
            if (title.equals(((FileListItem) files.adapter.getItem(i)).getFile().getName())) {
                files.onItemClicked(null, i);
                BrowseSteps.settle();
                return;
            }
        }
        throw new AssertionError(title + " in " + BrowseSteps.titles(files));
    }

    private void follow(AccountType type, String folder, String password, String... into) throws Exception {
        BrowseSteps.home();
        // The served file sits at <folder>/Music <type> under the StandInServer folder, e.g.
        // dropbox/Music <type> for the first test.
        File music = new File(StandInServer.start(), folder + "/Music " + type);
        music.mkdirs();
        byte[] song = new byte[70000];
        for (int i = 0; i < song.length; i++) {
            // i / 256 shifts each 256-byte block: byte 0 is 0 but byte 256 is (1792 + 1) mod 256 =
            // 1, so data from a wrong offset does not match.
            song[i] = (byte) (i * 7 + i / 256);
        }
        Files.write(new File(music, "song.mp3").toPath(), song);

        // The editor: a new account, signed in through the web view or with its password; then its info
        ActivityController<AccountActivity> editor = editor(type, password);
        AccountFragment account = fragment(editor);
        if (password == null) {
            signIn(editor, null);
        } else {
            account.getView().findViewById(R.id.account_test_login).performClick();
        }
        // The loop ends once the account info shows the formatted song size.
        settle(account, FormatUtils.formatSize(song.length));
        assertTrue(account.account.isLoginValidated());
        assertTrue(BrowseSteps.texts(account.getView()).toString(), BrowseSteps.texts(account.getView()).containsAll(
                Arrays.asList("Stand-in User", FormatUtils.formatSize(2L << 30), FormatUtils.formatSize(song.length))));
        assertTrue(shadowOf(editor.get()).clickMenuItem(R.id.action_done));
        assertTrue(editor.get().isFinishing());

        // Home's right drawer opens the account; its folder lists the file
        HomeActivity home = BrowseSteps.home();
        MediaBrowserFragment browser = BrowseSteps.openDrawerItem(home, SidebarItemType.Account);
        // Some types hold their files in a named top folder, which is opened before the Music
        // folder.
        for (String title : into) {
            BrowseSteps.tap(browser, title);
        }
        BrowseSteps.tap(browser, "Music " + type);
        assertTrue(BrowseSteps.titles(browser).toString(), BrowseSteps.titles(browser).contains("song.mp3"));

        // The chooser makes a folder beside it and lists it
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class)
                .putExtra(PREFIX + "itemId", account.account.getId()).putExtra(PREFIX + "intentAction", PREFIX + "selectremotefolder");
        ActivityController<SelectFileActivity> chooser = Robolectric.buildActivity(SelectFileActivity.class, choose).setup();
        BrowseSteps.settle();
        SelectFileFragment files = (SelectFileFragment) chooser.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (String title : into) {
            open(files, title);
        }
        shadowOf(chooser.get()).clickMenuItem(R.id.action_add_folder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        BrowseSteps.editText(dialog.getWindow().getDecorView()).setText("Made " + type);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowseSteps.settle();
        // The new folder must exist on disk next to the Music folder, not just in the list.
        assertTrue(new File(music.getParentFile(), "Made " + type).isDirectory());
        assertTrue(BrowseSteps.titles(files).toString(), BrowseSteps.titles(files).contains("Made " + type));

        // Playing the file streams its bytes: the provider's direct link, else the phone's media server (also ranged)
        browser.onItemClicked(null, BrowseSteps.titles(browser).indexOf("song.mp3"));
        Intent play = null;
        for (int i = 0; i < 100 && play == null; i++) {
            Thread.sleep(50);
            play = shadowOf(home).getNextStartedActivity();
        }
        Robolectric.buildActivity(PlayerActivity.class, play).setup();
        BrowseSteps.settle();
        URL stream = new URL(CloudCaster.getPlaylist().getItem(0).getUrl());
        // An http link comes from the app's media server, whose started service is built here; any
        // other protocol is fetched as it is.
        if (stream.getProtocol().equals("http")) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            server = Robolectric.buildService(MediaServerService.class, started).create();
            // Gives the built service time to start listening before the request is made.
            Thread.sleep(300);
            // Only host and protocol are replaced; the port and path of the app's link are kept.
            stream = new URL("http", "127.0.0.1", stream.getPort(), stream.getFile());
            HttpURLConnection part = (HttpURLConnection) stream.openConnection();
            // An open-ended range from byte 40000 must be answered 206 with the last 30000 bytes.
            part.setRequestProperty("Range", "bytes=40000-");
            assertEquals(206, part.getResponseCode());
            assertArrayEquals(Arrays.copyOfRange(song, 40000, song.length), part.getInputStream().readAllBytes());
        }
        // The full stream must match all 70000 bytes, through either kind of link.
        InputStream in = stream.openStream();
        assertArrayEquals(song, in.readAllBytes());
        in.close();
    }
}
