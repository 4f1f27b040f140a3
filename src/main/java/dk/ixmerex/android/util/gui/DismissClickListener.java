/*
 * Closes the fragment's Dialog on click without saving anything. It is used for the later and
 * decline buttons, and any exception is logged.
 */
package dk.ixmerex.android.util.gui;

import android.view.View;

import dk.ixmerex.android.util.AppLog;

class DismissClickListener implements View.OnClickListener{

	final AppDialogFragment dialog;
	DismissClickListener(AppDialogFragment d){
		this.dialog=d;
	}	
	
	@Override
	public void onClick(View v) {
		try {
			dialog.getDialog().dismiss();
		} catch (Exception e){
			AppLog.error("UtilDialogFragment", "Error when clicking button",e);
		}
	}
}
