/*
 * Connects a fragment's loader to its list. onCreateLoader asks the fragment for the loader. Each
 * finished load reapplies saved checked and selected ids, builds a new adapter, and refreshes the
 * action mode and scroll position. It then posts a message so onDataLoaded runs after delivery.
 */
package dk.ixmerex.android.util.list;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import dk.ixmerex.android.util.adapters.IGenericListItemObject;

import java.util.List;

class ListLoaderCallbacks<B extends BaseListFragment> implements LoaderManager.LoaderCallbacks<List<IGenericListItemObject>> {
	final B fragment;
	ListLoaderCallbacks(B fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onLoadFinished(
			Loader<List<IGenericListItemObject>> loader, List<IGenericListItemObject> data) {
		deliverList(loader, data);
	}

	@Override
	public Loader<List<IGenericListItemObject>> onCreateLoader(
			int id, Bundle args) {

		return fragment.createLoader();
	}
	@Override
	public void onLoaderReset(Loader<List<IGenericListItemObject>> loader) {
	}

	public void deliverList(Loader<List<IGenericListItemObject>> loader, List<IGenericListItemObject> data) {

		// Saved ids are applied once and then cleared, so a later reload does not re-check items
		// the user has since unchecked.
		if (fragment.listState != null && (fragment.listState.selectedId != null || (fragment.listState.checkedIds != null && fragment.listState.checkedIds.size() > 0))) {
			for (IGenericListItemObject item : data) {
				if (fragment.listState.checkedIds != null && fragment.listState.checkedIds.indexOf(item.getItemId()) > -1) {
					item.setChecked(true);
				}
				if (fragment.listState.selectedId != null && fragment.listState.selectedId.equals(item.getItemId())) {
					item.setSelected(true);
				}
			}
			if (fragment.listState.checkedIds != null) fragment.listState.checkedIds.clear();
			fragment.listState.selectedId = null;
		}

		// Each load replaces the adapter, so flags from earlier items carry over only through the
		// saved ListState.
		fragment.adapter = fragment.createAdapter(data);

		fragment.setListAdapter(fragment.adapter);
		fragment.adapter.notifyDataSetChanged();
		fragment.updateActionModeBar();
		if (fragment.scrollPosition != -1) {
			// Restores the row only, with offset 0, unlike onResume, which also restores the pixel
			// offset.
			fragment.getListView().setSelectionFromTop(fragment.scrollPosition, 0);
		}
		Message msg = Message.obtain();
		// 999 is the code RefreshHandler answers by calling onDataLoaded.
		msg.what = 999;
		fragment.handler.sendMessage(msg);
	}
}
