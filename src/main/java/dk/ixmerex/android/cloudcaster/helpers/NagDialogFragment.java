package dk.ixmerex.android.cloudcaster.helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import dk.ixmerex.android.util.gui.AppDialogFragment;

/**
 * The "full version" nag dialog (AppDialogFragment's dialog 1): lists the benefits of the
 * full version and offers the app's store page.
 */
public class NagDialogFragment extends AppDialogFragment {

	public static void showNagDialog(FragmentActivity activity, String benefits) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// Any earlier dialog under the same tag is removed in the same transaction, so only one
		// shows. show commits the transaction.
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		NagDialogFragment dialog = new NagDialogFragment();
		final Bundle args = new Bundle();
		// Id 1 selects the nag dialog in AppDialogFragment.
		args.putInt("dialogId", 1);
		args.putString("benefits", benefits);
		args.putString("packageName", activity.getPackageName());
		dialog.setArguments(args);
		dialog.show(ft, "dialog");
	}
}
