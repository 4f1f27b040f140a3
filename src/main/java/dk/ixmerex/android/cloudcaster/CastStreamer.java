/*
 * Background task that rebuilds the shared playlist from the media files listed in the browser
 * fragment's adapter, marks the tapped file as current and then starts PlayerActivity with its
 * index. On failure it posts StreamErrorToast to the UI thread if the fragment is still attached,
 * and logs the error.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Intent;

import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.cloudcaster.helpers.MediaFileChecker;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;

class CastStreamer implements Runnable {

	final MediaBrowserFragment fragment;
	final ProviderFile file;

	CastStreamer(MediaBrowserFragment fragment, ProviderFile file) {
		this.fragment = fragment;
		this.file = file;
	}

	public void run() {
		try {
			int index = -1;
			FileProvider provider = ProviderFactory.getProvider(fragment.account);
			// Clearing first means the playlist holds only entries from the folder now shown.
			CloudCaster.getPlaylist().clear();
			// Build playlist
			for (IGenericListItemObject itemObject : fragment.adapter
					.getItems()) {
				FileListItem fileInfo = (FileListItem) itemObject;
				ProviderFile f = fileInfo.getFile();
				// Unselectable items such as the parent link, names that are not media files and
				// directories are all skipped.
				if (itemObject.isSelectable() && MediaFileChecker.isMediaFile(f.getName())) {
					if (f.isDirectory()) {
						continue;
					}
					int playlistIndex = CloudCaster.getPlaylist().add(fragment.account, provider, f);
					if (f.equals(file)) {
						// This is the selected file, set the playlist index
						index = playlistIndex;
						CloudCaster.getPlaylist().setCurrentIndex(playlistIndex);
					}
				}
			}
			// Open player activity when done
			Intent i = new Intent(fragment.getActivity(), PlayerActivity.class);
			// If the tapped file was never added, for example because it is not a media file,
			// index stays -1 and playback starts at 0.
			i.putExtra("playListIndex", index == -1 ? 0 : index);
			fragment.getActivity().startActivity(i);
		} catch (Exception ex) {
			if (fragment.isAdded()) {
				fragment.getActivity().runOnUiThread(
						new StreamErrorToast(this));
			}
			AppLog.error("MediaBrowserFragment", "Error serving streaming media file to chromecast",
					ex);
		}

	}

}
