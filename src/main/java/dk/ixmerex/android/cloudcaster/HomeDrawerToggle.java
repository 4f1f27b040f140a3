/*
 * Drawer toggle that swaps the action bar title between the current screen title and the app name
 * as the drawer opens and closes, and rebuilds the options menu each time.
 */
package dk.ixmerex.android.cloudcaster;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class HomeDrawerToggle extends ActionBarDrawerToggle {
    final HomeActivity activity;


    HomeDrawerToggle(HomeActivity activity, Activity hostActivity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(hostActivity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
                closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {

        // Update drawer content only while the app is in active state
        if (AppInstance.isActive()) {
            activity.updateDrawerContent();
        }

        // Saves the current title in the activity's actionBarTitle so onDrawerClosed can restore
        // it; the title must not be null here, because toString() is called on it.
        activity.actionBarTitle = activity.getSupportActionBar().getTitle().toString();
        activity.getSupportActionBar().setTitle(R.string.app_name);
        // Invalidating makes the activity rebuild its options menu for the open-drawer state.
        activity.supportInvalidateOptionsMenu();
        super.onDrawerOpened(drawerView);
    }

    /**
     * Called when a drawer has settled in a completely closed state.
     */
    @Override
    public void onDrawerClosed(View view) {

        activity.getSupportActionBar().setTitle(activity.actionBarTitle);
        activity.supportInvalidateOptionsMenu();
        super.onDrawerClosed(view);
    }
}
