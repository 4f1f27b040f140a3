/*
 * Dialog click handler that turns the tapped position in an account list into an opened account on
 * the media browser fragment.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;

import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;

import java.util.List;

class AccountClickListener implements DialogInterface.OnClickListener {
	final MediaBrowserFragment fragment;
	final List accounts;

	AccountClickListener(MediaBrowserFragment mediaBrowserFragment,
			List accounts) {
		this.fragment = mediaBrowserFragment;
		this.accounts = accounts;
	}

	/**
	 * The position indexes the list given at construction; only that entry's id is used, and
	 * AccountsController fetches the account that is opened.
	 */
	public void onClick(DialogInterface dialog, int item) {
		fragment.openAccount(AccountsController
				.getAccount(((Account) accounts.get(item)).getId()));
	}
}
