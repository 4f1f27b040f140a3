/*
 * Shows messages to the user: long or short toasts, and a modal error dialog with a title, the
 * message and an OK button. The dialog can be reached from a string resource, from text, or from
 * an exception.
 */
package dk.ixmerex.android.cloudcaster.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.R;
import dk.ixmerex.android.util.AppLog;

/**
 * Messages to the user: toasts for notices, dialogs for errors.
 */
public class Notifier {

	public static final String TAG = "Notifier";

	public static void showMessage(Context context, int messageRes) {
		Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, int messageRes) {
		Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
	}

	public static void showError(Context context, int messageRes) {
		// Resolves the resource here so that both error paths end in the same private dialog
		// builder.
		showError(context, context.getString(messageRes));
	}

	// An unexpected failure: the generic error and the exception's message
	public static void showException(Context context, Exception e) {
		AppLog.error(TAG, "Showing exception", e);
		String message = context.getString(R.string.failed_perform_action);
		// An exception without a message shows only the generic text; otherwise its message
		// follows on a new line.
		if (e.getMessage() != null) {
			message += "\n" + e.getMessage();
		}
		showError(context, message);
	}

	private static void showError(Context context, String message) {
		// Needs a context that can host a window, such as an activity; an application context
		// cannot show an AlertDialog.
		new AlertDialog.Builder(context)
				.setTitle(R.string.error)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.create()
				.show();
	}
}
