/*
 * UI-thread step after FavoriteSelector finishes; it loads the fragment's current file, which the
 * selector has just set.
 */
package dk.ixmerex.android.cloudcaster;

class FavoriteSelectedUpdater implements Runnable {
	final FavoriteSelector parent;

	FavoriteSelectedUpdater(FavoriteSelector favoriteSelector) {
		this.parent = favoriteSelector;
	}

	public void run() {
		parent.fragment.loadFolder(parent.fragment.currentFile);
	}
}
