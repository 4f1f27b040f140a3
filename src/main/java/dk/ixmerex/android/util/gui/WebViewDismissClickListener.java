/*
 * Dismisses the whole fragment rather than only its Dialog, and only while the fragment is added
 * to an activity. Errors are logged.
 */
package dk.ixmerex.android.util.gui;

import android.view.View;

import dk.ixmerex.android.util.AppLog;

class WebViewDismissClickListener implements View.OnClickListener{
	final AppDialogFragment dialog;
	WebViewDismissClickListener(AppDialogFragment d){
		this.dialog=d;
	}	
	
	@Override
	public void onClick(View v) {
		try {
			// isAdded guards against a click that arrives after the fragment has been removed.
			if (dialog.isAdded()){
				dialog.dismiss();
			}
		} catch (Exception e){
			AppLog.error("UtilDialogFragment", "Error when clicking dismiss button",e);
		}
	}
}
