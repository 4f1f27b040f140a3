/*
 * Opens the fragment's packageName in the app store and shows a toast if openInAppStore reports
 * failure. The dialog is dismissed either way, and exceptions are logged.
 */
package dk.ixmerex.android.util.gui;

import android.view.View;
import android.widget.Toast;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.IntentHelper;

class NagYesClickListener implements View.OnClickListener{

	final AppDialogFragment dialog;
	NagYesClickListener(AppDialogFragment d){
		this.dialog=d;
	}	
	
	@Override
	public void onClick(View v) {
		try {
			// The package name comes from the fragment's arguments, not from the running app.
			if (!IntentHelper.openInAppStore(dialog.getActivity(), dialog.packageName)){
				Toast.makeText(dialog.getActivity(), "App store not found", Toast.LENGTH_LONG).show();
			}
			dialog.getDialog().dismiss();
		} catch (Exception e){
			AppLog.error("UtilDialogFragment", "Error when clicking button",e);
		}
	}
}
