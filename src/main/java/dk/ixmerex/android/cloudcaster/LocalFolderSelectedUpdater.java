/*
 * UI-thread step after LocalFolderSelector; it loads the folder the selector stored as the
 * fragment's current file.
 */
package dk.ixmerex.android.cloudcaster;

class LocalFolderSelectedUpdater implements Runnable {
	final LocalFolderSelector parent;

	LocalFolderSelectedUpdater(LocalFolderSelector localFolderSelector) {
		this.parent = localFolderSelector;
	}

	public void run() {
		parent.fragment.loadFolder(parent.fragment.currentFile);
	}
}
