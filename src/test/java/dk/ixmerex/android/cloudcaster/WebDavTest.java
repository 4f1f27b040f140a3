package dk.ixmerex.android.cloudcaster;

import static dk.ixmerex.android.cloudcaster.BrowseSteps.home;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.openDrawerItem;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.settle;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.tap;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.texts;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItemType;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** WebDAV accounts against Debian's rclone serving a folder the test makes on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebDavTest {

    /**
     * Prefix of the intent extra keys and action values passed to AccountActivity and
     * SelectFileActivity.
     */
    static final String PREFIX = "dk.ixmerex.android.cloudcaster.";

    private File dir;
    /**
     * Filled so that each byte is its index cast to byte, wrapping every 256, so a stream from any
     * offset can be compared against a slice.
     */
    private final byte[] song = new byte[3000];
    /**
     * Every rclone process started in a test; each is destroyed and awaited in tearDown.
     */
    private final List<Process> servers = new ArrayList<Process>();
    private int port;

    @Before
    public void startRclone() throws Exception {
        // A fresh temporary folder per test, which also holds the logs, the key pair and the
        // rclone config path.
        dir = Files.createTempDirectory("webdav").toFile();
        for (int i = 0; i < song.length; i++) {
            song[i] = (byte) i;
        }
        FileUtils.writeByteArrayToFile(new File(dir, "share/Music/song.mp3"), song);
        port = freePort();
        serve("127.0.0.1", port, "--user", "caster", "--pass", "secret");
        // HTTPS on 127.0.0.2:443, where the hosts file sends the hosted types' host; a self-signed key pair
        start(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=webdav.yandex.com",
                "-addext", "subjectAltName=DNS:webdav.yandex.com,IP:127.0.0.2", "-keyout", dir + "/key.pem", "-out", dir + "/cert.pem").waitFor();
        // Runs only after openssl has exited, so the certificate and key files exist when rclone
        // reads them.
        serve("127.0.0.2", 443, "--cert", dir + "/cert.pem", "--key", dir + "/key.pem", "--user", "caster", "--pass", "secret");
    }

    private void serve(String address, int port, String... options) throws Exception {
        // The config path points inside the test folder, and the share is that folder's share
        // subfolder.
        List<String> command = new ArrayList<String>(Arrays.asList("rclone", "serve", "webdav", dir + "/share",
                "--addr", address + ":" + port, "--config", dir + "/rclone.conf"));
        command.addAll(Arrays.asList(options));
        servers.add(start(dir, command.toArray(new String[0])));
        // Returns once the address accepts connections, or fails after about 10 seconds.
        waitFor(address, port);
    }

    @After
    public void stopRclone() throws Exception {
        for (Process server : servers) {
            server.destroy();
            server.waitFor();
        }
        // Re-reads the list on each round and deletes its first entry until none are left, so
        // accounts never leak into the next test.
        while (!AccountsController.getAccountsList(false).isEmpty()) {
            AccountsController.deleteAccount(AccountsController.getAccountsList(false).get(0));
        }
    }

    static int freePort() throws Exception {
        // Binding to port 0 lets the system pick a free port, which is released again when the
        // socket closes.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    static Process start(File dir, String... command) throws Exception {
        // Output and errors go to a log named after the program without its path, for example
        // rclone.log, in the given folder.
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(dir, command[0].replaceFirst(".*/", "") + ".log")).start();
    }

    static void waitFor(String host, int port) throws Exception {
        for (int i = 0; i < 200; i++) {
            // The first accepted connection ends the wait; a refused one sleeps 50 ms before the
            // next of at most 200 tries.
            try (Socket socket = new Socket(host, port)) {
                return;
            } catch (Exception ex) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("no server on " + host + ":" + port);
    }

    /** The account editor for a new account of the type, its fields set from id/text pairs. */
    static Activity editor(AccountType type, Object... fields) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
                .putExtra(PREFIX + "intentAction", PREFIX + "create").putExtra(PREFIX + "accountType", type);
        Activity editor = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        // Fields come in pairs of a view id followed by its text, for example account_name then
        // "NAS".
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) editor.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        return editor;
    }

    /** Takes the editor's "test login" and returns the toast it shows. */
    static String testLogin(Activity editor) throws Exception {
        // clickMenuItem must report the item handled; the loop then settles up to 100 times until
        // a toast has appeared.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_test_connection));
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            settle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static void assertStreams(FileProvider provider, ProviderFile file, byte[] content) throws Exception {
        // Opening at offset 1000 must yield the remaining 2000 bytes, indexes 1000 through 2999.
        InputStream in = provider.openInputStreamAt(file, 1000);
        try {
            assertArrayEquals(Arrays.copyOfRange(content, 1000, content.length), IOUtils.toByteArray(in));
        } finally {
            in.close();
        }
    }

    @Test
    public void browseAndStreamAnAccountFromHome() throws Exception {
        Activity editor = editor(AccountType.WebDAV, R.id.account_name, "NAS", R.id.account_server_address, "127.0.0.1",
                R.id.account_custom_port, String.valueOf(port), R.id.account_username, "caster", R.id.account_password, "secret");
        // Correct credentials give the login_success toast, and done saves the account and
        // finishes the editor.
        assertEquals(editor.getString(R.string.login_success), testLogin(editor));
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertTrue(editor.isFinishing());

        HomeActivity home = home();
        // The share's root holds only the Music folder, and the song lives below it.
        MediaBrowserFragment browser = openDrawerItem(home, SidebarItemType.Account);
        assertEquals(Arrays.asList("Music"), titles(browser));
        TextView currentFolder = (TextView) browser.getView().findViewById(R.id.current_folder);
        // Tapping the current folder opens a dialog whose texts include the account type.
        currentFolder.performClick();
        settle();
        assertTrue(texts(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getView()).contains("WebDAV"));
        tap(browser, "Music");
        // The ".." row comes first, so the song is at position 1, which is read back below.
        assertEquals(Arrays.asList("..", "song.mp3"), titles(browser));
        tap(browser, "song.mp3");
        assertEquals(PlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ProviderFile file = ((FileListItem) browser.adapter.getItem(1)).getFile();
        assertStreams(ProviderFactory.getProvider(browser.account), file, song);

        // The folder chooser on the account creates a folder with MKCOL
        Intent choose = new Intent(home, SelectFileActivity.class).putExtra(PREFIX + "intentAction", PREFIX + "selectremotefolder")
                .putExtra(PREFIX + "itemId", browser.account.getId());
        // Opens the chooser in remote-folder mode for the stored account, identified by its id.
        SelectFileActivity chooser = Robolectric.buildActivity(SelectFileActivity.class, choose).setup().get();
        settle();
        shadowOf(chooser).clickMenuItem(R.id.action_add_folder);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name is typed into the dialog's edit text and confirmed, after which the folder must
        // exist on disk in the share.
        BrowseSteps.editText(shadowOf(name).getView()).setText("Backups");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new File(dir, "share/Backups").isDirectory());
    }

    /**
     * Stores an account logged in with the server's credentials and returns the same object, which
     * tests change further before a provider is made from it.
     */
    static Account account(AccountType type, String server, int port, String protocol) {
        Account account = new Account(true);
        account.setName(type.toString());
        account.setAccountType(type);
        account.setServerAddress(server);
        account.setPort(port);
        account.setProtocol(protocol);
        account.setLoginName("caster");
        account.setPassword("secret");
        AccountsController.createAccount(account);
        return account;
    }

    // Lists the account's root through the provider the app makes for it and streams the song from the Music folder
    private void assertBrowses(Account account, String music) throws Exception {
        // Looks for the named entry at the root: a folder has its first file streamed, while a
        // file means the root itself is the folder, as for the OwnCloud account rooted at /Music.
        FileProvider provider = ProviderFactory.getProvider(account);
        ProviderFile root = provider.getRootFolder();
        for (ProviderFile file : provider.listFiles(root, false)) {
            if (file.getName().equals(music)) {
                ProviderFile folder = file.isDirectory() ? file : root;
                assertStreams(provider, provider.listFiles(folder, false).get(0), song);
                return;
            }
        }
        // The failure message includes the whole root listing.
        throw new AssertionError(music + " not in " + provider.listFiles(root, false));
    }

    @Test
    public void theOtherWebDavKindsBrowseTheirServer() throws Exception {
        // The OnDisk device (usbCAST) comes up on loopback while the app looks for it by mDNS
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        // Wi-Fi info reports loopback as the phone's address, the address the mDNS responder below
        // is bound to.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(loopback);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        JmDNS device = JmDNS.create(loopback, "usbcast");
        try {
            Account https = account(AccountType.WebDAV, "127.0.0.2", 0, "https");
            https.setAllowSelfSigned(true);
            assertBrowses(https, "Music");
            // OwnCloud takes a full URL with a path, so its root already lists song.mp3.
            Account owncloud = account(AccountType.OwnCloud, "http://127.0.0.1:" + port + "/Music", 0, null);
            assertBrowses(owncloud, "song.mp3");
            // The hosted types' host reaches 127.0.0.2 through the hosts file; its key pair is self-signed
            Account yandex = account(AccountType.YandexDisk, null, 0, null);
            yandex.setAllowSelfSigned(true);
            assertBrowses(yandex, "Music");

            // OnDisk has no login; its device has moved from the port the server search found
            int open = freePort();
            serve("127.0.0.1", open);
            Account ondisk = account(AccountType.OnDisk, "127.0.0.1", freePort(), "http");
            ondisk.setLoginName(null);
            ondisk.setAccessKey("usbCAST");
            // The browse blocks on its own thread; a second later the service is announced with
            // the real port, and get waits up to 30 seconds and rethrows any failure.
            FutureTask<Void> browse = new FutureTask<Void>(new Browse(this, ondisk));
            new Thread(browse).start();
            Thread.sleep(1000);
            device.registerService(ServiceInfo.create("_webdav._tcp.local.", "usbCAST", open, ""));
            browse.get(30, TimeUnit.SECONDS);
            // its password stays on the phone: no direct link, the phone's media server streams the file
            FileProvider provider = ProviderFactory.getProvider(ondisk);
            // No direct link is expected for the first root entry.
            assertNull(provider.getFileLink(provider.listFiles(provider.getRootFolder(), false).get(0)));
        } finally {
            // Closed in finally so the responder stops even when an assertion fails.
            device.close();
        }
    }

    /**
     * Wraps assertBrowses as a Callable for the FutureTask, keeping the test so the song's bytes
     * are available.
     */
    static class Browse implements Callable<Void> {
        final WebDavTest test;
        final Account account;

        Browse(WebDavTest test, Account account) {
            this.test = test;
            this.account = account;
        }

        @Override
        public Void call() throws Exception {
            test.assertBrowses(account, "Music");
            return null;
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity editor = editor(AccountType.WebDAV, R.id.account_name, "NAS", R.id.account_server_address, "127.0.0.1",
                R.id.account_custom_port, String.valueOf(port), R.id.account_username, "caster", R.id.account_password, "wrong");
        assertNotEquals(editor.getString(R.string.login_success), testLogin(editor));
        // After a refused login, the account held by the editor's fragment is not marked as
        // validated.
        assertFalse(((AccountFragment) ((AccountActivity) editor).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).account.isLoginValidated());
    }
}
