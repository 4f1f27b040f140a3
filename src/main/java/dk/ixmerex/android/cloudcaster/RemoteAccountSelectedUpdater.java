/*
 * UI-thread step after RemoteAccountSelector; it loads the root folder the selector stored as the
 * fragment's current file.
 */
package dk.ixmerex.android.cloudcaster;

class RemoteAccountSelectedUpdater implements Runnable {
	final RemoteAccountSelector parent;

	RemoteAccountSelectedUpdater(RemoteAccountSelector accountSelector) {
		this.parent = accountSelector;
	}

	public void run() {
		parent.fragment.loadFolder(parent.fragment.currentFile);
	}
}
