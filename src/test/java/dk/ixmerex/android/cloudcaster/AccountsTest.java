/*
 * Robolectric tests that drive the account screens: creating, refusing and deleting an account
 * from Home, a connection test against a closed local port, the web login handing an OAuth code
 * back to the editor, picking and clearing key files and folders in SelectFileActivity, and
 * finding an SMB service published with JmDNS on loopback. Before each test AppInstance is
 * initialised, MyUpnpService is made unbindable and every stored account is deleted;
 * deleteAccounts runs again afterwards. Background loaders and tasks are given time to finish
 * through settle, and results travel between activities through returnResult.
 */
package dk.ixmerex.android.cloudcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.FavoritesController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.AppUtils;
import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.cloudcaster.server.dlna.MyUpnpService;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.oauth.ProviderAuthRequest;
import dk.ixmerex.android.util.ErrorFormatter;
import dk.ixmerex.android.util.ErrorType;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Extras and actions carry the app package as prefix, e.g. the action create is sent as PREFIX
     * plus create.
     */
    private static final String PREFIX = "dk.ixmerex.android.cloudcaster.";

    @Before
    public void init() throws Exception {
        AppInstance.getInstance();
        // Waits up to 600 × 50 ms, 30 s in all, for the initialisation that getInstance started to
        // report done.
        for (int i = 0; i < 600 && !AppInstance.isInitialized(); i++) {
            Thread.sleep(50);
        }
        AppInstance.getPreferences().edit().putBoolean("home_help_shown", true).commit();
        // Makes bindService for MyUpnpService return false under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), MyUpnpService.class));
        // Starts each test with no accounts, whatever a previous run left.
        deleteAccounts();
    }

    @After
    public void deleteAccounts() throws Exception {
        // Re-reads the list on each pass and deletes its first entry until none remain.
        while (!AccountsController.getAccountsList(false).isEmpty()) {
            AccountsController.deleteAccount(AccountsController.getAccountsList(false).get(0));
        }
    }

    // Runs the main looper while the loader, task and login threads finish
    private static void settle() throws InterruptedException {
        // 20 rounds of 100 ms of looper time plus 50 ms of real sleep: about 1 s of real time for
        // other threads and 2 s of main-looper time.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ActivityController<AccountActivity> editor(String action, AccountType type, int id) {
        // Builds the intent the editor reads; the tests pass an id of 0 when creating and a null
        // type when editing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
                .putExtra(PREFIX + "intentAction", PREFIX + action)
                .putExtra(PREFIX + "accountType", type).putExtra(PREFIX + "itemId", id);
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(AccountActivity.class, intent).setup();
    }

    private static AccountFragment fragment(Activity activity) {
        return (AccountFragment) ((AccountActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    // Hands a started activity's result back to its starter as Android does: paused, result, resumed
    private static <T extends Activity> void returnResult(ActivityController<T> starter, Intent started, Activity child) {
        starter.pause();
        shadowOf(starter.get()).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        starter.resume();
    }

    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void createAnAccountFromHomeWithItsRefusalsThenDeleteIt() throws Exception {
        // This version's update check is done: Home does not look for updates.example
        RuntimeEnvironment.getApplication().getSharedPreferences("versionCheck", Context.MODE_PRIVATE)
                .edit().putString("savedVersion", "1.0").commit();
        // The saved version is in place before Home is built, so its start-up reads it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Opens the accounts section by finding the drawer item whose id is accounts.
        for (int i = 0; i < home.get().drawerList.getCount(); i++) {
            SidebarItem item = (SidebarItem) home.get().drawerList.getItemAtPosition(i);
            if (item.id.equals("accounts")) {
                home.get().onDrawerItemSelected(item);
            }
        }
        idle();
        AccountsFragment list = (AccountsFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // Menu item id 1 opens the dialog listing the account types offered for creation.
        assertTrue(shadowOf(home.get()).clickMenuItem(1));
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < types.getCount(); i++) {
            offered.add(types.getItemAtPosition(i).toString());
        }
        // None of these types may be offered, while OnDisk must be.
        for (AccountType none : new AccountType[] {AccountType.AmazonS3, AccountType.FTP, AccountType.SFTP,
                AccountType.Picasa, AccountType.Minus, AccountType.Rackspace, AccountType.Mega}) {
            assertFalse(offered.contains(AppUtils.getProviderName(none)));
        }
        assertTrue(offered.contains(AppUtils.getProviderName(AccountType.OnDisk)));
        // Choosing WebDAV makes Home start AccountActivity; that intent is taken and built by
        // hand.
        shadowOf(types).performItemClick(offered.indexOf(AppUtils.getProviderName(AccountType.WebDAV)));
        Intent create = shadowOf(home.get()).getNextStartedActivity();

        Activity editor = Robolectric.buildActivity(AccountActivity.class, create).setup().get();
        setText(editor, R.id.account_name, "NAS");
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_done));
        // A name alone is refused with the MissingFields message.
        assertEquals(ErrorFormatter.getMessage(editor, ErrorType.MissingFields, ""), ShadowToast.getTextOfLatestToast());
        setText(editor, R.id.account_server_address, "127.0.0.1");
        shadowOf(editor).clickMenuItem(R.id.action_done);
        // With an address added, saving finishes the editor.
        assertTrue(editor.isFinishing());
        returnResult(home, create, editor);
        // The list reloads in the background after the result arrives.
        settle();
        assertEquals(1, list.getListView().getCount());
        assertEquals("NAS", list.adapter.getItem(0).getListItemTitle(editor));

        // A second editor from the same create intent reuses the name with another address and
        // must be refused while staying open.
        Activity second = Robolectric.buildActivity(AccountActivity.class, create).setup().get();
        setText(second, R.id.account_name, "NAS");
        setText(second, R.id.account_server_address, "127.0.0.2");
        shadowOf(second).clickMenuItem(R.id.action_done);
        assertEquals(second.getString(R.string.err_name_in_use), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());

        Account account = AccountsController.getAccountByName("NAS");
        // A favorite on the account lets the test check that deleting the account removes its
        // favorites.
        FavoritesController.createFavorite("Films", account, new ProviderFile(null));
        // Long-clicking the row starts the action mode, whose delete action is picked by title and
        // then confirmed.
        list.handleItemLongClick(list.getListView().getChildAt(0), 0);
        list.onActionItemSelected(list.actionMode, new RoboMenuItem().setTitle(editor.getString(R.string.action_delete)));
        clickYes();
        settle();
        assertEquals(0, list.getListView().getCount());
        assertNull(AccountsController.getAccountByName("NAS"));
        assertTrue(FavoritesController.getFavoritesByAccount(account.getId()).isEmpty());
    }

    @Test
    public void testLoginIsRefusedWhenNoServerListens() throws Exception {
        Activity editor = editor("create", AccountType.WebDAV, 0).get();
        setText(editor, R.id.account_name, "Nowhere");
        setText(editor, R.id.account_server_address, "127.0.0.1");
        // The port comes from closedPort, so nothing listens there.
        setText(editor, R.id.account_custom_port, String.valueOf(closedPort()));
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_test_connection));
        settle();
        // The failure toast must mention refused; the toast text doubles as the assertion message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
        // The failed test leaves the account unvalidated.
        assertFalse(fragment(editor).account.isLoginValidated());
        // Back with changes asks before discarding them
        editor.onBackPressed();
        // The first back only shows the discard dialog; confirming it finishes the editor.
        assertFalse(editor.isFinishing());
        clickYes();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void ownCloudsFullAddressShowsAsStored() throws Exception {
        // Stored directly through AccountsController, bypassing the editor, with a full URL
        // holding scheme, port and path.
        Account cloud = new Account(true);
        cloud.setName("Cloud");
        cloud.setAccountType(AccountType.OwnCloud);
        cloud.setProtocol("http");
        cloud.setServerAddress("http://127.0.0.1:8080/dav");
        AccountsController.createAccount(cloud);
        Activity editor = editor("edit", null, cloud.getId()).get();
        // The full-address field shows the stored URL unchanged.
        assertEquals("http://127.0.0.1:8080/dav", text(editor, R.id.account_server_address_full));
    }

    @Test
    public void webLoginHandsTheCodeBackToTheEditor() throws Exception {
        // No Box server here: without its client key the provider stops before the network
        ProviderFactory.setBoxKeys(null, null);
        // The finally restores the keys even when an assertion fails, so later tests see the
        // provider configured.
        try {
            webLogin();
        } finally {
            ProviderFactory.setBoxKeys(CloudRailKeys.keys[2], CloudRailKeys.keys[3]);
        }
    }

    private void webLogin() throws Exception {
        Account box = new Account(true);
        box.setName("Box");
        box.setAccountType(AccountType.BoxNET);
        // A stored access key with the validated flag makes the button offer to invalidate tokens.
        box.setAccessKey("old-token");
        box.setLoginValidated(true);
        AccountsController.createAccount(box);
        ActivityController<AccountActivity> editor = editor("edit", null, box.getId());
        settle(); // ProviderInfoRunnable's try for the account info
        AccountFragment fragment = fragment(editor.get());
        Button tokens = (Button) editor.get().findViewById(R.id.account_test_login);
        assertEquals(editor.get().getString(R.string.prop_title_invalidate_tokens), tokens.getText().toString());
        // The first click drops the access key and flips the button to generate.
        tokens.performClick();
        assertNull(fragment.account.getAccessKey());
        assertEquals(editor.get().getString(R.string.prop_title_generate_tokens), tokens.getText().toString());
        shadowOf(editor.get()).clickMenuItem(R.id.action_done);
        // Saving is refused while the account is not validated.
        assertEquals(editor.get().getString(R.string.err_account_not_validated), ShadowToast.getTextOfLatestToast());

        // The second click starts the web login activity with the provider's request.
        tokens.performClick();
        settle();
        Intent login = shadowOf(editor.get()).getNextStartedActivity();
        ProviderAuthRequest request = (ProviderAuthRequest) login.getSerializableExtra("PROVIDER_REQUEST");
        assertEquals(ProviderAuthRequest.OAuthVersion.OAuth20, request.getOAuthVersion());
        WebviewAuthenticationActivity web = Robolectric.buildActivity(WebviewAuthenticationActivity.class, login).setup().get();
        assertEquals(request.getUserAuthorizationURL(), shadowOf(web.webView).getLastLoadedUrl());
        // Simulates the provider redirecting to the callback URL with a code parameter, which
        // finishes the login activity.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, request.getCallbackUrl() + "?code=the-code");
        assertTrue(web.isFinishing());

        returnResult(editor, login, web);
        // The fragment keeps the last result intent; parseResponse pulls the code out of it.
        assertEquals("the-code", ProviderFactory.parseResponse(fragment.lastResultIntent).getAuthCode());
        // AccountValidateRunnable's code exchange fails without the key: the editor says so
        settle();
        assertEquals(editor.get().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, fragment.lastResultCode);
        assertFalse(fragment.account.isLoginValidated());
    }

    private static SelectFileFragment chooser(ActivityController<SelectFileActivity> chooser) throws Exception {
        SelectFileFragment files = (SelectFileFragment) chooser.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment's listing loads in the background, so the helper settles before returning
        // it.
        settle();
        return files;
    }

    private static int position(SelectFileFragment files, String name) {
        for (int i = 0; i < files.adapter.getCount(); i++) {
            if (name.equals(((FileListItem) files.adapter.getItem(i)).getFile().getName())) {
                return i;
            }
        }
        // -1 when no entry has that name.
        return -1;
    }

    // Checks the named entry and takes the action mode's "Select"
    private static void select(SelectFileFragment files, String name) {
        int i = position(files, name);
        files.handleItemLongClick(files.getListView().getChildAt(i), i);
        files.onActionItemSelected(files.actionMode, new RoboMenuItem().setTitle(files.getString(R.string.select)));
    }

    @Test
    public void pickAndClearAKeyFile() throws Exception {
        // Places id_rsa in the root folder ProviderFactory gives for a null account, so the
        // chooser lists it.
        File key = new File(ProviderFactory.getProvider((Account) null).getRootFolder().getFullPath(), "id_rsa");
        key.createNewFile();
        ActivityController<AccountActivity> editor = editor("create", AccountType.SFTP, 0);
        setText(editor.get(), R.id.account_username, "me");
        editor.get().findViewById(R.id.account_private_keyfile).performClick();
        Intent pick = shadowOf(editor.get()).getNextStartedActivity();
        // Saving the editor's state before the chooser runs lets the test check that the typed
        // username survives.
        editor.saveInstanceState(new Bundle());
        ActivityController<SelectFileActivity> chooser = Robolectric.buildActivity(SelectFileActivity.class, pick).setup();
        select(chooser(chooser), "id_rsa");
        returnResult(editor, pick, chooser.get());
        // The chosen file's absolute path fills the key file field.
        assertEquals(key.getAbsolutePath(), text(editor.get(), R.id.account_private_keyfile));
        assertEquals("me", text(editor.get(), R.id.account_username));

        editor.get().findViewById(R.id.account_private_keyfile).performClick();
        pick = shadowOf(editor.get()).getNextStartedActivity();
        chooser = Robolectric.buildActivity(SelectFileActivity.class, pick).setup();
        // Clearing the selection returns a result that empties the field.
        shadowOf(chooser.get()).clickMenuItem(R.id.action_clear_selection);
        returnResult(editor, pick, chooser.get());
        assertEquals("", text(editor.get(), R.id.account_private_keyfile));

        // Other apps get the file as a Uri
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT).setClass(editor.get(), SelectFileActivity.class);
        chooser = Robolectric.buildActivity(SelectFileActivity.class, getContent).setup();
        select(chooser(chooser), "id_rsa");
        // For ACTION_GET_CONTENT the chosen file comes back as the result's data Uri.
        assertEquals(Uri.fromFile(key), shadowOf(chooser.get()).getResultIntent().getData());
    }

    @Test
    public void chooseAFolderAfterCreatingIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class)
                .putExtra(PREFIX + "intentAction", PREFIX + "selectlocalfolder");
        ActivityController<SelectFileActivity> chooser = Robolectric.buildActivity(SelectFileActivity.class, intent).setup();
        SelectFileFragment files = chooser(chooser);
        // The name typed below, Back/ups with a trailing space, is expected to become Backups: the
        // slash dropped and the space trimmed.
        File created = new File(files.currentFolder.getFullPath(), "Backups");
        shadowOf(chooser.get()).clickMenuItem(R.id.action_add_folder);
        ((EditText) ((ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0)).setText("Back/ups ");
        // Confirming the dialog creates the folder.
        clickYes();
        settle();
        assertTrue(created.isDirectory());
        // Opens the new folder, then choose returns its absolute path in the selectedpath extra.
        files.onItemClicked(null, position(files, "Backups"));
        settle();
        shadowOf(chooser.get()).clickMenuItem(R.id.action_choose);
        assertEquals(created.getAbsolutePath(), shadowOf(chooser.get()).getResultIntent().getStringExtra(PREFIX + "selectedpath"));
    }

    @Test
    public void findAServerPublishedOnLoopback() throws Exception {
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(loopback);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A JmDNS responder named nas on loopback publishes the service the search should find.
        JmDNS publisher = JmDNS.create(loopback, "nas");
        try {
            // An SMB service on port 1445, the port the editor must show afterwards.
            publisher.registerService(ServiceInfo.create("_smb._tcp.local.", "Attic NAS", 1445, ""));
            ActivityController<AccountActivity> editor = editor("create", AccountType.SMB, 0);
            editor.get().findViewById(R.id.seach_for_devices).performClick();
            Intent search = shadowOf(editor.get()).getNextStartedActivity();
            ActivityController<SelectServerActivity> servers = Robolectric.buildActivity(SelectServerActivity.class, search).setup();
            ListView list = (ListView) servers.get().findViewById(R.id.server_list);
            // Settles up to 30 times, roughly 30 s of real sleep, until the list shows the
            // service.
            for (int i = 0; i < 30 && list.getCount() == 0; i++) {
                settle();
            }
            shadowOf(list).performItemClick(0);
            // The server list is paused and destroyed before its result goes back to the editor.
            servers.pause().destroy();
            returnResult(editor, search, servers.get());
            // The resolved IPv4 address and port fill the editor.
            assertEquals("127.0.0.1", text(editor.get(), R.id.account_server_address));
            assertEquals(1445, fragment(editor.get()).account.getPort());
        } finally {
            // Closing in finally releases the responder even when an assertion fails.
            publisher.close();
        }
    }
}
