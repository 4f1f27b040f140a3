/*
 * Cancels the fragment's Dialog on click, which also runs any cancel listener before dismissing.
 * Failures are logged, not thrown.
 */
package dk.ixmerex.android.util.gui;

import android.view.View;

import dk.ixmerex.android.util.AppLog;

class CancelClickListener implements View.OnClickListener{
	final AppDialogFragment dialog;
	CancelClickListener(AppDialogFragment d){
		this.dialog=d;
	}	
	
	@Override
	public void onClick(View v) {
		try {
			dialog.getDialog().cancel();
		} catch (Exception e){
			AppLog.error("UtilDialogFragment", "Error when clicking button",e);
		}
	}
}
