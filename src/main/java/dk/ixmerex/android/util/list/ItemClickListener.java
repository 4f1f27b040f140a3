/*
 * Forwards list item clicks to the fragment's onItemClicked with the row view and position; the
 * row id is not used.
 */
package dk.ixmerex.android.util.list;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final BaseListFragment fragment;
    ItemClickListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {

        fragment.onItemClicked(view, position);
    }
}
