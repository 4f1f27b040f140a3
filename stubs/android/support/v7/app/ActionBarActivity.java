/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity, which no package registry serves.
 * Written from this app's callers; it has only the members they use. It is a support-v4
 * FragmentActivity (supportInvalidateOptionsMenu() and the fragment manager come from there) whose
 * "support" action bar, window features, progress indicator and action modes are the platform's.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class ActionBarActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    /**
     * Never null; the wrapper looks up the platform action bar on each call, so asking for it
     * does not install the window decor (window features can still be requested afterwards).
     */
    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    @SuppressWarnings("deprecation")
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }

    /**
     * Starts a platform action mode; returns null when the platform does not start one
     * (for example when the callback's onCreateActionMode returns false).
     */
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        PlatformCallback platformCallback = new PlatformCallback(callback);
        android.view.ActionMode platformMode = startActionMode(platformCallback);
        if (platformMode == null) {
            return null;
        }
        return platformCallback.wrap(platformMode);
    }

    /** Hands the platform's callbacks on to a support callback, with the mode wrapped. */
    private static final class PlatformCallback implements android.view.ActionMode.Callback {
        final ActionMode.Callback callback;
        private PlatformActionMode mode;

        PlatformCallback(ActionMode.Callback callback) {
            this.callback = callback;
        }

        ActionMode wrap(android.view.ActionMode platformMode) {
            if (mode == null || mode.platformMode != platformMode) {
                mode = new PlatformActionMode(platformMode);
            }
            return mode;
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode platformMode, Menu menu) {
            return callback.onCreateActionMode(wrap(platformMode), menu);
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode platformMode, Menu menu) {
            return callback.onPrepareActionMode(wrap(platformMode), menu);
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode platformMode, MenuItem item) {
            return callback.onActionItemClicked(wrap(platformMode), item);
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode platformMode) {
            callback.onDestroyActionMode(wrap(platformMode));
        }
    }

    /** A support ActionMode backed by a platform one. */
    private static final class PlatformActionMode extends ActionMode {
        final android.view.ActionMode platformMode;

        PlatformActionMode(android.view.ActionMode platformMode) {
            this.platformMode = platformMode;
        }

        @Override
        public void setTitle(CharSequence title) {
            platformMode.setTitle(title);
        }

        @Override
        public void invalidate() {
            platformMode.invalidate();
        }

        @Override
        public void finish() {
            platformMode.finish();
        }
    }
}
