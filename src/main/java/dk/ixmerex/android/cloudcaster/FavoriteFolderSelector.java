/*
 * Thread that switches the browser fragment to a favorite's account and saved file, then posts
 * FavoriteFolderSelectedUpdater to the UI thread.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.util.AppLog;

class FavoriteFolderSelector extends Thread {
	final MediaBrowserFragment fragment;
	final Favorite favorite;

	FavoriteFolderSelector(MediaBrowserFragment mediaBrowserFragment,
			Favorite favorite) {
		this.fragment = mediaBrowserFragment;
		this.favorite = favorite;
	}

	public void run() {
		try {
			if (favorite != null) {
				// The old account's provider is released before the account changes and the new
				// one retained afterwards; a null favorite changes nothing, and errors are only
				// logged.
				ProviderFactory.releaseProvider(fragment.account);
				fragment.account = favorite.getAccount();
				fragment.currentFile = favorite.getFavoriteFileInfo();
				ProviderFactory.getProvider(fragment.account).retain();
				fragment.getActivity().runOnUiThread(
						new FavoriteFolderSelectedUpdater(this));
			}
		} catch (Exception ex) {
			AppLog.error("MediaBrowserFragment", "Error selected local folder", ex);
		}
	}
}
