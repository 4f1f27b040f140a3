/*
 * Stores dontshowagain = true in the "apprater" preferences, then opens this app's own package in
 * the app store and dismisses the dialog.
 */
package dk.ixmerex.android.util.gui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.IntentHelper;

class RateNowClickListener implements View.OnClickListener{

	final AppDialogFragment dialog;
	final SharedPreferences.Editor editor;
	RateNowClickListener(AppDialogFragment d, SharedPreferences.Editor editor){
		this.dialog=d;
		this.editor=editor;
		
	}
	@Override
	public void onClick(View v) {
		try {
			// The flag is committed before the store is opened, so it is saved even if opening the
			// store fails or throws.
			if (editor!=null) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
			}
			// Uses the running app's package name, unlike NagYesClickListener, which uses the
			// fragment's packageName field.
			if (!IntentHelper.openInAppStore(dialog.getActivity(), dialog.getActivity().getPackageName()) ){
				Toast.makeText(dialog.getActivity(), "App store not found", Toast.LENGTH_LONG).show();
			}				
			dialog.getDialog().dismiss();
		} catch (Exception e){
			AppLog.error("UtilDialogFragment", "Error when clicking button",e);
		}
	}
}
