/*
 * Background task that asks the account's file provider for its quota and hands the result to an
 * AccountInfoRenderer on the UI thread, which fills the dialog view. The provider calls run off
 * the UI thread, and only the rendering is posted back.
 */
package dk.ixmerex.android.cloudcaster;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.util.AppLog;

final class AccountInfoLoader implements Runnable {
	final Account acc;
	final FragmentActivity activity;
	final View dialogView;
	final LayoutInflater inflater;

	AccountInfoLoader(Account account, FragmentActivity fragmentActivity, View view,
			LayoutInflater layoutInflater) {
		this.acc = account;
		this.activity = fragmentActivity;
		this.dialogView = view;
		this.inflater = layoutInflater;
	}

	@Override
	public void run() {
		try {
			
			FileProvider provider = ProviderFactory.getProvider(acc);

			RemoteFileInfo providerData = provider.getQuota(true);
			activity.runOnUiThread(new AccountInfoRenderer(this, providerData));

		} catch (Exception ex) {
			AppLog.error("MyDialogFragment", "Error fetching provider info", ex);
		}
	}
}
