/*
 * Thread that moves the browser fragment to a favorite's account and saved file, then has
 * FavoriteSelectedUpdater load that file on the UI thread.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.util.AppLog;

class FavoriteSelector extends Thread {
	final MediaBrowserFragment fragment;
	final Favorite favorite;

	FavoriteSelector(MediaBrowserFragment mediaBrowserFragment, Favorite favorite) {
		this.fragment = mediaBrowserFragment;
		this.favorite = favorite;
	}

	public void run() {
		try {
			if (favorite != null) {
				// The old provider is released before the account is swapped and the new one
				// retained after; a null favorite leaves the fragment unchanged.
				ProviderFactory.releaseProvider(fragment.account);
				fragment.account = favorite.getAccount();
				fragment.currentFile = favorite.getFavoriteFileInfo();
				ProviderFactory.getProvider(fragment.account).retain();
				fragment.getActivity().runOnUiThread(
						new FavoriteSelectedUpdater(this));
			}
		} catch (Exception ex) {
			AppLog.error("MediaBrowserFragment", "Error selecting favorite", ex);
		}
	}
}
