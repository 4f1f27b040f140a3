/*
 * Calls reset on the DateTimePicker it was built with and leaves the dialog open. Errors are
 * logged.
 */
package dk.ixmerex.android.util.gui;

import android.view.View;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.DateTimePicker;

class ResetDateTimeClickListener implements View.OnClickListener{

	final AppDialogFragment dialog;
	final DateTimePicker picker;
	
	ResetDateTimeClickListener(AppDialogFragment d, DateTimePicker picker){
		this.dialog=d;
		this.picker=picker;
	}	
	
	@Override
	public void onClick(View v) {
		try {
			picker.reset();
		} catch (Exception e){
			AppLog.error("UtilDialogFragment", "Error when clicking button",e);
		}
	}
}
