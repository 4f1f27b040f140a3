/*
 * Runs SMB account tests against a real smbd started from a config written into a temporary
 * folder, with one share holding Music/song.mp3. setUp builds the folder, config and user map,
 * sets the password with smbpasswd, starts smbd and waits for port 445; tearDown stops smbd and
 * its helper and deletes every saved account. Tests fill the account editor through WebDavTest
 * helpers, check the login result, then browse shares from Home and compare the streamed file with
 * the written bytes.
 */
package dk.ixmerex.android.cloudcaster;

import static dk.ixmerex.android.cloudcaster.BrowseSteps.home;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.openDrawerItem;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.tap;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.titles;
import static dk.ixmerex.android.cloudcaster.WebDavTest.assertStreams;
import static dk.ixmerex.android.cloudcaster.WebDavTest.start;
import static dk.ixmerex.android.cloudcaster.WebDavTest.testLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItemType;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.enums.AccountType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SMB accounts against Debian's smbd (NT1, on lo only, port 445) run from a private config over a test folder;
 * it runs in its own process group, since smbd signals its whole group when it stops. */
@RunWith(RobolectricTestRunner.class)
public class SmbTest {

    private File dir;
    /**
     * The file content written to the share; the stream test compares against it.
     */
    private final byte[] song = new byte[3000];
    private Process smbd;

    @Before
    public void startSmbd() throws Exception {
        dir = Files.createTempDirectory("smb").toFile();
        // Fills a plain pattern, byte i is i * 7 cast to a byte, so the stream can be compared
        // exactly.
        for (int i = 0; i < song.length; i++) {
            song[i] = (byte) (i * 7);
        }
        FileUtils.writeByteArrayToFile(new File(dir, "share/Music/song.mp3"), song);
        StringBuilder conf = new StringBuilder("[global]\nserver min protocol = NT1\ninterfaces = lo\nbind interfaces only = yes\n"
                + "disable netbios = yes\nworkgroup = WORKGROUP\nload printers = no\ndisable spoolss = yes\n");
        // Each named directory is created under the temporary folder with spaces turned into
        // underscores, for example private dir becomes dir/private_dir, and pointed to in the
        // config.
        for (String place : new String[] {"private dir", "lock directory", "state directory", "cache directory", "pid directory", "ncalrpc dir"}) {
            new File(dir, place.replace(' ', '_')).mkdirs();
            conf.append(place).append(" = ").append(dir).append('/').append(place.replace(' ', '_')).append('\n');
        }
        // The SMB user caster is the machine's user running the test (smbd needs a Unix account)
        conf.append("passdb backend = tdbsam:").append(dir).append("/passdb.tdb\nusername map = ").append(dir).append("/users.map\n")
                .append("log file = ").append(dir).append("/log.%m\n[media]\npath = ").append(dir).append("/share\nread only = no\n");
        FileUtils.writeStringToFile(new File(dir, "smb.conf"), conf.toString());
        // Maps the local user name to the SMB name caster used by the editor.
        FileUtils.writeStringToFile(new File(dir, "users.map"), System.getProperty("user.name") + " = caster\n");
        // With -s, smbpasswd reads the new password twice from standard input, so both lines are
        // written and the stream closed before waiting for exit code 0.
        Process passwd = new ProcessBuilder("smbpasswd", "-c", dir + "/smb.conf", "-s", "-a", System.getProperty("user.name")).start();
        passwd.getOutputStream().write("secret\nsecret\n".getBytes());
        passwd.getOutputStream().close();
        assertEquals(0, passwd.waitFor());
        // -F keeps smbd in the foreground so the Process handle tracks it.
        smbd = start(dir, "smbd", "-F", "-s", dir + "/smb.conf", "--debug-stdout");
        // Tests begin only once the SMB port accepts connections.
        WebDavTest.waitFor("127.0.0.1", 445);
    }

    @After
    public void stopSmbd() throws Exception {
        smbd.destroy();
        smbd.waitFor();
        // smbd starts samba-dcerpcd for the share list; it outlives smbd
        File helper = new File(dir, "pid_directory/samba-dcerpcd.pid");
        // The helper's pid is read from its pid file and the process ended if still alive.
        if (helper.exists()) {
            ProcessHandle.of(Long.parseLong(FileUtils.readFileToString(helper).trim())).ifPresent(ProcessHandle::destroy);
        }
        // Deletes the first account until none are left, so each test starts with no saved
        // accounts.
        while (!AccountsController.getAccountsList(false).isEmpty()) {
            AccountsController.deleteAccount(AccountsController.getAccountsList(false).get(0));
        }
    }

    /**
     * Fills the SMB editor fields by id with the test account's name, server, domain, user and the
     * given password.
     */
    private static Activity editor(String password) {
        return WebDavTest.editor(AccountType.SMB, R.id.account_name, "Attic", R.id.account_server_address, "127.0.0.1",
                R.id.account_domain_name, "WORKGROUP", R.id.account_username, "caster", R.id.account_password, password);
    }

    @Test
    public void browseAndStreamAnAccountFromHome() throws Exception {
        Activity editor = editor("secret");
        // A successful test login lets Done save the account and finish the editor.
        assertEquals(editor.getString(R.string.login_success), testLogin(editor));
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertTrue(editor.isFinishing());

        HomeActivity home = home();
        MediaBrowserFragment browser = openDrawerItem(home, SidebarItemType.Account);
        // The server lists the IPC$ share next to media.
        assertEquals(Arrays.asList("IPC$", "media"), titles(browser));
        tap(browser, "media");
        tap(browser, "Music");
        // Inside a folder the browser adds a .. entry first, so the song is item 1.
        assertEquals(Arrays.asList("..", "song.mp3"), titles(browser));
        tap(browser, "song.mp3");
        assertEquals(PlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Reads the song through the account's provider and checks the bytes match those written
        // in setUp.
        assertStreams(ProviderFactory.getProvider(browser.account), ((FileListItem) browser.adapter.getItem(1)).getFile(), song);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity editor = editor("wrong");
        // The message is the server's logon failure text, and the account is left not validated.
        assertEquals("Logon failure: unknown user name or bad password.", testLogin(editor));
        assertFalse(((AccountFragment) ((AccountActivity) editor).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).account.isLoginValidated());
    }
}
