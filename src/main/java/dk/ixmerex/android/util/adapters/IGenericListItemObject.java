/*
 * Contract a list item meets so GenericListAdapter can draw its title, subtitle and icon and read
 * its selectable, selected and checked flags.
 */
package dk.ixmerex.android.util.adapters;

import android.content.Context;
import android.widget.ImageView;

public interface IGenericListItemObject {

	void setListItemIcon(Context context, ImageView imageView);

	String getListItemTitle(Context context);

	String getListItemSubTitle(Context context);

	String getItemId();

	void setChecked(boolean isChecked);

	boolean isChecked();

	void setSelected(boolean isSelected);

	boolean isSelected();

	boolean allowMultipleSelect();

	boolean isSelectable();
}
