package dk.ixmerex.android.cloudcaster;

import android.content.Context;
import android.widget.ImageView;

import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.AppUtils;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;

class AccountListItem implements IGenericListItemObject {

	private final Account account;
	private boolean checked = false;
	private boolean selected = false;

	AccountListItem(Account account) {
		this.account = account;
	}

	Account getAccount() {
		return account;
	}

	@Override
	public void setListItemIcon(Context context, ImageView imageView) {
		imageView.setImageResource(AppUtils.getProviderIconRes(account.getAccountType()));
	}

	@Override
	public String getListItemTitle(Context context) {
		return account.getName();
	}

	@Override
	public String getListItemSubTitle(Context context) {
		return AppUtils.getProviderName(account.getAccountType());
	}

	@Override
	public String getItemId() {
		return String.valueOf(account.getId());
	}

	@Override
	public void setChecked(boolean isChecked) {
		checked = isChecked;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setSelected(boolean isSelected) {
		selected = isSelected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean allowMultipleSelect() {
		return true;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}
}
