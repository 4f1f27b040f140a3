/*
 * Connects a support-library action mode to a BaseListFragment. Menu building and item clicks go
 * to the fragment. When the mode ends, it unchecks every adapter item, refreshes the list and
 * clears the fragment's actionMode reference.
 */
package dk.ixmerex.android.util.list;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import dk.ixmerex.android.util.adapters.IGenericListItemObject;

public final class ActionModeCallback implements ActionMode.Callback {
    final BaseListFragment fragment;

    protected ActionModeCallback(BaseListFragment fragment) {
        super();
        this.fragment = fragment;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        populateMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // This runs on every invalidate() from updateActionModeBar, so clearing first keeps
        // createMenu's items from being added a second time.
        menu.clear();
        populateMenu(menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return fragment.onActionItemSelected(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Checked items are only cleared once the fragment has finished setting up the action mode.
        if (fragment.actionModeReady) {
            if (fragment.adapter == null) return;
            for (IGenericListItemObject item : fragment.adapter.getItems()) {
                item.setChecked(false);
            }
            fragment.adapter.notifyDataSetChanged();
        }
        // Reset even when items were left checked, so the next updateActionModeBar starts a new
        // mode instead of invalidating a finished one.
        fragment.actionMode = null;
    }

    private void populateMenu(Menu menu) {

        fragment.createMenu(menu);
    }

}
