/*
 * Handles the set button of the date/time dialog. It forwards the picker's millisecond value to
 * AppDialogFragment's static callback when one is registered, then dismisses the dialog.
 */
package dk.ixmerex.android.util.gui;

import android.view.View;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.DateTimePicker;

class DateTimeSetClickListener implements View.OnClickListener{

	
	final AppDialogFragment dialog;
	final DateTimePicker picker;
	
	DateTimeSetClickListener(AppDialogFragment d, DateTimePicker picker){
		this.dialog=d;
		this.picker=picker;
	}	
	
	@Override
	public void onClick(View v) {
		try {
			// With no callback registered, the chosen value is dropped, but the dialog still
			// closes.
			if (AppDialogFragment.dateTimeCallback !=null) AppDialogFragment.dateTimeCallback.onDateTimeSet(picker.getDateTimeMillis());
			dialog.getDialog().dismiss();
		} catch (Exception e){
			AppLog.error("UtilDialogFragment", "Error when clicking button",e);
		}
	}
}
