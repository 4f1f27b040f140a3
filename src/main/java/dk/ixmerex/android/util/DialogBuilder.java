/*
 * Builds and immediately shows alert dialogs: a single-line text input wrapping a caller-supplied
 * EditText, and a yes/no confirmation built by the private confirm helper. Each method returns the
 * dialog already shown, with both buttons using DialogButtonDismissListener.
 */
package dk.ixmerex.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public class DialogBuilder {
	/**
	 * The EditText is added to a new layout, so it must not already have a parent, or Android
	 * throws IllegalStateException.
	 */
	public static AlertDialog showInputDialog(Context context, String confirmText, String title, String message, EditText editText) {
		// Prepare dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		// Set title
		alert.setTitle(title);
		if (message != null) {
			alert.setMessage(message);
		}
		// The input type is always email-address text, and selectAll highlights any preset value
		// so typing replaces it.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editText.selectAll();
		editText.setSingleLine(true);
		// Set contents of dialog
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, not dp, so they look smaller on denser screens.
		lp.setMargins(20, 10, 20, 10);
		layout.addView(editText, lp);
		alert.setView(layout);

		// Listener if user cancel dialog
		alert.setNegativeButton(context.getString(StringResourceIds.cancel), new DialogButtonDismissListener());
		alert.setPositiveButton(confirmText, new DialogButtonDismissListener());

		AlertDialog dialog = alert.create();
		dialog.show();

		// Open the keyboard once the dialog is opened
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		return dialog;
	}
	
	/**
	 * Uses the localized yes and no strings as the confirm and cancel labels.
	 */
	public static AlertDialog showYesNoDialog(Context context, String title, String message) {
		return showConfirmDialog(context, title, message, context.getString(StringResourceIds.yes), context.getString(StringResourceIds.no));
	}
	
	private static AlertDialog showConfirmDialog(Context context, String title, String message, String confirmText, String cancelText) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		// Set title
		alert.setTitle(title);
		if (message != null)
		{
			alert.setMessage(message);
		}
		
		// Listener if user cancel dialog
		alert.setNegativeButton(cancelText, new DialogButtonDismissListener());
		alert.setPositiveButton(confirmText, new DialogButtonDismissListener());

		AlertDialog dialog = alert.create();
		dialog.show();

		return dialog;
	}
}
