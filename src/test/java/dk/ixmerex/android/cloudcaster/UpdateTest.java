/*
 * A file under the directory that StandInServer.start returns holds the published version. Each
 * test writes a version there, builds Home, and polls for the fragment tagged "dialog". Binding to
 * MyUpnpService is made to fail so the DLNA service stays out of these tests. The update and
 * rating dialogs expose three buttons, btn_left, btn_middle and btn_right, whose effects are
 * asserted per dialog. After every test the version file is removed and AppInstance.ready must
 * still be false.
 */
package dk.ixmerex.android.cloudcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;
import dk.ixmerex.android.cloudcaster.helpers.NagDialogFragment;
import dk.ixmerex.android.cloudcaster.server.dlna.MyUpnpService;
import dk.ixmerex.android.standin.StandInServer;
import dk.ixmerex.android.util.version.VersionChecker;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Update check (Home's start, About's check for update), rate prompt, nag dialog and the upgrade item
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Path of the version file that the update check fetches; it is deleted in tearDown so no
     * version carries over to the next test.
     */
    private File versionFile;

    @Before
    public void setUp() throws Exception {
        AppInstance.getInstance();
        for (int i = 0; i < 600 && !AppInstance.isInitialized(); i++) {
            Thread.sleep(50);
        }
        assertTrue(AppInstance.isInitialized());
        AppInstance.getPreferences().edit().putBoolean("home_help_shown", true).commit();
        Application app = RuntimeEnvironment.getApplication();
        // An unbindable component makes bindService fail for MyUpnpService under Robolectric
        // instead of starting the service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MyUpnpService.class));
        versionFile = new File(StandInServer.start(), "updates.example/CloudCasterVersion.txt");
        versionFile.getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        versionFile.delete();
        assertFalse("nothing here buys the full version", AppInstance.ready);
    }

    private void publish(String version) throws Exception {
        // Writes the version and a newline as UTF-8, replacing any earlier content.
        Files.write(versionFile.toPath(), (version + "\n").getBytes("UTF-8"));
    }

    // Runs the main looper while the check's thread fetches; returns the dialog once shown
    private static DialogFragment settle(HomeActivity home, long millis) throws Exception {
        Fragment dialog = null;
        // Stops at the first dialog or at the deadline; each round runs 50 ms of looper time and
        // then sleeps 20 ms of real time so the check's background thread can progress, and null
        // means no dialog appeared in time.
        for (long end = System.currentTimeMillis() + millis; dialog == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            dialog = home.getSupportFragmentManager().findFragmentByTag("dialog");
        }
        return (DialogFragment) dialog;
    }

    private static HomeActivity home() {
        // Every call builds a fresh Home, which runs its start-up checks again.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void click(DialogFragment dialog, int buttonId) {
        dialog.getView().findViewById(buttonId).performClick();
        // Idling after the click runs posted work such as the dismissal before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String header(DialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.txt_header)).getText().toString();
    }

    // The store's page for the app answers (it sells nothing here: the app stays the free version)
    private static Uri storePage() {
        Context app = RuntimeEnvironment.getApplication();
        // A market URI for this package; the ResolveInfo below lets an ACTION_VIEW for exactly
        // this URI resolve, and without it the upgrade item only shows "App store not found".
        Uri page = Uri.parse("market://details?id=" + app.getPackageName());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), store);
        return page;
    }

    private static void drawerItem(HomeActivity home, String id) {
        // Selects every item whose id matches, then idles so any fragment change or started
        // activity has settled.
        for (int i = 0; i < home.drawerList.getCount(); i++) {
            SidebarItem item = (SidebarItem) home.drawerList.getItemAtPosition(i);
            if (item.id.equals(id)) {
                home.onDrawerItemSelected(item);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeOffersANewerVersionAndSkipStopsAskingForThisVersion() throws Exception {
        // 1.1 is newer than the installed version, so Home offers it, and its right button is
        // skip.
        publish("1.1");
        DialogFragment dialog = settle(home(), 5000);
        assertNotNull(dialog);
        assertTrue(header(dialog), header(dialog).contains("1.1"));

        click(dialog, R.id.btn_right);
        assertFalse(dialog.isAdded());
        Context app = RuntimeEnvironment.getApplication();
        // Skip stores "1.0" as savedVersion in the versionCheck preferences, after which a new
        // Home, with 1.1 still published, shows no dialog within 1.5 seconds.
        assertEquals("1.0", app.getSharedPreferences("versionCheck", 0).getString("savedVersion", null));
        assertNull(settle(home(), 1500));
    }

    @Test
    public void homeShowsNothingForAnOlderOrEqualVersionOrAnUnreachableFile() throws Exception {
        // An older version, an equal one written with an extra zero part, and a missing file all
        // leave Home without a dialog.
        publish("0.9.9");
        assertNull(settle(home(), 1500));
        publish("1.0.0");
        assertNull(settle(home(), 1500));
        versionFile.delete();
        assertNull(settle(home(), 1500));

        // The assertions require numeric part comparison: 10 beats 9, so 1.10 is newer than 1.9,
        // and 1.0.1 is newer than 1.0 because its extra part is above zero.
        assertTrue(VersionChecker.isNewerVersion("1.9", "1.10"));
        assertFalse(VersionChecker.isNewerVersion("1.10", "1.9"));
        assertTrue(VersionChecker.isNewerVersion("1.0", "1.0.1"));
    }

    // Home opens About, whose "check for update" hands the check back to Home
    private DialogFragment checkFromAbout(HomeActivity home, String version) throws Exception {
        // Published before About opens, so the check that About hands back reads this version.
        publish(version);
        drawerItem(home, "about");
        Intent aboutIntent = shadowOf(home).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        // Calls the preference's listener directly with its preference, as a click would.
        about.findPreference("check_update").getOnPreferenceClickListener()
                .onPreferenceClick(about.findPreference("check_update"));
        assertTrue(about.isFinishing());
        // Feeding About's result code back to Home as About's result makes Home run the check;
        // settle then waits up to 1.5 seconds for a dialog.
        shadowOf(home).receiveResult(aboutIntent, shadowOf(about).getResultCode(), null);
        return settle(home, 1500);
    }

    @Test
    public void aboutsCheckForUpdateToastsOrOffersTheUpdateWhoseUpdateNowOpensTheStore() throws Exception {
        publish("1.0");
        HomeActivity home = home();
        // Home's own start-up check with an equal version shows nothing, so any later dialog comes
        // only from About's check.
        assertNull(settle(home, 1500));
        Uri storePage = storePage();

        // For an equal version About's check shows no dialog but does toast no_new_version, unlike
        // the silent start-up check.
        assertNull(checkFromAbout(home, "1.0"));
        assertEquals(home.getString(R.string.no_new_version), ShadowToast.getTextOfLatestToast());
        DialogFragment dialog = checkFromAbout(home, "2.0");
        assertTrue(header(dialog), header(dialog).contains("2.0"));

        // The left button opens the registered store page and dismisses the dialog.
        click(dialog, R.id.btn_left);
        assertEquals(storePage, shadowOf(home).getNextStartedActivity().getData());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void tenthLaunchAfterThreeDaysAsksForARatingAndRateNowOpensTheStore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A stored count of 9 with a first launch four days back makes Home show the rating dialog
        // during setup, with no settling needed.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 9)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
        Uri storePage = storePage();
        HomeActivity home = home();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Enjoying CloudCaster?", header(dialog));

        // Rating now opens the store and sets dontshowagain, so even a count of 19 later brings no
        // dialog.
        click(dialog, R.id.btn_left);
        assertEquals(storePage, shadowOf(home).getNextStartedActivity().getData());
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 19).commit();
        assertNull(home().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void rateLaterAndNeverAndTooEarlyLaunches() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The same count with only one day since the first launch shows no dialog.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 9)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 24L * 3600 * 1000).commit();
        assertNull("three days first", home().getSupportFragmentManager().findFragmentByTag("dialog"));

        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 19)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
        HomeActivity home = home();
        // The middle button starts nothing and leaves dontshowagain false; a count of 29 then
        // shows the dialog again, and its right button sets the flag.
        click((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog"), R.id.btn_middle);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));

        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 29).commit();
        click((DialogFragment) home().getSupportFragmentManager().findFragmentByTag("dialog"), R.id.btn_right);
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void upgradeItemAndTheNagsYesOpenTheStorePage() throws Exception {
        HomeActivity home = home();
        // Before the store page is registered the upgrade item starts nothing and only toasts.
        drawerItem(home, "buy_premium");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("App store not found", ShadowToast.getTextOfLatestToast());

        Uri storePage = storePage();
        drawerItem(home, "buy_premium");
        assertEquals(storePage, shadowOf(home).getNextStartedActivity().getData());

        drawerItem(home, "filemanager");
        // Administering favorites from the file manager, with the full version not bought, shows
        // the nag dialog, whose left button opens the same store page and closes it.
        shadowOf(home).clickMenuItem(R.id.action_administer_favorites);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment nag = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(nag instanceof NagDialogFragment);
        click(nag, R.id.btn_left);
        assertEquals(storePage, shadowOf(home).getNextStartedActivity().getData());
        assertFalse(nag.isAdded());
    }
}
