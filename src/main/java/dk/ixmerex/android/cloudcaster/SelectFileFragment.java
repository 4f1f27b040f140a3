/*
 * A list fragment that lets the user pick a file or folder, from an account's provider or from
 * local storage, and returns the choice to the calling activity. onCreate restores or reads the
 * account and intent action and picks the title. onResume calls setCurrentFolder, which fixes
 * rootFolder and calls showFolder. showFolder sets atRoot and restarts the loader, and
 * FileListLoader reads this fragment's fields. onDataLoaded shows load errors and restores scroll
 * from a static stack. selectFile applies each action's file-or-folder rule and finishes the
 * activity with the path.
 */
package dk.ixmerex.android.cloudcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.AdHelper;
import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.cloudcaster.helpers.FolderState;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.cloudcaster.tasks.TaskCallback;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.DialogBuilder;
import dk.ixmerex.android.util.ErrorFormatter;
import dk.ixmerex.android.util.ErrorType;
import dk.ixmerex.android.util.StringHelper;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;
import dk.ixmerex.android.util.adapters.IconArrayAdapter;
import dk.ixmerex.android.util.adapters.IconListItem;
import dk.ixmerex.android.util.list.BaseListFragment;
import dk.ixmerex.android.util.loaders.ItemLoader;
import dk.ixmerex.android.util.storage.StorageVolumes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SelectFileFragment extends BaseListFragment implements TaskCallback {

	/**
	 * Static, so shared by every instance; written by showFolder and read by FileListLoader,
	 * navigateUp and nothing else.
	 */
	static boolean atRoot;
	/**
	 * Written by FileListLoader.loadItems; an empty string means the last listing succeeded.
	 */
	String errorMessage = "";
	/**
	 * Set to null for the local actions in onCreate and by LocalPathClickListener; passed
	 * unchanged to ProviderFactory everywhere.
	 */
	Account account;
	/**
	 * Null until setCurrentFolder defaults it to rootFolder; showFolder sets it back to null when
	 * asked to show a null folder, and the loader then lists rootFolder.
	 */
	ProviderFile currentFolder = null;
	ProviderFile rootFolder = null;
	String intentAction = null;

	/**
	 * Holds the first visible row of each folder the user entered. onItemClicked pushes an entry
	 * on going down, and going up pops one. Being static, it outlives the fragment.
	 */
	private static Stack<Integer> folderScrollPositions = new Stack<Integer>();
	/**
	 * Row that onDataLoaded scrolls to; 0 for a newly entered folder.
	 */
	private static int lastScrollPosition = 0;

	private TextView currentFolderView;
	private String title = null;

	/**
	 * onCreate reads the arguments under the itemId and intentAction keys; an itemId of 0 means no
	 * account.
	 */
	public static SelectFileFragment newInstance(Bundle arguments) {
		SelectFileFragment fragment = new SelectFileFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Android needs a public no-argument constructor to recreate the fragment; setup comes from
	 * the arguments or the saved state.
	 */
	public SelectFileFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		multiSelectAllowed = false;
		// For GET_CONTENT and PICK, the activity's own intent action replaces the argument action
		// below.
		Intent intent = getActivity().getIntent();
		String action = intent == null ? null : intent.getAction();
		// Saved state, when present, takes priority over the arguments.
		FolderState lastState = (savedInstanceState != null && savedInstanceState
				.containsKey("laststate")) ? (FolderState) savedInstanceState
				.getSerializable("laststate") : null;

		if (lastState != null) {
			account = lastState.account;
			currentFolder = lastState.currentFolder;
			rootFolder = lastState.rootFolder;
			intentAction = lastState.intentAction;
		} else if (getArguments() != null) {

			// getInt returns 0 when the key is missing, and then no account is looked up.
			int accountId = getArguments().getInt(
					"dk.ixmerex.android.cloudcaster.itemId");
			intentAction = getArguments()
					.getString("dk.ixmerex.android.cloudcaster.intentAction");

			// Set account
			if (accountId != 0)
				account = AccountsController.getAccount(accountId);

		}

		// The first matching branch picks the title. The remote actions also need an account;
		// without one no branch matches, title stays null and onActivityCreated shows an error
		// toast.
		if (Intent.ACTION_GET_CONTENT.equals(action)) {
			title = getString(R.string.select_file);
			intentAction = action;
		} else if (Intent.ACTION_PICK.equals(action)) {
			title = getString(R.string.select_file);
			intentAction = action;
		} else if ("dk.ixmerex.android.cloudcaster.selectremotefolder"
				.equals(intentAction) && account != null) {
			title = ErrorFormatter.getMessage(CloudCaster.getContext(),
					ErrorType.SelectFolderText, "");
		} else if ("dk.ixmerex.android.cloudcaster.selectremotefile".equals(intentAction)
				&& account != null) {
			title = getString(R.string.select_file);
		} else if ("dk.ixmerex.android.cloudcaster.selectlocalfolder"
				.equals(intentAction)) {
			title = ErrorFormatter.getMessage(CloudCaster.getContext(),
					ErrorType.SelectFolderText, "");
			// The local actions clear the account, so the provider lookups receive null, as after
			// LocalPathClickListener.
			account = null;
		} else if ("dk.ixmerex.android.cloudcaster.selectlocalfile"
				.equals(intentAction)) {
			title = getString(R.string.select_file);
			account = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppInstance.updateLocale();

		// Looked up in the activity's views rather than this fragment's own layout; showFolder
		// writes the current path into it.
		currentFolderView = (TextView) getActivity().findViewById(
				R.id.current_folder);
		// bind to current folder textbox

		if (title == null) {
			Toast.makeText(getActivity(), getText(R.string.err_unknown).toString(),
					Toast.LENGTH_LONG).show();
		} else {
			setActionBarTitle(title);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_file, container,
				false);
		LinearLayout adBannerView = (LinearLayout) view
				.findViewById(R.id.content);
		AdHelper.addAd(getActivity(), adBannerView);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// onPause passes null, so a fresh Bundle is made to receive the state.
		if (outState == null)
			outState = new Bundle();

		FolderState state = new FolderState();
		state.account = account;
		state.currentFolder = currentFolder;
		state.rootFolder = rootFolder;
		state.intentAction = intentAction;
		outState.putSerializable("laststate", state);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		ProviderFactory.getProvider(account).isAvailable();

		// setCurrentFolder replaces rootFolder with the provider's root when there is an account.
		// With no account, a non-null rootFolder from an earlier storage choice stays the root. A
		// currentFolder that is already set, for example restored from state, is what gets shown.
		setCurrentFolder(rootFolder);
	}

	@Override
	public void onPause() {
		try {
			// Disconnect failures are swallowed, so super.onPause still runs.
			ProviderFactory.disconnect(account);
		} catch (Exception e) {
		}
		super.onPause();
		onSaveInstanceState(null);
	}

	/**
	 * Returns true whenever the fragment is not at the root, even if showing the parent failed; at
	 * the root it returns false and leaves the back action to the caller.
	 */
	public boolean navigateUp() {
		boolean handled = false;
		if (atRoot == false) {
			try {
				showFolder(currentFolder.getParent());
				lastScrollPosition = 0;
				// An empty stack, as after a restore, leaves the scroll position at 0.
				if (folderScrollPositions.size() > 0)
					lastScrollPosition = folderScrollPositions.pop();
			} catch (Exception e) {
				if (isAdded())
					Toast.makeText(getActivity(), getText(R.string.err_unknown) + ": " + e.getMessage(),
							Toast.LENGTH_LONG).show();
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public ItemLoader<IGenericListItemObject> createLoader() {
		return new FileListLoader(this, getActivity());
	}

	/**
	 * A null toShow means the root: the label shows rootFolder's URL, currentFolder becomes null
	 * and the loader then lists rootFolder.
	 */
	private void showFolder(ProviderFile toShow) {
		try {
			currentFolderView.setText(ProviderFactory.getProvider(account).getFileUrl(toShow == null ? rootFolder : toShow));
			currentFolder = toShow;
			// True for null or for a folder without a parent; this removes the parent-link row and
			// makes navigateUp return false.
			atRoot = (toShow == null || toShow.getParent() == null);
			if (isAdded())
				((ActionBarActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(true);
			// Restarting the loader makes FileListLoader list the folder just stored in
			// currentFolder.
			getLoaderManager().restartLoader(5, null, loaderCallbacks);
		} catch (Exception e) {
			if (isAdded()) {
				((ActionBarActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(false);
				Toast.makeText(getActivity(),
						getResources().getString(R.string.err_unknown),
						Toast.LENGTH_LONG).show();
			}
			AppLog.error("SelectFileFragment", "Error when updating ui", e);
		}
	}

	/**
	 * Recomputes rootFolder and shows currentFolder. With an account, the provider's root is
	 * always used and folder is ignored; with no account, a non-null folder becomes the root.
	 * currentFolder is kept when set, so this call both refreshes the list and resumes the last
	 * folder.
	 */
	void setCurrentFolder(ProviderFile folder) {
		try {

			rootFolder = ProviderFactory.getProvider(account).getRootFolder();

			// If account is null - we are selecting a root path. Set root path
			// to selectedFolder
			if (account == null && folder != null)
				rootFolder = folder;

			// Set current to root and refresh
			if (currentFolder == null)
				currentFolder = rootFolder;
			showFolder(currentFolder);

		} catch (Exception e) {
			if (isAdded())
				Toast.makeText(getActivity(), getText(R.string.err_unknown) + ": " + e.getMessage(),
						Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDataLoaded() {
		if (isAdded()) {

			// A non-empty errorMessage from FileListLoader means the listing failed, and the empty
			// list is shown with this toast.
			if (!StringHelper.isEmpty(errorMessage))
				Toast.makeText(getActivity(),
						getString(R.string.err_getting_folder_list) + ": "
								+ errorMessage, Toast.LENGTH_LONG).show();

			// Scrolls to 0 for a new folder, or to the row popped when going up.
			getListView().setSelectionFromTop(lastScrollPosition, 0);
			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.selectitem, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// With a null intentAction nothing is changed and super is not called.
		if (intentAction != null) {

			// Remote-folder selection on a non-local account hides the storage-path item, the one
			// that opens the local path dialog.
			if ((intentAction.equals("dk.ixmerex.android.cloudcaster.selectremotefolder"))
					&& account != null) {
				if (account.getAccountType() != AccountType.LocalStorage) {
					MenuItem addFolderMenuItem = menu
							.findItem(R.id.action_select_folder);
					if (addFolderMenuItem != null)
						addFolderMenuItem.setVisible(false);
				}
			} else if (intentAction.equals("dk.ixmerex.android.cloudcaster.selectremotefile")
					&& account != null) {
				// Remote-file picking hides folder creation and current-folder choosing, and
				// disables, without hiding, the storage-path item for non-local accounts.
				MenuItem addFolderMenuItem = menu
						.findItem(R.id.action_add_folder);
				if (addFolderMenuItem != null)
					addFolderMenuItem.setVisible(false);

				if (account.getAccountType() != AccountType.LocalStorage) {
					MenuItem selectFolderMenuItem = menu
							.findItem(R.id.action_select_folder);
					if (selectFolderMenuItem != null)
						selectFolderMenuItem.setEnabled(false);
				}

				MenuItem chooseMenuItem = menu.findItem(R.id.action_choose);
				if (chooseMenuItem != null)
					chooseMenuItem.setVisible(false);
			} else if (intentAction.equals("dk.ixmerex.android.cloudcaster.selectlocalfile")
					|| intentAction.equals(Intent.ACTION_GET_CONTENT)
					|| intentAction.equals(Intent.ACTION_PICK)) {
				// Local file picking, GET_CONTENT and PICK also hide folder creation and
				// current-folder choosing.
				MenuItem addFolderMenuItem = menu
						.findItem(R.id.action_add_folder);
				if (addFolderMenuItem != null)
					addFolderMenuItem.setVisible(false);

				MenuItem chooseMenuItem = menu.findItem(R.id.action_choose);
				if (chooseMenuItem != null)
					chooseMenuItem.setVisible(false);
			}
			super.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		if (item.getItemId() == R.id.action_choose) {
			// Offers the folder being shown; selectFile rejects it unless a folder action is
			// active.
			selectFile(currentFolder);
			handled = true;
		} else if (item.getItemId() == R.id.action_clear_selection) {
			// Finishes with RESULT_OK and an empty clearpath extra.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("dk.ixmerex.android.cloudcaster.clearpath", "");
			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			getActivity().finish();
			handled = true;
		} else if (item.getItemId() == R.id.action_select_folder) {
			List<String> localPathsList = StorageVolumes.getStoragePaths();
			List<IconListItem> localPathsIconList = new ArrayList<IconListItem>();
			// Each storage path becomes one dialog row. The same list goes to
			// LocalPathClickListener, which picks an entry by row index.
			for (String s : localPathsList) {
				localPathsIconList.add(new IconListItem(s,
						R.drawable.ic_btn_harddisk));
			}

			IconArrayAdapter localPathsAdapter = new IconArrayAdapter(getActivity(),
					android.R.layout.select_dialog_item, localPathsIconList);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.msg_choose_local_path);
			builder.setAdapter(localPathsAdapter, new LocalPathClickListener(this, localPathsList));
			AlertDialog dialog = builder.create();
			dialog.show();
			handled = true;
		} else if (item.getItemId() == R.id.action_add_folder) {
			// The same EditText is given to CreateFolderClickListener, which reads the name from
			// it when OK is pressed.
			final EditText nameText = new EditText(getActivity());
			AlertDialog alertDialog = DialogBuilder.showInputDialog(
					getActivity(), getString(R.string.ok), getString(R.string.create_folder),
					getString(R.string.msg_enter_name_for_folder), nameText);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.ok), new CreateFolderClickListener(this, nameText));
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onItemClicked(View view, int position) {
		finishActionMode();
		// Plain files do nothing on click; they are chosen through the action-mode Select item.
		ProviderFile selectedFile = ((FileListItem) adapter.getItem(position)).getFile();
		if (selectedFile != null) {
			if (selectedFile.isParentLink()) {
				try {
					// Go back to parent
					showFolder(currentFolder.getParent());
					lastScrollPosition = 0;
					if (folderScrollPositions.size() > 0)
						lastScrollPosition = folderScrollPositions.pop();
				} catch (Exception e) {
					if (isAdded())
						Toast.makeText(getActivity(), getText(R.string.err_unknown)
								+ ": " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else if (selectedFile.isDirectory() == true) {
				try {
					// Go into subfolder
					lastScrollPosition = 0;
					// The current top row is pushed before showFolder, so it can be restored on
					// the way back.
					folderScrollPositions.push(getListView()
							.getFirstVisiblePosition());
					showFolder(selectedFile);
				} catch (Exception e) {
					if (isAdded())
						Toast.makeText(getActivity(), getText(R.string.err_unknown)
								+ ": " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public boolean onActionItemSelected(ActionMode mode, MenuItem item) {
		// Acts only when exactly one item is checked and the menu title equals the Select label
		// added by createMenu. It always returns true.
		String menuTitle = item.getTitle().toString();
		try {
			ProviderFile selectedItem = null;
			if (countCheckedItems() == 1) {
				selectedItem = ((FileListItem) getCheckedItems()
						.get(0)).getFile();
			}

			if (selectedItem != null) {
				if (menuTitle.equals(getString(R.string.select))) {
					selectFile(selectedItem);
				}
			}
		} catch (Exception ex) {
			AppLog.error("SelectFileFragment", "Error selecting context action", ex);
		}
		return true;
	}

	@Override
	public void createMenu(Menu menu) {
		if (countCheckedItems() == 1) {
			MenuItem selectItem = menu.add(getString(R.string.select))
					.setIcon(R.drawable.ic_action_light_done);
			MenuItemCompat.setShowAsAction(selectItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	/**
	 * Returns true only when a result was set and the activity finished. Folder actions accept
	 * only directories and every other action accepts only files. Items that are not selectable,
	 * such as the parent link, are rejected.
	 */
	private boolean selectFile(ProviderFile selectedFile) {
		boolean handled = false;
		if (selectedFile != null && selectedFile.isSelectable()) {
			// For example, with selectlocalfolder a plain file lands in this empty branch and
			// nothing happens.
			if (!selectedFile.isDirectory()
					&& (intentAction.equals("dk.ixmerex.android.cloudcaster.selectremotefolder") || intentAction
							.equals("dk.ixmerex.android.cloudcaster.selectlocalfolder"))) {
				// Only allow folders to be selected
			} else if (selectedFile.isDirectory()
					&& (!(intentAction.equals("dk.ixmerex.android.cloudcaster.selectremotefolder") || intentAction
							.equals("dk.ixmerex.android.cloudcaster.selectlocalfolder")))) {
				// Only allow files to be selected
			} else {

				Intent returnIntent = new Intent();
				// GET_CONTENT and PICK callers get a file URI as the intent data; if building it
				// fails, the activity finishes with RESULT_CANCELED.
				if (Intent.ACTION_GET_CONTENT.equals(intentAction)
						|| Intent.ACTION_PICK.equals(intentAction)) {
					try {
						returnIntent.setData(Uri.fromFile(new File(selectedFile
								.getFullPath())));
					} catch (Exception ex) {
						AppLog.error("SelectFileFragment",
								"Error parsing Uri from file path", ex);
						getActivity().setResult(Activity.RESULT_CANCELED);
						getActivity().finish();
						return handled;
					}
				} else {
					// The app's own actions get two extras: the full path and a readable display
					// path.
					returnIntent.putExtra(
							"dk.ixmerex.android.cloudcaster.selectedpath",
							selectedFile.getFullPath());
					returnIntent.putExtra(
							"dk.ixmerex.android.cloudcaster.selectedpathReadable",
							selectedFile.getDisplayPath());
				}

				getActivity().setResult(Activity.RESULT_OK, returnIntent);
				getActivity().finish();
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onTaskFinished(boolean success, int taskType, String message) {
		// Whatever the outcome, the folder being shown is reloaded. CreateFolderClickListener
		// passes this fragment into its task parameters. With no account, setCurrentFolder also
		// makes this folder the root.
		setCurrentFolder(currentFolder);
	}

}
