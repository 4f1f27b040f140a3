package dk.ixmerex.android.cloudcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import dk.ixmerex.android.cloudcaster.adapters.SelectorListAdapter;
import dk.ixmerex.android.cloudcaster.helpers.AppUtils;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.DialogBuilder;
import dk.ixmerex.android.util.adapters.GenericListAdapter;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;
import dk.ixmerex.android.util.adapters.IconArrayAdapter;
import dk.ixmerex.android.util.adapters.IconListItem;
import dk.ixmerex.android.util.list.BaseListFragment;
import dk.ixmerex.android.util.loaders.ItemLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountsFragment extends BaseListFragment {

	private static final int MENU_ADD_ACCOUNT = 1;
	private static final int REQUEST_EDIT_ACCOUNT = 1008;

	// Account types without a provider, and the types that are not created as accounts
	private static final List<AccountType> UNSUPPORTED_TYPES = Arrays.asList(
			AccountType.AmazonS3, AccountType.FTP, AccountType.SFTP,
			AccountType.Picasa, AccountType.Minus, AccountType.Rackspace,
			AccountType.Mega, AccountType.Huddle,
			AccountType.LocalStorage, AccountType.Dlna);

	public static AccountsFragment newInstance() {
		return new AccountsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		AppInstance.updateLocale();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getText(R.string.no_items));
		refreshList();
	}

	/**
	 * Reloads the list of accounts from the database.
	 */
	public void refreshList() {
		getLoaderManager().restartLoader(7, null, loaderCallbacks);
	}

	@Override
	public ItemLoader<IGenericListItemObject> createLoader() {
		return new AccountListLoader(getActivity());
	}

	@Override
	public GenericListAdapter createAdapter(List<IGenericListItemObject> data) {
		return new SelectorListAdapter(getActivity(), data, this, selectionEnabled, showIcons, itemLayout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT_ACCOUNT && resultCode == Activity.RESULT_OK) {
			refreshList();
			// Accounts changed: update the drawer
			AppInstance.setActive(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_ADD_ACCOUNT, Menu.NONE, R.string.add_account), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ADD_ACCOUNT) {
			chooseAccountType();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void chooseAccountType() {
		List<AccountType> accountTypes = new ArrayList<AccountType>();
		List<IconListItem> iconListItems = new ArrayList<IconListItem>();
		for (AccountType accountType : AccountType.values()) {
			if (!UNSUPPORTED_TYPES.contains(accountType)) {
				accountTypes.add(accountType);
				iconListItems.add(new IconListItem(AppUtils.getProviderName(accountType),
						AppUtils.getProviderIconRes(accountType)));
			}
		}
		IconArrayAdapter typesAdapter = new IconArrayAdapter(getActivity(),
				android.R.layout.select_dialog_item, iconListItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.msg_choose_account_type);
		builder.setAdapter(typesAdapter, new AccountTypeClickListener(this, accountTypes));
		builder.create().show();
	}

	/**
	 * Opens the account editor for a new account of the given type.
	 */
	void createAccount(AccountType accountType) {
		Intent intent = new Intent(getActivity(), AccountActivity.class);
		intent.putExtra("dk.ixmerex.android.cloudcaster.intentAction", "dk.ixmerex.android.cloudcaster.create");
		intent.putExtra("dk.ixmerex.android.cloudcaster.accountType", accountType);
		startActivityForResult(intent, REQUEST_EDIT_ACCOUNT);
	}

	/**
	 * Opens the account editor for an existing account.
	 */
	void editAccount(int accountId) {
		Intent intent = new Intent(getActivity(), AccountActivity.class);
		intent.putExtra("dk.ixmerex.android.cloudcaster.intentAction", "dk.ixmerex.android.cloudcaster.edit");
		intent.putExtra("dk.ixmerex.android.cloudcaster.itemId", accountId);
		startActivityForResult(intent, REQUEST_EDIT_ACCOUNT);
	}

	@Override
	public void onItemClicked(View view, int position) {
		finishActionMode();
		AccountListItem item = (AccountListItem) adapter.getItem(position);
		editAccount(item.getAccount().getId());
	}

	@Override
	public void createMenu(Menu menu) {
		if (countCheckedItems() == 1) {
			MenuItemCompat.setShowAsAction(menu.add(getString(R.string.action_edit)), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
		MenuItemCompat.setShowAsAction(menu.add(getString(R.string.action_delete)), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onActionItemSelected(ActionMode mode, MenuItem item) {
		String action = item.getTitle().toString();
		try {
			List<IGenericListItemObject> items = getCheckedItems();
			if (action.equals(getString(R.string.action_edit)) && items.size() == 1) {
				int accountId = ((AccountListItem) items.get(0)).getAccount().getId();
				finishActionMode();
				editAccount(accountId);
			} else if (action.equals(getString(R.string.action_delete))) {
				DialogBuilder.showYesNoDialog(getActivity(),
						getString(R.string.action_delete),
						getString(R.string.msg_delete_accounts))
					.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.yes),
						new DeleteAccountsListener(this));
			}
		} catch (Exception ex) {
			AppLog.error("AccountsFragment", "Error selecting context action", ex);
		}
		return true;
	}
}
