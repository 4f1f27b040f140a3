/*
 * Forwards a tap on the main drawer list to HomeActivity. It looks the item up in
 * activity.drawerList by position and casts it to SidebarItem, which that list's adapter must
 * supply.
 */
package dk.ixmerex.android.cloudcaster;

import android.view.View;
import android.widget.AdapterView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;

class HomeDrawerItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    HomeDrawerItemClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SidebarItem item = (SidebarItem) activity.drawerList.getItemAtPosition(position);
        activity.onDrawerItemSelected(item);
    }
}
