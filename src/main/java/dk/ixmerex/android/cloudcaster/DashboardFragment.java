package dk.ixmerex.android.cloudcaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dk.ixmerex.android.cloudcaster.adapters.SidebarAdapter;
import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;

import java.util.ArrayList;
import java.util.List;

// Home section: a welcome line and shortcuts to the other sections of the left drawer
public class DashboardFragment extends Fragment {

    // The sections the shortcut rows open
    final List<SidebarItem> shortcuts = new ArrayList<SidebarItem>();

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInstance.updateLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        List<String> titles = new ArrayList<String>();
        shortcuts.clear();
        for (SidebarItem item : SidebarAdapter.createDefaultItems(getActivity())) {
            if (!"dashboard".equals(item.id)) {
                shortcuts.add(item);
                titles.add(item.title);
            }
        }

        ListView shortcutList = (ListView) view.findViewById(R.id.dashboard_list);
        shortcutList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        shortcutList.setOnItemClickListener(new DashboardItemClickListener(this));
        return view;
    }
}
