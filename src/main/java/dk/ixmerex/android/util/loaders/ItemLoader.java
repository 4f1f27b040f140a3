/*
 * Calls forceLoad on every start, so each onStartLoading reloads even when a result exists;
 * loadInBackground only delegates to the subclass's loadItems on the loader's worker thread.
 */
package dk.ixmerex.android.util.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import dk.ixmerex.android.util.adapters.IGenericListItemObject;

import java.util.List;

/** Loads a list's items on a background thread; subclasses override loadItems(). */
public abstract class ItemLoader<T extends IGenericListItemObject> extends AsyncTaskLoader<List<T>> {

	public ItemLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	public List<T> loadInBackground() {
		return loadItems();
	}

	protected abstract List<T> loadItems();
}
