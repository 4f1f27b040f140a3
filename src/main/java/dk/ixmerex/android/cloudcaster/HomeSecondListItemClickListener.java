/*
 * Forwards a tap on the secondary sidebar list to HomeActivity. It reads the item at the tapped
 * position from activity.secondaryList and casts it to SidebarItem before passing it on.
 */
package dk.ixmerex.android.cloudcaster;

import android.view.View;
import android.widget.AdapterView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;

class HomeSecondListItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    HomeSecondListItemClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SidebarItem item = (SidebarItem) activity.secondaryList.getItemAtPosition(position);
        activity.onSecondaryItemSelected(item);
    }
}
