package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;

import dk.ixmerex.android.providers.enums.AccountType;

import java.util.List;

class AccountTypeClickListener implements DialogInterface.OnClickListener {
	final AccountsFragment fragment;
	final List<AccountType> accountTypes;

	AccountTypeClickListener(AccountsFragment fragment, List<AccountType> accountTypes) {
		this.fragment = fragment;
		this.accountTypes = accountTypes;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.createAccount(accountTypes.get(which));
	}
}
