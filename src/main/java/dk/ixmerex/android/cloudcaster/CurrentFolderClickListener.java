/*
 * Opens the account info dialog for the fragment's current account and folder when the
 * current-folder label is tapped.
 */
package dk.ixmerex.android.cloudcaster;

import android.view.View;

class CurrentFolderClickListener implements View.OnClickListener {
	
	final MediaBrowserFragment fragment;
	
	CurrentFolderClickListener(MediaBrowserFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		FileInfoDialogFragment.showAccountInfo(fragment.getActivity(), fragment.account, fragment.currentFile);
	}
}
