/*
 * Robolectric tests of Home's two drawers, of the pin lock's route through the login screen, and
 * of the settings and about screens reached from the left drawer. Before each test the app
 * singleton must report itself initialized and the home help is marked as already shown. After
 * each test the pin lock is switched off. Drawer contents are read through the list adapters once
 * the main looper has been idled, which lets posted work fill them.
 */
package dk.ixmerex.android.cloudcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;
import dk.ixmerex.android.cloudcaster.adapters.SidebarItemType;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.providers.enums.AccountType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void waitForInitialization() throws Exception {
        // getInstance starts initialization; the loop then polls every 50 ms for at most 600
        // rounds, about 30 seconds, before the assertion below fails.
        AppInstance.getInstance();
        for (int i = 0; i < 600 && !AppInstance.isInitialized(); i++) {
            Thread.sleep(50);
        }
        assertTrue(AppInstance.isInitialized());
        // commit writes synchronously, so the flag is stored before any activity is built.
        AppInstance.getPreferences().edit().putBoolean("home_help_shown", true).commit();
    }

    @After
    public void unlock() {
        // All tests share the app's preferences, so without this the lock enabled by the pin test
        // would send later Home screens to login.
        AppInstance.getPreferences().edit().putBoolean("use_security_pincode", false).commit();
    }

    private static void idle() {
        // Advances the main looper's clock by half a second and runs whatever falls due, so work
        // posted with a delay after setup has run before the drawers are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Copies every row of the adapter into a list; the cast requires each drawer row to be a
     * SidebarItem.
     */
    private static List<SidebarItem> items(ListAdapter adapter) {
        List<SidebarItem> items = new ArrayList<SidebarItem>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((SidebarItem) adapter.getItem(i));
        }
        return items;
    }

    /**
     * Makes a WebDAV account that has only a name and stores it through AccountsController,
     * returning what that call returns.
     */
    private static Account account(String name) {
        Account account = new Account(true);
        account.setName(name);
        account.setAccountType(AccountType.WebDAV);
        return AccountsController.createAccount(account);
    }

    @Test
    public void homeShowsBothDrawersOfTheFreeVersion() {
        // Two accounts are stored, but the secondary drawer is expected to list just one of them
        // in the free version.
        account("First");
        account("Second");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();

        List<String> left = new ArrayList<String>();
        for (SidebarItem item : items(home.drawerList.getAdapter())) {
            left.add(item.id);
        }
        assertTrue(left.toString(), left.contains("filemanager") && left.contains("accounts") && left.contains("buy_premium"));

        // Counts secondary rows by type: with the two stored accounts the expected tally is one
        // account, one SD card and one DLNA row.
        int accounts = 0, storage = 0, dlna = 0;
        for (SidebarItem item : items(home.secondaryList.getAdapter())) {
            accounts += item.type == SidebarItemType.Account ? 1 : 0;
            storage += item.type == SidebarItemType.SdCard ? 1 : 0;
            dlna += item.type == SidebarItemType.Dlna ? 1 : 0;
        }
        assertEquals("the free version lists one account", 1, accounts);
        assertEquals(1, storage);
        assertEquals(1, dlna);
    }

    @Test
    public void leftDrawerRowsShowAnOpaqueIconOfTheirOwnColour() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        ListAdapter left = home.drawerList.getAdapter();
        Set<Integer> colours = new HashSet<Integer>();
        for (int i = 0; i < left.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            TextView row = (TextView) left.getView(i, null, home.drawerList);
            // Index 0 of the compound drawables is the left one; the cast requires it to be a
            // GradientDrawable, whose colour list's default is the icon colour.
            int colour = ((GradientDrawable) row.getCompoundDrawables()[0]).getColor().getDefaultColor();
            assertEquals(row.getText() + "'s icon is opaque", 0xFF, Color.alpha(colour));
            colours.add(colour);
        }
        // The set drops duplicates, so its size matches the row count only when every row has a
        // colour of its own.
        assertEquals(left.getCount(), colours.size());
    }

    @Test
    public void pinLockSendsToLoginAndOnlyTheRightPinOpensHome() {
        AppInstance.getPreferences().edit().putBoolean("use_security_pincode", true)
                .putString("security_pincode", "4711").commit();
        // Clears any verification left over from an earlier test, so the lock takes effect.
        AppInstance.setPinVerified(false);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the lock on and the pin unverified, Home finishes during setup and starts
        // LoginActivity.
        assertTrue(home.isFinishing());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        EditText pin = (EditText) loginActivity.findViewById(R.id.pin_code);
        // Setting the text alone is enough to trigger the check: a wrong pin starts nothing and
        // leaves login open, while the stored pin starts Home and finishes login.
        pin.setText("1234");
        assertNull(shadowOf(loginActivity).getNextStartedActivity());
        assertFalse(loginActivity.isFinishing());

        pin.setText("4711");
        Intent next = shadowOf(loginActivity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loginActivity.isFinishing());
        // A Home built from the login's intent stays open, because the pin is now verified.
        assertFalse(Robolectric.buildActivity(HomeActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void settingsAndAboutOpenFromTheLeftDrawer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Both items are selected in drawer order; the two reads below expect the about intent
        // first and the settings intent second.
        for (SidebarItem item : items(home.drawerList.getAdapter())) {
            if (item.id.equals("settings") || item.id.equals("about")) {
                home.onDrawerItemSelected(item);
            }
        }
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // The started intents are replayed to build the real screens, which must expose these
        // preferences.
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertNotNull(settingsActivity.findPreference("security_pincode"));
        assertNotNull(settingsActivity.findPreference("media_server_port"));
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertNotNull(aboutActivity.findPreference("verbose_logging"));
        assertNotNull(aboutActivity.findPreference("check_update"));
    }
}
