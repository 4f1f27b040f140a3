/*
 * Finds the launcher activity through the package manager, builds it with Robolectric and drives
 * the main looper until the app's background initialization reports done. Screen dumps come from
 * print, which walks the view tree from the decor view and prints only visible, non-empty views.
 * find locates the help overlay, its button and the drawer layout by type. settle advances the
 * main looper in 16 ms steps and pushes the drawer's scrolling along, so each click or drawer move
 * is complete before the next dump. The screenshot draws the laid-out decor view into a bitmap,
 * using the native graphics mode set on the class.
 */
package dk.ixmerex.android.cloudcaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;

import dk.ixmerex.android.standin.StandInServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would: the application, then the manifest's launcher activity,
 * under Robolectric. Prints what the screen shows (the visible texts, list by list), dismisses the
 * first-run help, opens both drawers and prints them, and with -Dscreenshot=file.png saves the
 * screen as a PNG. Not a test (its name is outside surefire's pattern); run it with
 *   mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dscreenshot=home.png]
 * It starts the stand-in server (stubs/standin) for the outside hosts first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp")
public class Launch {

    /**
     * 60 s; after this waitForInitialization only prints a warning and the launch goes on with
     * whatever the screen shows.
     */
    private static final long INIT_TIMEOUT_MS = 60000;

    @Test
    public void launch() throws Exception {
        // The outside hosts the app calls (update server, cloud services) are the stand-in server's
        System.out.println("Stand-in server (127.0.0.1:80 and :443) serving " + StandInServer.start());
        // Restricting the query to the app's own package keeps other launcher entries out; the
        // first match is taken.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcherIntent, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("The manifest declares no launcher activity");
        }
        String activityName = launchers.get(0).activityInfo.name;
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> activityClass = Class.forName(activityName).asSubclass(Activity.class);
        System.out.println("Launcher activity: " + activityName);

        // setup() takes the activity through create, start, resume and becoming visible, so the
        // decor view is laid out before printing.
        Activity activity = Robolectric.buildActivity(activityClass, launcherIntent).setup().get();
        waitForInitialization();

        View root = activity.getWindow().getDecorView();
        printScreen("Start screen", root);

        // First-run help: print each showcase and press its OK button
        ShowcaseView help = find(root, ShowcaseView.class);
        // Pressing OK may bring up the next showcase, so the tree is searched again after each
        // press until none is left.
        while (help != null) {
            printScreen("First-run help", help);
            find(help, Button.class).performClick();
            settle(root);
            help = find(root, ShowcaseView.class);
        }

        DrawerLayout drawerLayout = find(root, DrawerLayout.class);
        if (drawerLayout != null) {
            // Both drawers are closed first, so the left one is printed open on its own before the
            // right one is added.
            drawerLayout.closeDrawers();
            settle(root);
            drawerLayout.openDrawer(GravityCompat.START);
            settle(root);
            printScreen("Left drawer open", root);
            drawerLayout.openDrawer(GravityCompat.END);
            settle(root);
            printScreen("Both drawers open", root);
        }

        String screenshot = System.getProperty("screenshot");
        // An empty property is treated like an absent one: no file is written.
        if (screenshot != null && screenshot.length() > 0) {
            // The bitmap takes the decor view's laid-out size, set by the w540dp-h960dp qualifier
            // on the class.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            OutputStream out = new FileOutputStream(screenshot);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even if compressing fails.
                out.close();
            }
            System.out.println("Screenshot saved: " + screenshot + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }
    }

    /** The app initializes in its own thread; the home screen fills in once it is done. */
    private static void waitForInitialization() throws InterruptedException {
        long deadline = System.currentTimeMillis() + INIT_TIMEOUT_MS;
        while (!AppInstance.isInitialized() && System.currentTimeMillis() < deadline) {
            // The sleep gives the initializing thread time to run; idleFor moves the main looper's
            // clock and runs what that thread posted to it.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!AppInstance.isInitialized()) {
            System.out.println("Warning: the app did not finish initializing within " + INIT_TIMEOUT_MS + " ms");
        }
        // A final 500 ms of looper time lets the home screen handle what initialization posted
        // last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper and lets drawer animations finish. */
    private static void settle(View root) {
        // 100 steps of 16 ms is 1.6 s of looper time; the drawer is looked up again each step, so
        // it is found even if the tree changes.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            DrawerLayout drawerLayout = find(root, DrawerLayout.class);
            if (drawerLayout != null) {
                // computeScroll moves the drawer's slide by one step for the time just advanced,
                // so a drawer opened or closed above ends up in place.
                drawerLayout.computeScroll();
            }
        }
    }

    private static void printScreen(String title, View root) {
        System.out.println();
        System.out.println("== " + title + " ==");
        print(root, 0);
    }

    /** Prints the visible texts of the tree, indented by depth; lists are named with their item count. */
    private static void print(View view, int depth) {
        // Hidden or zero-sized views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // Children are indented one level deeper only under lists, showcase views and drawer
        // layouts; other containers print nothing themselves and keep their children at the same
        // depth.
        int childDepth = depth;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(indent(depth) + "[list " + name(view) + ", " + list.getCount() + " items]");
            childDepth = depth + 1;
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                String kind = (view instanceof Button) ? "button" : view.getClass().getSimpleName();
                // Text is trimmed and line breaks become " / ": "Hello\nworld " prints as "Hello /
                // world  (TextView)".
                System.out.println(indent(depth) + text.toString().trim().replace("\n", " / ") + "  (" + kind + ")");
            }
        } else if (view.getClass().getName().startsWith("com.espian.showcaseview.") || view instanceof DrawerLayout) {
            System.out.println(indent(depth) + "[" + view.getClass().getSimpleName() + " " + name(view) + "]");
            childDepth = depth + 1;
        }
        // A drawer layout also gets a line with both drawers' state, at its children's depth.
        if (view instanceof DrawerLayout) {
            DrawerLayout drawerLayout = (DrawerLayout) view;
            System.out.println(indent(childDepth) + "left drawer open: " + drawerLayout.isDrawerOpen(GravityCompat.START)
                    + ", right drawer open: " + drawerLayout.isDrawerOpen(GravityCompat.END));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), childDepth);
            }
        }
    }

    private static String name(View view) {
        // Views without an id get an empty name.
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            // Ids with no resource entry, such as ones made at runtime, make this throw and fall
            // back to hex: 0x7f0a0012 gives "#7f0a0012".
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception ex) {
            return "#" + Integer.toHexString(view.getId());
        }
    }

    /**
     * Two spaces per level: depth 3 gives six spaces.
     */
    private static String indent(int depth) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            builder.append("  ");
        }
        return builder.toString();
    }

    /** The first view of the type in the tree (depth first), or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Checks the view itself before its children, so a search on a view of the wanted type
        // returns that view.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
