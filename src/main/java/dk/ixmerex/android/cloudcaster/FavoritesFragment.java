package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.DialogBuilder;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;
import dk.ixmerex.android.util.list.BaseListFragment;
import dk.ixmerex.android.util.loaders.ItemLoader;

import java.util.List;

public class FavoritesFragment extends BaseListFragment {

	public static FavoritesFragment newInstance() {
		return new FavoritesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInstance.updateLocale();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getText(R.string.no_items));
		reload();
	}

	/**
	 * Reloads the list of favorites from the database.
	 */
	void reload() {
		getLoaderManager().restartLoader(6, null, loaderCallbacks);
	}

	@Override
	public ItemLoader<IGenericListItemObject> createLoader() {
		return new FavoritesLoader(getActivity());
	}

	@Override
	public void onItemClicked(View view, int position) {
		// A click checks or unchecks the favorite, for renaming or deleting
		handleItemLongClick(view, position);
	}

	@Override
	public void createMenu(Menu menu) {
		if (countCheckedItems() == 1) {
			MenuItemCompat.setShowAsAction(menu.add(getString(R.string.action_rename)), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
		MenuItemCompat.setShowAsAction(menu.add(getString(R.string.action_delete)), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onActionItemSelected(ActionMode mode, MenuItem item) {
		String action = item.getTitle().toString();
		try {
			List<IGenericListItemObject> items = getCheckedItems();
			if (action.equals(getString(R.string.action_rename)) && items.size() == 1) {
				Favorite favorite = (Favorite) items.get(0);
				EditText nameInput = new EditText(getActivity());
				nameInput.setText(favorite.getName());
				DialogBuilder.showInputDialog(getActivity(),
						getString(R.string.save),
						getString(R.string.action_rename),
						null,
						nameInput)
					.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.save),
						new RenameFavoriteListener(this, favorite, nameInput));
			} else if (action.equals(getString(R.string.action_delete))) {
				DialogBuilder.showYesNoDialog(getActivity(),
						getString(R.string.action_delete),
						getString(R.string.msg_delete_favorites))
					.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.yes),
						new DeleteFavoritesListener(this));
			}
		} catch (Exception ex) {
			AppLog.error("FavoritesFragment", "Error selecting context action", ex);
		}
		return true;
	}
}
