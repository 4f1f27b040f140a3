/*
 * Builds the rows for the file picker. It asks the provider for the fragment's account to list the
 * current folder, or the root folder when none is set, and wraps each file in a FileListItem.
 * Below the root, a non-selectable parent-link row goes first. On success the fragment's
 * errorMessage is cleared; on failure it holds the exception message, which onDataLoaded then
 * shows over an empty list.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Context;

import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;
import dk.ixmerex.android.util.loaders.ItemLoader;

import java.util.ArrayList;
import java.util.List;

class FileListLoader extends ItemLoader<IGenericListItemObject> {

	final SelectFileFragment fragment;

	FileListLoader(SelectFileFragment selectFileFragment, Context context) {
		super(context);
		fragment = selectFileFragment;
	}

	@Override
	protected List<IGenericListItemObject> loadItems() {
		List<IGenericListItemObject> items = null;
		List<ProviderFile> files = null;
		try {
			// The second argument is true only for the two folder-selection actions.
			files = ProviderFactory.getProvider(fragment.account).listFiles(
					(fragment.currentFolder == null ? fragment.rootFolder : fragment.currentFolder),
					(fragment.intentAction.equals("dk.ixmerex.android.cloudcaster.selectremotefolder") || fragment.intentAction
							.equals("dk.ixmerex.android.cloudcaster.selectlocalfolder")));
			items = new ArrayList<IGenericListItemObject>();
			fragment.errorMessage = "";
			// atRoot is the static flag that showFolder sets just before it restarts this loader,
			// so it describes the folder being listed.
			if (!SelectFileFragment.atRoot) {
				ProviderFile parentLink = new ProviderFile(null);
				parentLink.setParentLink(true);
				parentLink.setSelectable(false);
				items.add(new FileListItem(parentLink));
			}
			for (ProviderFile f : files) {
				items.add(new FileListItem(f));
			}
		} catch (Exception ex) {
			// Set error if any
			fragment.errorMessage = ex.getMessage();
			AppLog.error("SelectFileFragment",
					"Error showing selectedFolder contents: " + ex.getMessage());
			// The returned list is never null, even after a failure.
			items = new ArrayList<IGenericListItemObject>();
		}
		return items;
	}
}
