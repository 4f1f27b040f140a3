/*
 * Thread that switches the browser fragment from its account to a folder looked up by path with a
 * null account, then posts LocalFolderSelectedUpdater to the UI thread.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.util.AppLog;

class LocalFolderSelector extends Thread {
	final MediaBrowserFragment fragment;
	final String folderPath;

	LocalFolderSelector(MediaBrowserFragment mediaBrowserFragment,
			String folderPath) {
		this.fragment = mediaBrowserFragment;
		this.folderPath = folderPath;
	}

	public void run() {
		try {
			ProviderFactory.releaseProvider(fragment.account);
			// The old provider is released before the account is cleared; the null account then
			// keys both the path lookup and the retain, and errors are only logged.
			fragment.account = null;
			fragment.currentFile = ProviderFactory.getProvider(fragment.account).getFileByPath(folderPath, true);
			ProviderFactory.getProvider(fragment.account).retain();
			fragment.getActivity().runOnUiThread(
					new LocalFolderSelectedUpdater(this));
		} catch (Exception ex) {
			AppLog.error("MediaBrowserFragment", "Error selecting local folder", ex);
		}
	}
}
