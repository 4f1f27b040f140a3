/*
 * UI-thread step after FavoriteFolderSelector switches account; it asks the fragment to load a
 * folder, passing null.
 */
package dk.ixmerex.android.cloudcaster;

class FavoriteFolderSelectedUpdater implements Runnable {
	final FavoriteFolderSelector parent;

	FavoriteFolderSelectedUpdater(FavoriteFolderSelector favoriteSelector) {
		this.parent = favoriteSelector;
	}

	public void run() {
		parent.fragment.loadFolder(null);
	}
}
