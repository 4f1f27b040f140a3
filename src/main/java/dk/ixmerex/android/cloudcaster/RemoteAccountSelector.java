/*
 * Thread that switches the browser fragment to another account, starting at that provider's root
 * folder, then posts RemoteAccountSelectedUpdater to the UI thread.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.util.AppLog;

class RemoteAccountSelector extends Thread {
	final MediaBrowserFragment fragment;
	final Account account;

	RemoteAccountSelector(MediaBrowserFragment mediaBrowserFragment,
			Account account) {
		this.fragment = mediaBrowserFragment;
		this.account = account;
	}

	public void run() {
		try {
			if (account != null) {
				// The old provider is released before the swap and the new one retained
				// afterwards; a null account changes nothing, and errors are only logged.
				ProviderFactory.releaseProvider(fragment.account);
				fragment.account = account;
				fragment.currentFile = ProviderFactory.getProvider(account).getRootFolder();
				ProviderFactory.getProvider(fragment.account).retain();
				fragment.getActivity().runOnUiThread(
						new RemoteAccountSelectedUpdater(this));
			}
		} catch (Exception ex) {
			AppLog.error("MediaBrowserFragment", "Error selecting remote account", ex);
		}
	}
}
