/*
 * Forwards long clicks to the fragment's handleItemLongClick and returns its result. The long
 * click is consumed only when the fragment handles selection.
 */
package dk.ixmerex.android.util.list;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BaseListFragment fragment;
   ItemLongClickListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return fragment.handleItemLongClick(view, position);
    }
}
