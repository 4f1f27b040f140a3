package dk.ixmerex.android.cloudcaster.helpers;

import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.providers.file.ProviderFile;

import java.io.Serializable;

/**
 * Saved state of a browsing or editing screen (stored as "laststate").
 */
public class FolderState implements Serializable {

	/**
	 * Fixed at 1 so saved states still load after compatible field changes. Account and
	 * ProviderFile must stay serializable for the state to be written.
	 */
	private static final long serialVersionUID = 1L;

	public Account account;
	public int accountId;
	public String intentAction;

	// MediaBrowserFragment
	public ProviderFile currentFile;
	public ProviderFile rootFile;

	// SelectFileFragment
	public ProviderFile currentFolder;
	public ProviderFile rootFolder;
}
