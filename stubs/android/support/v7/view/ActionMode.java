/*
 * Stand-in for appcompat-v7's android.support.v7.view.ActionMode, which no package registry serves.
 * Written from this app's callers (util.list.BaseListFragment, util.list.ActionModeCallback and the
 * cloudcaster fragments); it has only the members they use. ActionBarActivity.startSupportActionMode
 * backs it with a platform android.view.ActionMode.
 */
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuItem;

public abstract class ActionMode {

    public abstract void setTitle(CharSequence title);

    public abstract void invalidate();

    public abstract void finish();

    public interface Callback {

        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
