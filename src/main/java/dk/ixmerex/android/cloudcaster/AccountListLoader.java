package dk.ixmerex.android.cloudcaster;

import android.content.Context;

import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;
import dk.ixmerex.android.util.loaders.ItemLoader;

import java.util.ArrayList;
import java.util.List;

class AccountListLoader extends ItemLoader<IGenericListItemObject> {

	AccountListLoader(Context context) {
		super(context);
	}

	@Override
	protected List<IGenericListItemObject> loadItems() {
		List<IGenericListItemObject> items = new ArrayList<IGenericListItemObject>();
		for (Account account : AccountsController.getAccountsList(false)) {
			items.add(new AccountListItem(account));
		}
		return items;
	}
}
