/*
 * Browses folders of a remote account, local storage or a DLNA source in a list, and casts or
 * opens the selected files. Navigation calls go through loadFolder, which records the current
 * folder and root flag and then restarts the list loader; onDataLoaded later clears the progress
 * bar and scrolls the list. State is kept in static fields so it survives fragment recreation. The
 * account, current folder and root folder are copied to savedState on pause and on save, and read
 * back in onActivityCreated. Pending favorite or sidebar navigation is applied once in onResume.
 * Scroll positions are pushed on folderHistory when entering a folder and popped when going to the
 * parent.
 */
package dk.ixmerex.android.cloudcaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.androidquery.AQuery;

import dk.ixmerex.android.cloudcaster.adapters.SidebarItem;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.FavoritesController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.cloudcaster.helpers.AdHelper;
import dk.ixmerex.android.cloudcaster.helpers.AppUtils;
import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.cloudcaster.helpers.FolderState;
import dk.ixmerex.android.cloudcaster.helpers.MediaFileChecker;
import dk.ixmerex.android.cloudcaster.helpers.NagDialogFragment;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.cloudcaster.helpers.UpnpConnection;
import dk.ixmerex.android.cloudcaster.server.dlna.MyUpnpService;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.file.ProviderFileFactory;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.DialogBuilder;
import dk.ixmerex.android.util.IntentHelper;
import dk.ixmerex.android.util.StringHelper;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;
import dk.ixmerex.android.util.adapters.IconArrayAdapter;
import dk.ixmerex.android.util.adapters.IconListItem;
import dk.ixmerex.android.util.loaders.ItemLoader;
import dk.ixmerex.android.util.storage.StorageVolumes;
import dk.ixmerex.android.util.preferences.PreferenceHelper;
import dk.ixmerex.android.util.list.BaseListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MediaBrowserFragment extends BaseListFragment {

	AQuery imageLoader;
	private TextView emptyView;
	/**
	 * Row to scroll to after the next load; onDataLoaded applies it, and it is shared by every
	 * instance because it is static.
	 */
	private static int lastScrollPosition = 0;
	/**
	 * First visible rows of the parent folders, one per level entered; for example, entering a
	 * folder while row 12 is on top pushes 12, and going back pops 12 into lastScrollPosition.
	 * Opening an account, favorite or local folder clears it.
	 */
	private static Stack<Integer> folderHistory = new Stack<Integer>();
	
	private TextView currentFolderView;
	
	MenuItem sortAscItem, sortDescItem, sortSizeItem, sortAlphaItem, sortTimeItem;
	/**
	 * Static snapshot of account, current folder and root folder. onActivityCreated prefers it
	 * over the saved Bundle, so the Bundle copy is used only when this field is null, for example
	 * in a fresh process.
	 */
	private static FolderState savedState = null;
	
	// State		
	Account account;

	/**
	 * Shown in a toast by onDataLoaded when non-empty.
	 */
	String errorDetail = "";
	ProviderFile currentFile = null;
	private ProviderFile rootFile = null;
		
	Object lock = new Object();
	
	private UpnpConnection upnpConnection;
	/**
	 * True when the current folder is null or has no parent; navigateUp returns false in that
	 * case, so the caller handles back instead.
	 */
	static boolean atRoot;
	/**
	 * Favorite id to open on the next onResume; -1 means none, and onResume resets it after use.
	 */
	public static int pendingFavoriteId = -1;
	
	/**
	 * Sidebar item to open on the next onResume; it takes precedence over restoring the previous
	 * folder and is cleared afterwards.
	 */
	private SidebarItem pendingNavigation = null;
	
	public static MediaBrowserFragment newInstance() {
		return new MediaBrowserFragment();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		AppInstance.updateLocale();
		getActivity().supportInvalidateOptionsMenu();
		
		imageLoader = new AQuery(getActivity());
		this.itemLayout = R.layout.list_item_standard;
		
		upnpConnection = new UpnpConnection();
		// The service is bound through the application context, so onDestroy unbinds with that
		// same context and the same connection object.
		getActivity().getApplicationContext()
		   .bindService(new Intent(getActivity(), MyUpnpService.class),
		                              upnpConnection.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Restore state from store
		if (savedState != null) {
			account = savedState.account;
			currentFile = savedState.currentFile;
			rootFile = savedState.rootFile;
		}
		else if (savedInstanceState != null && savedInstanceState.containsKey("laststate") && savedState == null)
		{
			// The key "laststate" matches the one written in onSaveInstanceState.
			savedState = (FolderState) savedInstanceState.getSerializable("laststate");
			account = savedState.account;
			currentFile = savedState.currentFile;
			rootFile = savedState.rootFile;
		}
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_media_browser, container, false);
        
        AdHelper.addAd(getActivity(), (LinearLayout)view.findViewById(R.id.mainLinearLayout));
        
		emptyView = (TextView)view.findViewById(android.R.id.empty);
		currentFolderView = (TextView)view.findViewById(R.id.current_folder);
		// Tapping the path label shows account info for the folder held in currentFile at the time
		// of the tap.
		currentFolderView.setOnClickListener(new CurrentFolderClickListener(this));
				
        return view;
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The static snapshot is refreshed here as well as in onPause, so both recovery paths in
		// onActivityCreated see the same values.
		savedState = new FolderState();
	    savedState.account = this.account;
		savedState.currentFile = this.currentFile;
		savedState.rootFile = this.rootFile;
		
		outState.putSerializable("laststate", savedState);
	    super.onSaveInstanceState(outState);	
	}
	
	@Override
	public void onResume() {
		// Set data
		try
		{
			// A favorite replaces account and folder before restoreFolder runs, so the favorite's
			// folder is the one loaded when no sidebar navigation is pending.
			if (pendingFavoriteId > -1)
			{
				Favorite favorite = FavoritesController.getFavorite(pendingFavoriteId);
				if (favorite != null)
				{
					account = favorite.getAccount();
					currentFile = favorite.getFavoriteFileInfo();
				}
			}
		}
		catch (Exception ex)
		{
			AppLog.error("MediaBrowserFragment", "Error showing favorite from shortcut", ex);
		}
		
		if (pendingNavigation != null)
		{
			navigateTo(pendingNavigation);
		}
		else
		{
			// The provider for the current account is queried before the folder is restored; its
			// return value is not used.
			ProviderFactory.getProvider(account).isAvailable();
			// Update ui
			restoreFolder(rootFile);
		}
		
		// Both pending values are cleared so they are applied only once.
		this.pendingFavoriteId = -1;
		this.pendingNavigation = null;
		getActivity().supportInvalidateOptionsMenu();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Disconnect account
		try { ProviderFactory.disconnect(account); } catch (Exception ex) {}	
		
		// Save last scroll position
		lastScrollPosition = getListView().getFirstVisiblePosition();
		
		savedState = new FolderState();
	    savedState.account = this.account;
		savedState.currentFile = this.currentFile;
		savedState.rootFile = this.rootFile;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		getActivity().getApplicationContext()
		   .unbindService(upnpConnection.serviceConnection);
		super.onDestroy();
	}
	
	/**
	 * Returns true whenever the fragment is attached and not at the root, even if loading the
	 * parent fails and only an error toast is shown.
	 */
	public boolean navigateUp()
	{
		boolean ret = false;
		if (isAdded() && !atRoot)
		{
			ret = true;
			try {
				loadFolder(currentFile.getParent());
				
				// An empty history gives row 0, for example after the history was cleared by
				// opening an account.
				lastScrollPosition = (folderHistory.size() > 0 ? folderHistory.pop() : 0);
				
			} catch (Exception ex) {
				if (isAdded())
				{
					Toast.makeText(getActivity(), getText(R.string.err_unknown) + ": " + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Gets the folder loader.
	 *
	 * @return the folder loader
	 */
	@Override
	public ItemLoader<IGenericListItemObject> createLoader() {
		// A new FolderContentsLoader is built each time loader 2 is restarted by loadFolder.
		return new FolderContentsLoader(this, getActivity());
	}


	/**
	 * Loads a folder.
	 *
	 * @param currentFolder the current folder
	 */
	@SuppressWarnings("unchecked")
	void loadFolder(final ProviderFile currentFolder){
		try {
			
			if (isAdded())
			{
				setProgressVisible(true);
			}
				
			// Old rows are removed only when an account is set; without an account the previous
			// rows stay until the new data arrives.
			if (adapter != null && account != null) {				
				adapter.clear();
			}
			
			emptyView.setText(R.string.msg_loading);		

			// A null folder stands for the root, so the label shows the root's URL.
			currentFolderView.setText(ProviderFactory.getProvider(account).getFileUrl((currentFolder == null) ? rootFile : currentFolder));

			currentFile = currentFolder;
			// A null folder or a folder with no parent counts as the root; this flag is what
			// navigateUp checks.
			if ((currentFolder == null) || (currentFolder != null && currentFolder.getParent() == null))
			{
				MediaBrowserFragment.atRoot = true;
			}
			else
			{
				MediaBrowserFragment.atRoot = false;
			}
			// Restarting loader 2 drops any load still running for that id, so only the newest
			// folder's contents are delivered.
			getLoaderManager().restartLoader(2, null, loaderCallbacks);
		} catch (Exception ex) {
			if (isAdded())
			{
				// The progress indicator is hidden here because onDataLoaded will not run when the
				// load was never started.
				setProgressVisible(false);
				Toast.makeText(getActivity(), getResources().getString(R.string.err_unknown), Toast.LENGTH_LONG).show();
			}
			AppLog.error("MediaBrowserFragment", "Error when updating ui", ex);
		}
	}

	
	/**
	 * Restore folder.
	 *
	 * @param currentFolder the current folder
	 */
	private void restoreFolder(ProviderFile currentFolder) {

		try {
			// The root is always taken from the current account's provider first.
			this.rootFile = ProviderFactory.getProvider(account).getRootFolder();
			// Without an account, the folder passed in (the previous root in onResume) overrides
			// the provider's root.
			if (account == null && currentFolder != null)
			{
				this.rootFile = currentFolder;
			}

			// With no current folder, for example on first display, browsing starts at the root.
			if (this.currentFile == null)
				this.currentFile = rootFile;

            loadFolder(this.currentFile);

        } catch (Exception ex) {
        	if (isAdded())
			{
				Toast.makeText(getActivity(), getText(R.string.err_unknown) + ": " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
        }        
    }
	
	public void setPendingNavigation(SidebarItem item)
	{
		this.pendingNavigation = item;
	}
	
    public void navigateTo(SidebarItem item)
    {
    	// For Account and Favorite the item id is parsed as a number; for SdCard it is passed on
    	// as a path.
    	switch (item.type)
    	{
    		case Account:
    				Account account = AccountsController.getAccount(Integer.valueOf(item.id));
    				openAccount(account);
    				break;
    		case Favorite:	
    				Favorite favorite = FavoritesController.getFavorite(Integer.valueOf(item.id)); 
    				openFavorite(favorite);
    				break;
    		case SdCard:
    				openLocalFolder(item.id);
    				break;
    		case Dlna:
    				// The provider of the previous account is released and the account cleared
    				// before the DLNA root is loaded.
    				ProviderFactory.releaseProvider(this.account);
    				this.account = null;
    				loadFolder(ProviderFactory.getDlnaRoot());
    				break;
    	}
    }
    
    /**
	 * Opens a favorite.
	 */
	public void openFavorite(Favorite favorite)
	{
		// Each open* method resets the scroll position and history, because the new location has
		// no parent levels in common with the old one.
		lastScrollPosition = 0;
		folderHistory.removeAllElements();
		// Uses FavoriteSelector, while openFavoriteById uses FavoriteFolderSelector.
		new FavoriteSelector(this, favorite).start();
	}
	
	
	

	/**
	 * Selects a local folder.
	 *
	 * @param initialPath the folder path
	 */
	public void openLocalFolder(String initialPath) {
		
		lastScrollPosition = 0;
		folderHistory.removeAllElements();
		new LocalFolderSelector(this, initialPath).start();
		
	}

	
	/**
	 * Selects a remote account.
	 *
	 * @param account the account
	 */
	@SuppressWarnings("unchecked")
	public void openAccount(Account account) {
		
		lastScrollPosition = 0;
		folderHistory.removeAllElements();
		new RemoteAccountSelector(this, account).start();
	}
	
	
	/**
	 * Update ui after loading folder contents
	 */
	@Override
	public void onDataLoaded() {

		if (isAdded())
		{
            // errorDetail is not reset here, so the same text is shown again after later loads
            // until something else changes it.
            if (StringHelper.isEmpty(errorDetail) == false) {
                Toast.makeText(getActivity(), getString(R.string.err_getting_folder_list) + ": " +
						errorDetail, Toast.LENGTH_LONG).show();
            }
			emptyView.setText(R.string.no_items);
			// Applies lastScrollPosition, which was set by folder navigation, refresh or a popped
			// history entry.
			getListView().setSelectionFromTop(lastScrollPosition, 0);
			setProgressVisible(false);
		}
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared before inflating so items are not added twice.
		menu.clear();
	    inflater.inflate(R.menu.filemanager, menu);
	    
	    // The media route item is stored in a static field on HomeActivity.
	    HomeActivity.mediaRouteMenuItem = CloudCaster.getCastManager(getActivity())
				.addMediaRouterButton(menu, R.id.media_route_menu_item);
	}

	private void updateSortMenu() {
		// The defaults are ascending order and sorting by file name.
		boolean ascending = AppInstance.getPreferences().getBoolean("file_sorting_direction_ascending", true);
    	String file_sorting = AppInstance.getPreferences().getString("file_sorting", "file");
    	
		// Each item is checked for null, because onPrepareOptionsMenu sets these fields from
		// findItem, which returns null for IDs missing from the menu.
		if (sortAlphaItem != null) sortAlphaItem.setChecked(file_sorting.equals("file"));
		if (sortSizeItem != null) sortSizeItem.setChecked(file_sorting.equals("size"));
		if (sortTimeItem != null) sortTimeItem.setChecked(file_sorting.equals("time"));
		if (sortAscItem != null) sortAscItem.setChecked(ascending);
		if (sortDescItem != null) sortDescItem.setChecked(!ascending);
	}
	
	private void setProgressVisible(boolean visible) {
		// The host activity must be an ActionBarActivity, or this cast throws.
		final ActionBarActivity activity = (ActionBarActivity) getActivity();	
		activity.setSupportProgressBarIndeterminateVisibility(visible);
	}

	
	/**
	 * Open file.
	 *
	 * @param file the file
	 */
	private void openFile(ProviderFile file) {
		
		// Whether a file counts as media is decided by its name only.
		if (!MediaFileChecker.isMediaFile(file.getName()))
		{
			try
			{
				// Non-media files from the device are opened with an external app; any other
				// non-media file only gets a "not supported" alert.
				if (file.isDeviceFile())
				{
					File localFile = ProviderFileFactory.getReadableFile(file, false, false);
					IntentHelper.openFile(this.getActivity(), localFile.getAbsolutePath(), file.getName(), false);
				}
				else
				{
					AppUtils.createAlertDialog(getActivity(), 
							R.string.error_casting_file, R.string.media_error_not_supported, R.string.ok).show();
				}
			}
			catch (Exception ex)
			{
				AppLog.error("MediaBrowserFragment", "Error when opening file", ex);
			}
		}
		else
		{
			// Media files are streamed to the cast target by a CastStreamer on a new thread.
			new Thread(new CastStreamer(this, file)).start();
		}
	}
	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		sortAlphaItem = menu.findItem(R.id.sort_alpha);
		sortSizeItem = menu.findItem(R.id.sort_size);
		sortTimeItem = menu.findItem(R.id.sort_time);
		sortAscItem = menu.findItem(R.id.sort_asc);
		sortDescItem = menu.findItem(R.id.sort_desc);
		updateSortMenu();
		MenuItem hiddenItem = menu.findItem(R.id.action_togle_view_hidden);
		// The default true for "show_hidden_files" matches the one used by the toggle in
		// onOptionsItemSelected.
		if (hiddenItem != null) hiddenItem.setTitle(AppInstance.getPreferences().getBoolean("show_hidden_files", true) ? R.string.hide_hidden_files : R.string.viev_hidden_files);
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			
		if (item.getItemId() == R.id.action_select_all) {
			checkAll();
		} else if (item.getItemId() == R.id.action_togle_view_hidden) {
			// Flips the stored value, using the same default of true as onPrepareOptionsMenu.
			boolean enabled = !AppInstance.getPreferences().getBoolean("show_hidden_files", true);
			PreferenceHelper.setPreference(AppInstance.getPreferences(), "show_hidden_files", enabled);
			item.setTitle(enabled ? R.string.hide_hidden_files : R.string.viev_hidden_files);
			loadFolder(this.currentFile);
		} else if (item.getItemId() == R.id.sort_alpha) {
			// Each sort choice stores its preference, updates the check marks and reloads the
			// current folder so the new order is applied.
			PreferenceHelper.setPreference(AppInstance.getPreferences(), "file_sorting", "file");
			updateSortMenu();
			loadFolder(this.currentFile);
		} else if (item.getItemId() == R.id.sort_time) {
			PreferenceHelper.setPreference(AppInstance.getPreferences(), "file_sorting", "time");
			updateSortMenu();
			loadFolder(this.currentFile);
		} else if (item.getItemId() == R.id.sort_size) {
			PreferenceHelper.setPreference(AppInstance.getPreferences(), "file_sorting", "size");
			updateSortMenu();
			loadFolder(this.currentFile);
		} else if (item.getItemId() == R.id.sort_asc) {
			PreferenceHelper.setPreference(AppInstance.getPreferences(), "file_sorting_direction_ascending", true);
			updateSortMenu();
			loadFolder(this.currentFile);
		} else if (item.getItemId() == R.id.sort_desc) {
			PreferenceHelper.setPreference(AppInstance.getPreferences(), "file_sorting_direction_ascending", false);
			updateSortMenu();
			loadFolder(this.currentFile);
		} else if (item.getItemId() == R.id.action_refresh) {
			// Stores the current row so that onDataLoaded returns to it after the reload.
			lastScrollPosition = getListView().getFirstVisiblePosition();
			loadFolder(this.currentFile);
		} else {
			// The branches below fall through to super.onOptionsItemSelected and return its
			// result; the branches above return true.
			if (item.getItemId() == R.id.action_favorites) {			
				try
				{
					List<Favorite> favorites = FavoritesController.getFavoritesList();		
	                List<IconListItem> iconListItems = new ArrayList<IconListItem>();
	                for (Favorite dto : favorites)
	                {
	                	iconListItems.add(new IconListItem(dto.getName(), 
	                			R.drawable.ic_favorite, dto.getId()));
	                }
					IconArrayAdapter adapter = new IconArrayAdapter(
			       			getActivity(), android.R.layout.select_dialog_item, iconListItems);    				
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.favorites);
					// The listener gets the same list the rows were built from, so a row index
					// points to the matching favorite.
					builder.setAdapter(adapter, new FavoriteClickListener(this, favorites));
					AlertDialog alert = builder.create();
					alert.show();
			        
				}
				catch (Exception ex)
				{
					AppLog.error(MediaBrowserFragment.class.getSimpleName(), "Exception when chosing showing favorites", ex);
				}
			} else if (item.getItemId() == R.id.action_select_folder) {
				try
				{
					List<String> volumePaths = StorageVolumes.getStoragePaths();
					// Only the first storage path is opened; nothing happens when none are found.
					if (volumePaths.size() > 0)
					{
						openLocalFolder(volumePaths.get(0));
					}			
					
				}
				catch (Exception ex)
				{
					AppLog.error(MediaBrowserFragment.class.getSimpleName(), "Exception when chosing showing local folder", ex);
				}
			} else if (item.getItemId() == R.id.action_select_remote_folder) {
				try
				{			
					List<Account> accounts = AccountsController.getAccountsList(false);
					
	                List<IconListItem> iconListItems = new ArrayList<IconListItem>();
	                for (Account account : accounts)
	                {
	                	iconListItems.add(new IconListItem(account.getName(), 
	                			AppUtils.getProviderIconRes(account.getAccountType()), account.getId()));
	                }
					IconArrayAdapter adapter = new IconArrayAdapter(
			       			getActivity(), android.R.layout.select_dialog_item, iconListItems);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.msg_choose_remote_account);
					// As with favorites, row positions line up with the accounts list.
					builder.setAdapter(adapter, new AccountClickListener(this, accounts));
					AlertDialog alert = builder.create();
					alert.show();
			        
				}
				catch (Exception ex)
				{
					AppLog.error(MediaBrowserFragment.class.getSimpleName(), "Exception when chosing showing remote accounts", ex);
				}

			} else if (item.getItemId() == R.id.action_administer_favorites){
				if (AppInstance.ready)
				{
					Intent favoritesIntent = new Intent(CloudCaster.getAppContext(), FavoritesActivity.class);
					startActivity(favoritesIntent);
					// When the app is not ready, a nag dialog is shown and the item is then passed
					// on to super.
					return true;
				}
				else
				{
					NagDialogFragment.showNagDialog(getActivity(), getString(R.string.full_version_benefits));
				}
			}
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}


	/**
	 * Opens selected favorite.
	 *
	 * @param id the favorite id
	 */
	public void openFavoriteById(int id) {
		Favorite favorite = FavoritesController.getFavorite(id);
		lastScrollPosition = 0;
		folderHistory.removeAllElements();
		// Uses FavoriteFolderSelector, unlike openFavorite, which uses FavoriteSelector.
		new FavoriteFolderSelector(this, favorite).start();
	}
	
	
	@Override
	public void onItemClicked(final View v, final int position) {
		
		// End any active selection mode
		finishActionMode();
		
		// Get the selected item
		final FileListItem lfile = (FileListItem) adapter.getItem(position);
		final ProviderFile selectedFile = lfile.getFile();	
		if (selectedFile == null) return;
		
		// Special case for "parent" folder
		if (selectedFile.isParentLink())
		{
			try {
				// Open parent, handle differently for local files with no root access
				if ((currentFile.getParent() == null) && 
						account == null && 
						!currentFile.getPath().equals("/"))
				{
					File parentFile = new File(currentFile.getPath());		
					loadFolder(ProviderFileFactory.fromLocalFile(new File(parentFile.getParent()), null, null));
				}
				else
				{
					loadFolder(currentFile.getParent());
				}
				
				// The history is popped after the parent load starts, so onDataLoaded scrolls to
				// the row saved when this folder was entered.
				lastScrollPosition = (folderHistory.size() > 0 ? folderHistory.pop() : 0);
				
			} catch (Exception ex) {
				if (isAdded())
				{
					Toast.makeText(getActivity(), getText(R.string.err_unknown) + ": " + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (selectedFile.isDirectory())
		{
			try {
				// A new folder starts at the top, while the current top row is saved for the way
				// back.
				lastScrollPosition = 0;
				folderHistory.push(getListView().getFirstVisiblePosition());
				loadFolder(selectedFile);
			} catch (Exception ex) {
				if (isAdded())
				{
					Toast.makeText(getActivity(), getText(R.string.err_unknown) + ": " + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			openFile(selectedFile);
		}
	}
	
	@Override
	public boolean onActionItemSelected(ActionMode mode, MenuItem item) {

		// Actions are matched by their localized titles, which must equal the strings used in
		// createMenu.
		String action = item.getTitle().toString();
		try
		{
			// Map selected items to files
			List<IGenericListItemObject> items = getCheckedItems();
			
			List<ProviderFile> fileList = new ArrayList<ProviderFile>();
			for (IGenericListItemObject obj : items)
			{
				fileList.add(((FileListItem)obj).getFile());
			}
			
			ProviderFile selectedFile = null;
			// selectedFile stays null unless exactly one item is checked, and the single-file
			// actions below depend on that.
			if (fileList.size() == 1)
			{
				selectedFile = fileList.get(0);
			}
			
			if (action.equals(getString(R.string.stream_to_mediaplayer))) {
				openFile(selectedFile);
			}
			if (action.equals(getString(R.string.add_favorite))) { 
				
				// Adding favorites needs AppInstance.ready; otherwise the nag dialog is shown.
				if (!AppInstance.ready)
				{	
					NagDialogFragment.showNagDialog(getActivity(), 
							getString(R.string.full_version_benefits));
				}
				else
				{
					if (selectedFile == null)
					{
						if (isAdded())
						{
							Toast.makeText(getActivity(), getString(R.string.err_unknown), Toast.LENGTH_LONG).show();
						}
						return true;
					}
					
					// Input a new favorite name
					final EditText nameInput = new EditText(getActivity());
					// The name field is prefilled with the folder's name; FavoriteSaveListener
					// reads it when Save is pressed.
					nameInput.setText(selectedFile.getName());
					DialogBuilder.showInputDialog(getActivity(),
							getString(R.string.save),
							getString(R.string.add_favorite),
							null,
							nameInput)
						.setButton(DialogInterface.BUTTON_POSITIVE, 
							getString(R.string.save), 				
							new FavoriteSaveListener(this, nameInput, selectedFile)
						);
				}
			}
			
			if (action.equals(getString(R.string.share))) { 
				
				if (selectedFile == null)
				{
					if (isAdded())
					{
						Toast.makeText(getActivity(), getString(R.string.err_unknown), Toast.LENGTH_LONG).show();
					}
					return true;
				}
				
				// The file is turned into a readable local file so its absolute path can be
				// shared.
				File localFile = ProviderFileFactory.getReadableFile(selectedFile, false, false);
				IntentHelper.shareFile(getActivity(), localFile.getAbsolutePath(), selectedFile.getName());				
				
			}
			
			if (action.equals(getString(R.string.open_with))) { 
				
				if (selectedFile == null)
				{
					if (isAdded())
					{
						Toast.makeText(getActivity(), getString(R.string.err_unknown), Toast.LENGTH_LONG).show();
					}
					return true;
				}
				
				try
				{
					File localFile = ProviderFileFactory.getReadableFile(selectedFile, false, false);
					IntentHelper.openFile(getActivity(), localFile.getAbsolutePath(), selectedFile.getName(), true);
				}
				catch (Exception ex)
				{
					AppLog.error("MediaBrowserFragment", "Error when opening file with chooser", ex);
				}			
			}
			
			if (action.equals(getString(R.string.details))) {
				if (selectedFile == null)
				{
					if (isAdded())
					{
						Toast.makeText(getActivity(), getString(R.string.err_unknown), Toast.LENGTH_LONG).show();
					}
					return true;
				}
				
				try
				{
					FileInfoDialogFragment.showFileInfo(getActivity(), selectedFile);
				}
				catch (Exception ex)
				{
					AppLog.error("MediaBrowserFragment", "Error when opening file", ex);
				}			
			}
	    }
		catch (Exception ex)
		{
			AppLog.error("MediaBrowserFragment", "Error selecting context action", ex);
		}
		// Always reports the action as handled, including when an exception was caught and logged.
		return true;
	}
	
	@Override
	public void createMenu(Menu menu)
	{         
	    // Get selected item, offer actions for a single selection
		if (isAdded())
		{
			// Reads the first checked item before any count check, so at least one item must be
			// checked when this runs.
			ProviderFile singleFile = ((FileListItem) getCheckedItems().get(0)).getFile();		
			
			if (countCheckedItems() == 1) {
				// For example, a single checked local song gets stream, details, share and open
				// with; a single checked folder that is not from DLNA gets stream, details and add
				// favorite.
				MenuItemCompat.setShowAsAction(menu.add(getString(R.string.stream_to_mediaplayer)).setIcon(R.drawable.ic_action_light_play), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			}
			
			if (countCheckedItems() == 1) {
				MenuItemCompat.setShowAsAction(menu.add(getString(R.string.details)).setIcon(R.drawable.ic_action_light_info), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			}
			
			if (countCheckedItems() == 1)
			{
				// Share is offered only for a single non-directory file on the device, because it
				// needs a readable local path.
				if (!singleFile.isDirectory() && singleFile.isDeviceFile())
				{
					MenuItemCompat.setShowAsAction(menu.add(getString(R.string.share)).setIcon(R.drawable.ic_action_light_share), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
				}
			}
			
			if (countCheckedItems() == 1)
			{
				if (!singleFile.isDirectory() && singleFile.isDeviceFile())
				{
					MenuItemCompat.setShowAsAction(menu.add(getString(R.string.open_with)).setIcon(R.drawable.ic_action_light_folder), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
				}
			}
			
			// Favorites are offered only for folders outside DLNA sources.
			if (countCheckedItems() == 1 && singleFile.isDirectory() && singleFile.getFileAccountType() != AccountType.Dlna)
			{
				MenuItemCompat.setShowAsAction(menu.add(getString(R.string.add_favorite)).setIcon(R.drawable.ic_action_light_favorite), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			}
		}
	}
}
