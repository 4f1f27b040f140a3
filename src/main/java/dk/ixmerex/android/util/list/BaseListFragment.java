/*
 * Abstract list fragment that shows loader-delivered items through a GenericListAdapter and lets
 * the user check items to drive a contextual action mode. Long clicks and icon taps go to
 * handleItemLongClick, which toggles an item's checked flag, recolors its row and calls
 * updateActionModeBar. That method starts, retitles or finishes the mode from the checked count.
 * The adapter's items hold the checked and selected flags; onSaveInstanceState copies their ids
 * and the scroll position into a ListState, which ListLoaderCallbacks reapplies when data is next
 * delivered. Subclasses supply the loader, click handling and action menu.
 */
package dk.ixmerex.android.util.list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.ColorResources;
import dk.ixmerex.android.util.LayoutResources;
import dk.ixmerex.android.util.StringResourceIds;
import dk.ixmerex.android.util.adapters.GenericListAdapter;
import dk.ixmerex.android.util.adapters.IconClickListener;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;
import dk.ixmerex.android.util.loaders.ItemLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends ListFragment implements IconClickListener {
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

	public GenericListAdapter adapter;
	public ActionMode actionMode = null;

	protected ListState listState = null;
	protected boolean checkable = true;
	protected boolean actionModeReady = false;
	/**
	 * When false, long clicks and icon taps check nothing and long clicks are not consumed; the
	 * flag is also passed to each new adapter.
	 */
	protected boolean selectionEnabled = true;
	protected boolean showIcons = true;
	/**
	 * When false, only one item can be checked at a time; items whose allowMultipleSelect returns
	 * false get the same limit.
	 */
	protected boolean multiSelectAllowed = true;
	protected int itemLayout = LayoutResources.list_item_generic;

	/**
	 * First visible row captured in onPause; -1 means none. ListLoaderCallbacks scrolls back to it
	 * after each delivery.
	 */
	protected int scrollPosition = -1;
	protected final LoaderManager.LoaderCallbacks<List<IGenericListItemObject>> loaderCallbacks = new ListLoaderCallbacks<BaseListFragment>(this);
	/**
	 * Static, so one selected item is shared by every instance of every subclass;
	 * onSaveInstanceState saves its id.
	 */
	protected static IGenericListItemObject selectedItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setOnItemLongClickListener(itemLongClickListener);
		getListView().setOnItemClickListener(itemClickListener);

		if (savedInstanceState != null && savedInstanceState.containsKey("fragmentListState"))
		{
			// Held until data is delivered: onResume uses its scroll fields and
			// ListLoaderCallbacks uses its ids.
			listState = (ListState) savedInstanceState.getSerializable("fragmentListState");
		}
	}

	@Override
	public void onResume() {
		if (listState != null) {
			// The offset is the saved top of the first child, so a row scrolled 30px above the
			// list has offset -30 and comes back at the same position.
			getListView().setSelectionFromTop(listState.firstVisible, listState.offset);
		}
		super.onResume();

	}

	/**
	 * One per fragment; it receives the message posted after each data delivery and calls
	 * onDataLoaded.
	 */
	RefreshHandler handler = new RefreshHandler(this);

	@Override
	public void onPause() {
		scrollPosition = getListView().getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		listState = new ListState();

		listState.checkedIds = getCheckedItemIds();
		listState.selectedId = (selectedItem == null) ? null : selectedItem.getItemId();

		try {
			// save list scroll position
			listState.firstVisible = getListView().getFirstVisiblePosition();
			View v = getListView().getChildAt(0);
			listState.offset = (v == null) ? 0 : v.getTop();
		} catch (Exception ex) {

		}
		state.putSerializable("fragmentListState", listState);
		// Ending the action mode unchecks every item, so it must come after the checked ids are
		// saved above.
		finishActionMode();
		super.onSaveInstanceState(state);
	}

	public abstract void onItemClicked(View view, int position);

	public abstract void createMenu(Menu menu);

	public abstract boolean onActionItemSelected(ActionMode mode, MenuItem item);

	public GenericListAdapter createAdapter(List<IGenericListItemObject> data) {
		return new GenericListAdapter(getActivity(), data, this, selectionEnabled, showIcons, itemLayout);
	}

	public void onDataLoaded() {
		// Called on the UI thread after loaded data has been delivered to the list;
		// subclasses may override.
	}

	/**
	 * Starts the action mode on the first checked item, invalidates it so the menu is rebuilt on
	 * later changes, and finishes it when none remain. For example, 3 checked items give the title
	 * "3 " followed by the items_selected string.
	 */
	public void updateActionModeBar() {
		try {
			int cnt = getCheckedItems().size();
			if (cnt > 0) {

				// While the mode is being created or refreshed, this stays false, so an
				// onDestroyActionMode in that window leaves the checked items alone.
				actionModeReady = false;
				if (actionMode == null) {
					ActionModeCallback callback = new ActionModeCallback(this);
					actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(callback);
				} else {
					actionMode.invalidate();
				}
				actionModeReady = true;
				actionMode.setTitle(cnt + " " + getString(StringResourceIds.items_selected));
			} else {
				if (actionMode != null) finishActionMode();
			}
		} catch (Exception ex) {
			AppLog.error("BaseListFragment", "updateActionModeBar error", ex);
		}
	}

	public void setActionBarTitle(String title) {
		try {
			if (isAdded()) {
				((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(title);
			}
		} catch (Exception ex) {
			AppLog.error("BaseListFragment", "Error setting title", ex);
		}
	}

	/**
	 * Returns true whenever an adapter exists and selection is enabled, even when nothing changes,
	 * so the long click is consumed; otherwise false lets it pass on.
	 */
	public boolean handleItemLongClick(View view, int position) {

		if ((adapter != null) && (selectionEnabled)) {
			try {
				IGenericListItemObject item = adapter.getItem(position);
				if (!item.isSelectable()) return true;

				// An unchecked item is refused when it or the fragment disallows multiple
				// selection and something is already checked; unchecking is always allowed. For
				// example, with multiSelectAllowed false and one item checked, long clicking a
				// second item changes nothing.
				if (!item.isChecked() && (!item.allowMultipleSelect() || !multiSelectAllowed)) {
					if (countCheckedItems() >= 1) {
						return true;
					}
				}

				item.setChecked(!item.isChecked());
				highlightItem(view, item);
				updateActionModeBar();
			} catch (Exception ex) {
				AppLog.error("BaseListFragment", "Exception when showing action mode menu", ex);
			}
			return true;
		}

		return false;
	}

	public abstract <T extends IGenericListItemObject> ItemLoader<T> createLoader();

	/**
	 * Returns a new list on each call, empty when there is no adapter yet.
	 */
	public List<IGenericListItemObject> getCheckedItems() {

		List<IGenericListItemObject> selectedItems = new ArrayList<IGenericListItemObject>();
		if (adapter != null) {
			for (IGenericListItemObject item : adapter.getItems()) {
				if (item.isChecked()) {
					selectedItems.add(item);
				}
			}
		}

		return selectedItems;

	}

	public List<String> getCheckedItemIds() {

		List<String> selectedItemIds = new ArrayList<String>();
		if (adapter != null) {
			for (IGenericListItemObject item : adapter.getItems()) {
				if (item.isChecked()) {
					selectedItemIds.add(item.getItemId());
				}
			}
		}

		return selectedItemIds;

	}

	public int countCheckedItems() {
		int cnt = 0;
		if (adapter != null) {
			for (IGenericListItemObject item : adapter.getItems()) {
				if (item.isChecked()) {
					cnt++;
				}
			}
		}
		return cnt;
	}

	public void finishActionMode() {
		if (actionMode != null) actionMode.finish();
	}

	@Override
	public void onIconClick(View view) {

		try {
			// The icon must be a direct child of the row and carry the row position as an Integer
			// tag; a missing or non-Integer tag throws and is logged.
			View itemView = (View) view.getParent();
			if (itemView != null)
			{
				int position = (Integer) view.getTag();
				handleItemLongClick(itemView, position);
			}
		} catch (Exception ex) {
			AppLog.error("BaseListFragment", "Error handling itemChecked event", ex);
		}

		// This runs even when the tag lookup failed, so the bar still matches the current checked
		// count.
		updateActionModeBar();
	}

	/**
	 * If no id matches, selectedItem ends null and every item is unselected. If several items
	 * share the id, all are flagged but the last one becomes selectedItem.
	 */
	public void setSelectedItem(String itemId) {
		if (adapter != null) {
			selectedItem = null;
			for (IGenericListItemObject item : adapter.getItems())
			{
				if (item.getItemId().equals(itemId))
				{
					selectedItem = item;
					item.setSelected(true);
				} else
				{
					item.setSelected(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void checkAll() {
		if (adapter != null) {
			for (IGenericListItemObject item : adapter.getItems()) {
				// Unselectable items are skipped, the same rule handleItemLongClick applies.
				if (item.isSelectable()) item.setChecked(true);
			}
			adapter.notifyDataSetChanged();
		}
		updateActionModeBar();
	}

	public void highlightItem(View view, IGenericListItemObject item) {
		// Selected takes precedence, so a row that is both selected and checked shows the selected
		// color.
		if (item.isSelected()) {
			view.setBackgroundColor(getActivity().getResources().getColor(ColorResources.selected_color));
		} else {
			if (item.isChecked()) {
				view.setBackgroundColor(getActivity().getResources().getColor(ColorResources.checked_color));
			} else {
				view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}

}
