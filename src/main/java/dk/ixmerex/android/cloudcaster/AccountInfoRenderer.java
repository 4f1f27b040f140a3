/*
 * Runs on the UI thread and appends account and quota rows to the content layout of the dialog
 * view held by its AccountInfoLoader, using the row builders of FileInfoDialogFragment. A header
 * always comes first; each later row is added only when its value is present, so rows keep a fixed
 * order but may be missing.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Context;
import android.widget.LinearLayout;

import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.util.FormatUtils;
import dk.ixmerex.android.util.StringHelper;

class AccountInfoRenderer implements Runnable {
	final RemoteFileInfo providerInfo;
	final AccountInfoLoader parent;

	AccountInfoRenderer(AccountInfoLoader accountInfoLoader,
			RemoteFileInfo providerInfo) {
		this.parent = accountInfoLoader;
		this.providerInfo = providerInfo;
	}

	@Override
	public void run() {
		LinearLayout dialogContent = (LinearLayout) parent.dialogView
				.findViewById(R.id.content);

		Context context = CloudCaster.getAppContext();

		dialogContent.addView(FileInfoDialogFragment.createCategoryHeader(
				parent.inflater, context.getString(R.string.account_info)));

		if (parent.acc != null && parent.acc.getName() != null) {
			dialogContent
					.addView(FileInfoDialogFragment
							.createRow(
									parent.inflater,
									context.getString(R.string.account_name),
									parent.acc.getName()));
		}

		// The provider's name, when known, is shown as the description, and the login name is only
		// the fallback, so at most one of these two rows appears.
		if (providerInfo != null && providerInfo.getName() != null) {
			dialogContent.addView(FileInfoDialogFragment.createRow(
					parent.inflater, context.getString(R.string.description),
					providerInfo.getName()));
		}
		else if (parent.acc != null && parent.acc.getLoginName() != null) {
			dialogContent
					.addView(FileInfoDialogFragment
							.createRow(
									parent.inflater,
									context.getString(R.string.prop_title_login_name),
									parent.acc.getLoginName()));
		}

		// A zero or negative size adds no size row.
		if (providerInfo != null && providerInfo.getSize() > 0) {
			dialogContent.addView(FileInfoDialogFragment.createRow(
					parent.inflater, context.getString(R.string.size),
					FormatUtils.formatSize(providerInfo.getSize())));
		}

		// Free space is computed as size minus the modified value of the quota info; for example
		// size 1000 and modified 400 give a row showing 600, formatted by FormatUtils.
		if (providerInfo != null && providerInfo.getModified() > 0) {
			dialogContent.addView(FileInfoDialogFragment
					.createRow(
							parent.inflater,
							context.getString(R.string.free_space),
							FormatUtils.formatSize(providerInfo.getSize()
									- providerInfo.getModified())));
		}

		// The server address row is skipped when StringHelper.isEmpty reports the address as
		// empty.
		if (parent.acc != null
				&& !StringHelper.isEmpty(parent.acc.getServerAddress())) {
			dialogContent.addView(FileInfoDialogFragment
					.createRow(
							parent.inflater,
							context.getString(R.string.prop_title_server_address),
							parent.acc.getServerAddress()));
		}
	}
}
