/*
 * Adapts a list of IGenericListItemObject rows into views inflated from a given layout, filling a
 * title, an optional subtitle and an icon for each row. Rows are built once and then recycled,
 * with their child views cached in a ViewHolder stored as the view tag. In multi-select mode each
 * row's background shows its selected or checked state, or an alternating stripe. When both
 * multi-select and icons are on, each icon gets its row position as its tag and a click handler
 * that passes the click to the IconClickListener given to the constructor.
 */
package dk.ixmerex.android.util.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.ColorResources;
import dk.ixmerex.android.util.StringHelper;
import dk.ixmerex.android.util.ViewIdResources;

import java.util.List;

public class GenericListAdapter extends ArrayAdapter<IGenericListItemObject> {

	/**
	 * Read by ImageClickHandler when an icon is clicked; it may be null, which that handler
	 * checks.
	 */
	protected final IconClickListener clickHandler;
	/**
	 * Kept so getItems can return the list given to the constructor.
	 */
	protected List<IGenericListItemObject> items;
	protected int layoutId;
	protected boolean multiSelect;
	protected boolean showIcons;

	public GenericListAdapter(Context context,
			List<IGenericListItemObject> objects, IconClickListener listener,
			boolean multiSelect, boolean showIcons, int layoutId) {
		super(context, layoutId, objects);		
		this.layoutId = layoutId;
		this.clickHandler = listener;
		this.multiSelect = multiSelect;
		this.showIcons = showIcons;
		this.items = objects;
	}

	@Override
	public View getView(int position, View rowView, final ViewGroup parent) {
		// A position past the end gets an empty placeholder view instead of a call to getItem.
		if (position >= getCount()) {
			return new View(getContext());
		}
		final IGenericListItemObject item = getItem(position);

		if (item == null) {
			return new View(getContext());
		}

		ViewHolder holder;
		View v = rowView;
		// A new row is inflated and its three child views are looked up once; the layout must
		// contain the title, subtitle and list_icon ids or the holder fields end up null.
		if (rowView == null) {
			// Inflate new view							
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(layoutId, null);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(ViewIdResources.title);
				holder.subtitle = (TextView) v.findViewById(ViewIdResources.subtitle);
				holder.icon = (ImageView) v.findViewById(ViewIdResources.list_icon);
			v.setTag(holder);
		} else {
			// Reuse existing view
			holder = (ViewHolder) rowView.getTag();
		}
		// A recycled view with no tag gives a null holder, so an empty view is returned instead.
		if (holder == null) {
			return new View(getContext());
		}
		applyBackground(item, v, position);

		holder.title.setText(item.getListItemTitle(getContext()));
		// Marks the title selected so a marquee, if the layout sets one, can scroll.
		holder.title.setSelected(true);
		try
		{
			String subTitle = item.getListItemSubTitle(getContext());
			// Both branches set visibility, because a recycled row may still hold the previous
			// row's state; an empty subtitle is hidden with GONE so it takes no space.
			if (StringHelper.isEmpty(subTitle))
			{
				holder.subtitle.setVisibility(View.GONE);
			} else
			{
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(subTitle);
			}
		}
		catch (Exception ex)
		{
			AppLog.error("GenericListAdapter", "Error getting subtitle", ex);
		}
		
		try
		{
			item.setListItemIcon(getContext(), holder.icon);
			// Clears the drawable's callback so it no longer calls back into the ImageView.
			Drawable icon = holder.icon.getDrawable();
			if (icon != null)
				icon.setCallback(null);
			if (multiSelect && showIcons)
			{
				// The position in the tag lets the listener tell which row's icon was clicked.
				holder.icon.setTag(Integer.valueOf(position));
				holder.icon.setOnClickListener(new ImageClickHandler(this));
			}
		}
		catch (Exception ex)
		{
			AppLog.error("GenericListAdapter", "Error getting icon", ex);
		}
		
		
		return v;
	}

	/**
	 * Chooses the colour in this order: selected, then checked (both only for selectable items),
	 * then a stripe by parity. For example, an unchecked row at position 3 is odd and gets
	 * transparent_blue. When multi-select is off, no colour is set and the layout's own background
	 * stays.
	 */
	protected void applyBackground(IGenericListItemObject item, View v,
			int position) {
		if (multiSelect) {
			if (item.isSelectable() && item.isSelected()) {
				v.setBackgroundColor(getContext().getResources().getColor(
						ColorResources.selected_color));
			} else if (item.isSelectable() && item.isChecked()) {
				v.setBackgroundColor(getContext().getResources().getColor(
						ColorResources.checked_color));
			} else {
				if (position % 2 == 0) {
					v.setBackgroundColor(getContext().getResources().getColor(
							ColorResources.transparent));
				} else {
					v.setBackgroundColor(getContext().getResources().getColor(
							ColorResources.transparent_blue));
				}
			}
		}
	}

	public List<IGenericListItemObject> getItems() {
		return items;
	}
}
