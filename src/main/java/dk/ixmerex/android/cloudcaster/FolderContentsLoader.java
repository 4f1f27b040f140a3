/*
 * Loader that lists the browser fragment's current folder through the account's provider, sorts it
 * by the user's preferences, optionally drops hidden files and wraps each entry as a FileListItem.
 * A parent link item leads the list except at the root. The work runs while holding the fragment's
 * lock, and it sets the fragment's errorDetail: empty on success, or the exception message on
 * failure, when an empty list is returned.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Context;

import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.file.ModifiedAscComparator;
import dk.ixmerex.android.providers.file.ModifiedDescComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.file.ReverseFoldersFirstComparator;
import dk.ixmerex.android.providers.file.SizeAscComparator;
import dk.ixmerex.android.providers.file.SizeDescComparator;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;
import dk.ixmerex.android.util.loaders.ItemLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FolderContentsLoader extends ItemLoader<IGenericListItemObject> {

	final MediaBrowserFragment fragment;

	FolderContentsLoader(MediaBrowserFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected List<IGenericListItemObject> loadItems() {
		try {
			synchronized (fragment.lock) {
				// Get list of files from provider and store it
				List<ProviderFile> folderContents = ProviderFactory.getProvider(fragment.account).listFiles(
						fragment.currentFile, false);
				List<IGenericListItemObject> files = new ArrayList<IGenericListItemObject>();
				fragment.errorDetail = "";

				// Get file sorting prefs
				final boolean fileSortingAsc = AppInstance.getPreferences()
						.getBoolean("file_sorting_direction_ascending", true);
				final String fileSortingMode = AppInstance.getPreferences()
						.getString("file_sorting", "file");

				// The comparators are defined beside ProviderFile
				if (fileSortingMode.equals("file") && fileSortingAsc == false) {
					Collections.sort(folderContents, new ReverseFoldersFirstComparator());
				}
				if (fileSortingMode.equals("size") && fileSortingAsc == false) {
					Collections.sort(folderContents, new SizeDescComparator());
				}
				if (fileSortingMode.equals("size") && fileSortingAsc == true) {
					Collections.sort(folderContents, new SizeAscComparator());
				}
				if (fileSortingMode.equals("time") && fileSortingAsc == false) {
					Collections.sort(folderContents, new ModifiedDescComparator());
				}
				if (fileSortingMode.equals("time") && fileSortingAsc == true) {
					Collections.sort(folderContents, new ModifiedAscComparator());
				}

				// Add top page link
				if (!(MediaBrowserFragment.atRoot && (fragment.account != null || fragment.currentFile.getPath().equals("/")))) {
					ProviderFile parent = new ProviderFile(null);
					parent.setParentLink(true);
					parent.setSelectable(false);
					files.add(new FileListItem(parent));
				}

				// Read filter settings and create filtered file list
				boolean showHidden = AppInstance.getPreferences().getBoolean(
						"show_hidden_files", true);
				// show_hidden_files defaults to true, so hidden entries are listed unless the
				// preference is turned off.
				if (showHidden) {
					for (ProviderFile file : folderContents) {
						files.add(new FileListItem(file));
					}
				}
				else {
					for (ProviderFile file : folderContents) {
						if (!file.isHidden()) {
							files.add(new FileListItem(file));
						}
					}
				}
				
				return files;
			}

		} catch (Exception ex) {
			// errorDetail keeps the failure message for the fragment, and the empty list replaces
			// the shown contents.
			fragment.errorDetail = ex.getMessage();
			AppLog.error("MediaBrowserFragment", "Error showing selectedFolder contents: " + ex.getMessage(), ex);
			return new ArrayList<IGenericListItemObject>();
		}
	}
}
