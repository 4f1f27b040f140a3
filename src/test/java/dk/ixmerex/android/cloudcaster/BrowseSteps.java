/*
 * Drives the app's Home screen under Robolectric for the browser tests. home() waits for
 * AppInstance and builds Home, openDrawerItem() opens a MediaBrowserFragment, and tap, longPress
 * and action work on its rows and its action-mode menu. The steps that start background work end
 * in settle(), which pumps the main looper until the app's selector and loader threads go quiet,
 * so callers can assert straight after. Rows are found by title through titles(), and texts() and
 * editText() search view trees depth-first, for assertions and for typing input.
 */
package dk.ixmerex.android.cloudcaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;
import dk.ixmerex.android.cloudcaster.adapters.SidebarItemType;
import dk.ixmerex.android.cloudcaster.server.dlna.MyUpnpService;
import dk.ixmerex.android.util.list.BaseListFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps of the browser tests: Home's right drawer, rows tapped and long-pressed, action-mode items. */
final class BrowseSteps {

    /** Waits for the app's initialization; DLNA stays off (its service has no binder here). */
    static HomeActivity home() throws Exception {
        AppInstance.getInstance();
        // Polls up to 600 times at 50 ms, about 30 s, because initialization finishes on its own;
        // the assert below then fails a run that never got there.
        for (int i = 0; i < 600 && !AppInstance.isInitialized(); i++) {
            Thread.sleep(50);
        }
        assertTrue(AppInstance.isInitialized());
        // Committed before the activity is built, so Home can read it during setup().
        AppInstance.getPreferences().edit().putBoolean("home_help_shown", true).commit();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MyUpnpService.class));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** Runs the main looper while the selector and loader threads finish. */
    static void settle() throws InterruptedException {
        // At least 10 rounds always run, so work posted just after the call is caught. After that
        // the loop goes on while working() is true or the looper has queued tasks, up to 300
        // rounds. Each round moves the looper's clock on by 100 ms and sleeps 30 ms of real time
        // for the threads, so the cap is 30 s of looper time and about 9 s of real time.
        for (int i = 0; i < 300 && (i < 10 || working() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    // A folder selector thread of the browser, or a list loader at work
    private static boolean working() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String type = thread.getClass().getName();
            // && binds tighter than ||, so two kinds of thread count. An app thread whose class
            // name ends in Selector counts in any state. A ModernAsyncTask pool thread counts only
            // while RUNNABLE, so idle pool threads waiting for work don't hold settle() up.
            if (type.startsWith("dk.ixmerex") && type.endsWith("Selector") || (thread.getName().startsWith("ModernAsyncTask")
                    && thread.getState() == Thread.State.RUNNABLE)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the right drawer's first item of the type; returns the browser it opens in. */
    static MediaBrowserFragment openDrawerItem(HomeActivity home, SidebarItemType type) throws Exception {
        ListView drawer = home.secondaryList;
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((SidebarItem) drawer.getItemAtPosition(i)).type == type) {
                drawer.performItemClick(null, i, i);
                settle();
                // The fragment in fragment_placeholder after settle() is the one the click put
                // there; the cast fails if it is another kind.
                return (MediaBrowserFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            }
        }
        throw new AssertionError("no " + type + " item in the right drawer");
    }

    /**
     * Titles come in adapter order, which is the list's row order; positions taken from this list
     * feed row, tap and longPress.
     */
    static List<String> titles(BaseListFragment fragment) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            titles.add(fragment.adapter.getItem(i).getListItemTitle(fragment.getActivity()));
        }
        return titles;
    }

    /** The row as the list's adapter draws it. */
    static View row(BaseListFragment fragment, String title) {
        int position = titles(fragment).indexOf(title);
        assertTrue(title + " in " + titles(fragment), position >= 0);
        // getView with no convertView inflates a fresh row from the adapter's current data rather
        // than returning a row on screen.
        return fragment.adapter.getView(position, null, fragment.getListView());
    }

    static void tap(BaseListFragment fragment, String title) throws Exception {
        // The position comes from indexOf and the id is 0; a missing title has already failed the
        // assert in row().
        fragment.getListView().performItemClick(row(fragment, title), titles(fragment).indexOf(title), 0);
        settle();
    }

    static void longPress(BaseListFragment fragment, String title) {
        ListView list = fragment.getListView();
        // No settle() follows, so callers read the action mode straight after the listener
        // returns.
        list.getOnItemLongClickListener().onItemLongClick(list, row(fragment, title), titles(fragment).indexOf(title), 0);
    }

    /** The menu of the fragment's action mode. */
    static Menu actionMenu(BaseListFragment fragment) throws Exception {
        // The object in actionMode keeps the platform ActionMode in a private field named
        // platformMode. Reflection reads it because that mode's menu is what the user sees. A
        // missing field throws NoSuchFieldException.
        Field platformMode = fragment.actionMode.getClass().getDeclaredField("platformMode");
        platformMode.setAccessible(true);
        return ((android.view.ActionMode) platformMode.get(fragment.actionMode)).getMenu();
    }

    static List<String> actions(BaseListFragment fragment) throws Exception {
        List<String> actions = new ArrayList<String>();
        Menu menu = actionMenu(fragment);
        for (int i = 0; i < menu.size(); i++) {
            actions.add(menu.getItem(i).getTitle().toString());
        }
        return actions;
    }

    static void action(BaseListFragment fragment, int titleId) throws Exception {
        Menu menu = actionMenu(fragment);
        // Items are matched by their resource string, so the lookup follows the app's current
        // locale.
        int index = actions(fragment).indexOf(fragment.getString(titleId));
        assertTrue(fragment.getString(titleId) + " in " + actions(fragment), index >= 0);
        ((MenuItemImpl) menu.getItem(index)).invoke();
        settle();
    }

    /** The texts shown in the view tree, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A TextView ends the descent; EditText and Button count too, as TextView subclasses.
        // Groups add their children's texts depth-first, in child order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static EditText editText(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Children are searched before the view itself, depth-first; the result is null when the
        // tree has no EditText.
        return view instanceof EditText ? (EditText) view : null;
    }
}
