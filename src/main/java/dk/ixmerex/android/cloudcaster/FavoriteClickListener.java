/*
 * Dialog click handler that opens the favorite at the tapped position on the media browser
 * fragment. The position must index the list given at construction, whose items are cast to
 * Favorite.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;

import dk.ixmerex.android.cloudcaster.database.dto.Favorite;

import java.util.List;

class FavoriteClickListener implements DialogInterface.OnClickListener {
	final MediaBrowserFragment fragment;
	final List favorites;

	FavoriteClickListener(MediaBrowserFragment mediaBrowserFragment,
			List favorites) {
		this.fragment = mediaBrowserFragment;
		this.favorites = favorites;
	}

	public void onClick(DialogInterface dialog, int item) {
		Favorite favorite = (Favorite) favorites.get(item);
		fragment.openFavorite(favorite);
	}
}
