/*
 * Picks a list row's background from the item's state and applies it through GenericListAdapter's
 * applyBackground hook.
 */
package dk.ixmerex.android.cloudcaster.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import dk.ixmerex.android.cloudcaster.R;
import dk.ixmerex.android.util.adapters.GenericListAdapter;
import dk.ixmerex.android.util.adapters.IconClickListener;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;

import java.util.List;

@SuppressLint("ViewConstructor")
public class SelectorListAdapter extends GenericListAdapter {

  public SelectorListAdapter(Context context, List<IGenericListItemObject> items,
                             IconClickListener iconClickHandler, boolean isCheckboxMode, boolean isGridMode, int viewMode) {		
  	super(context, items, iconClickHandler, isCheckboxMode, isGridMode, viewMode);
  }
  
  @Override
  protected void applyBackground(IGenericListItemObject selListObj, View listItem, int position) {
		applySelectorBackground(getContext(), listItem, selListObj);
	}
	
	/**
	 * Selected takes precedence over checked, so an item that is both gets the selected drawable.
	 * An item that is neither gets the plain selector. This method is static so other code can
	 * style a view the same way without an adapter instance.
	 */
	public static void applySelectorBackground(Context context, View listItem, IGenericListItemObject selListObj) {
		if (selListObj.isSelected()) {
			listItem.setBackgroundResource(R.drawable.listview_selector_selected);		
		} else if (selListObj.isChecked()) {
			listItem.setBackgroundResource(R.drawable.listview_selector_checked);	
		} else {
			listItem.setBackgroundResource(R.drawable.listview_selector);				
		}
	}
}
