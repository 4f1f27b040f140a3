package dk.ixmerex.android.cloudcaster;

import android.view.View;
import android.widget.AdapterView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;

class DashboardItemClickListener implements AdapterView.OnItemClickListener {
    final DashboardFragment fragment;

    DashboardItemClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SidebarItem item = fragment.shortcuts.get(position);
        ((HomeActivity) fragment.getActivity()).onDrawerItemSelected(item);
    }
}
