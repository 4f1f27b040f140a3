/*
 * Covers favorites in both app modes, switched through the static AppInstance.ready flag, against
 * the local external storage and a WebDAV account on a closed port. Favorites are added from a
 * browser row's long-press action, named in an AlertDialog, and checked both in the UI and in
 * FavoritesController's stored list. The full-mode test opens one from the toolbar picker and the
 * right drawer, then renames and deletes it in FavoritesActivity. With the flag unset, the
 * free-mode test expects a NagDialogFragment in place of these screens. Favorites and the flag are
 * static state shared by all tests, so teardown resets both.
 */
package dk.ixmerex.android.cloudcaster;

import static dk.ixmerex.android.cloudcaster.BrowseSteps.action;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.editText;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.home;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.longPress;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.openDrawerItem;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.settle;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.tap;
import static dk.ixmerex.android.cloudcaster.BrowseSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.InputType;
import android.widget.TextView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;
import dk.ixmerex.android.cloudcaster.adapters.SidebarItemType;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.FavoritesController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.cloudcaster.helpers.NagDialogFragment;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * The Music folder under Robolectric's external storage directory, the folder every test here
     * marks as a favorite.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    @After
    public void freeVersionWithoutFavorites() throws Exception {
        // Resets the flag and empties the favorites table after every test, so no test sees
        // another test's mode or favorites.
        AppInstance.ready = false;
        for (Favorite favorite : FavoritesController.getFavoritesList()) {
            FavoritesController.deleteFavorite(favorite);
        }
    }

    /**
     * Works on the most recent AlertDialog: a null name leaves its text alone, as for the delete
     * confirmation, and the positive button is pressed either way.
     */
    private static void save(String name) throws Exception {
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        if (name != null) {
            editText(input.getWindow().getDecorView()).setText(name);
        }
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * The browser's current-folder label, which shows an absolute path for local folders.
     */
    private static String currentFolder(MediaBrowserFragment browser) {
        return ((TextView) browser.getView().findViewById(R.id.current_folder)).getText().toString();
    }

    @Test
    public void fullVersionAddsOpensRenamesAndDeletesFavorites() throws Exception {
        AppInstance.ready = true;
        // A child folder makes Music list "..", "Rock" when it is opened through the favorite.
        new File(music, "Rock").mkdirs();
        HomeActivity home = home();
        MediaBrowserFragment browser = openDrawerItem(home, SidebarItemType.SdCard);
        longPress(browser, "Music");
        action(browser, R.string.add_favorite);
        // The list is expected to hold just this favorite, so index 0 is the one added.
        save("Tunes");
        assertEquals("Tunes", FavoritesController.getFavoritesList().get(0).getName());

        // From the browser's favorites picker, then Back to the folder above it
        shadowOf(home).clickMenuItem(R.id.action_favorites);
        // The picker lists the stored favorites; item 0 is the only one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals(music.getAbsolutePath(), currentFolder(browser));
        assertEquals(Arrays.asList("..", "Rock"), titles(browser));
        // Back goes to the folder above Music, the storage root, which lists Music again.
        home.onBackPressed();
        settle();
        assertTrue(titles(browser).contains("Music"));

        // From the right drawer, which shows the new favorite when it opens
        home.drawerToggle.onDrawerOpened(home.secondaryList);
        assertEquals(music.getAbsolutePath(), currentFolder(openDrawerItem(home, SidebarItemType.Favorite)));

        shadowOf(home).clickMenuItem(R.id.action_administer_favorites);
        Intent manage = shadowOf(home).getNextStartedActivity();
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class, manage).setup().get();
        settle();
        FavoritesFragment favorites = (FavoritesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(Arrays.asList("Tunes"), titles(favorites));
        tap(favorites, "Tunes");
        action(favorites, R.string.action_rename);
        // Masks off the variation and flag bits of the input type and compares only its class with
        // TYPE_CLASS_TEXT.
        assertEquals("the name is typed in a text field", InputType.TYPE_CLASS_TEXT, InputType.TYPE_MASK_CLASS
                & editText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).getInputType());
        save("Songs");
        assertEquals(Arrays.asList("Songs"), titles(favorites));
        assertEquals("Songs", FavoritesController.getFavoritesList().get(0).getName());
        tap(favorites, "Songs");
        action(favorites, R.string.action_delete);
        // Delete asks for confirmation with no name to type, so only its positive button is
        // pressed.
        save(null);
        assertEquals(Collections.emptyList(), titles(favorites));
        assertEquals(0, FavoritesController.getFavoritesList().size());
    }

    @Test
    public void freeVersionShowsTheNagInPlaceOfFavorites() throws Exception {
        music.mkdirs();
        // Stores the favorite directly through the controller with a null account, so one exists
        // even though the UI refuses to add it.
        FavoritesController.createFavorite("Tunes", null, ProviderFactory.getProvider(null).getFileByPath(music.getPath(), true));
        HomeActivity home = home();
        MediaBrowserFragment browser = openDrawerItem(home, SidebarItemType.SdCard);
        // Although a favorite exists, no item of type Favorite may appear in the right drawer in
        // this mode.
        for (int i = 0; i < home.secondaryList.getCount(); i++) {
            assertTrue(((SidebarItem) home.secondaryList.getItemAtPosition(i)).type != SidebarItemType.Favorite);
        }
        longPress(browser, "Music");
        action(browser, R.string.add_favorite);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NagDialogFragment);
        ((NagDialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        settle();
        shadowOf(home).clickMenuItem(R.id.action_administer_favorites);
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NagDialogFragment);
        // The nag replaces the favorites screen, so no activity may have been started.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The stored favorite is untouched by the refused actions.
        assertEquals(1, FavoritesController.getFavoritesList().size());
    }

    @Test
    public void favoriteOnAClosedServerShowsTheListErrorAndGoesWithItsAccount() throws Exception {
        AppInstance.ready = true;
        // Binding a loopback socket and closing it again leaves a port that nothing listens on, so
        // every WebDAV request is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = socket.getLocalPort();
        socket.close();
        Account account = new Account(true);
        account.setName("Closed");
        account.setAccountType(AccountType.WebDAV);
        account.setProtocol("http");
        account.setServerAddress("127.0.0.1");
        account.setPort(closedPort);
        AccountsController.createAccount(account);
        // The root folder is built from the account alone, without contacting the server.
        ProviderFile folder = ProviderFactory.getProvider(account).getRootFolder();
        FavoritesController.createFavorite("Closed media", account, folder);
        HomeActivity home = home();

        openDrawerItem(home, SidebarItemType.Favorite);
        // The toast text starts with the list error and a colon, followed by text from the failure
        // itself.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(
                home.getString(R.string.err_getting_folder_list) + ": "));
        AccountsController.deleteAccount(account);
        // Deleting the account also removes the favorite saved with it, leaving the list empty.
        assertEquals(0, FavoritesController.getFavoritesList().size());
    }
}
