/*
 * Both methods pass the given drawer view to the home activity's drawerLayout, which must be set
 * before either method is called.
 */
package dk.ixmerex.android.cloudcaster;

import android.view.View;

// Opens and closes the home screen's drawers
class HomeUiHelper {
    final HomeActivity activity;

    HomeUiHelper(HomeActivity activity) {
        this.activity = activity;
    }

    void show(View drawer) {
        activity.drawerLayout.openDrawer(drawer);
    }

    void hide(View drawer) {
        activity.drawerLayout.closeDrawer(drawer);
    }
}
