package dk.ixmerex.android.cloudcaster;

import android.content.Context;

import dk.ixmerex.android.cloudcaster.database.FavoritesController;
import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;
import dk.ixmerex.android.util.loaders.ItemLoader;

import java.util.ArrayList;
import java.util.List;

class FavoritesLoader extends ItemLoader<IGenericListItemObject> {

	FavoritesLoader(Context context) {
		super(context);
	}

	@Override
	protected List<IGenericListItemObject> loadItems() {
		List<IGenericListItemObject> items = new ArrayList<IGenericListItemObject>();
		// The list is null when the database could not be read
		List<Favorite> favorites = FavoritesController.getFavoritesList();
		if (favorites != null) {
			items.addAll(favorites);
		}
		return items;
	}
}
