/*
 * Turns an ErrorType into its localized text from StringResourceIds, inserting formatArg into the
 * three templates that take it.
 */
package dk.ixmerex.android.util;

import android.content.Context;

public class ErrorFormatter {

	static public String getMessage(Context context, ErrorType type, String formatArg) {
		String message = "";
		// All nine ErrorType constants have a case here; a null type throws NullPointerException
		// from the switch.
		switch (type) {
		case SelectFolderText:
			message = String.format(context.getString(StringResourceIds.select_folder), formatArg);
			break;
		case SelectFileText:
			// formatArg is ignored by every case that does not call String.format.
			message = context.getString(StringResourceIds.select_file);
			break;
		case TestConnection:
			message = context.getString(StringResourceIds.prop_title_test_login);
			break;
		case TestConnectionSummary:
			message = String.format(context.getString(StringResourceIds.prop_summary_test_login), formatArg);
			break;
		case GenerateOAuthTokens:
			message = context.getString(StringResourceIds.prop_title_generate_tokens);
			break;
		case GenerateOAuthTokensSummary:
			message = context.getString(StringResourceIds.prop_summary_generate_tokens);
			break;
		case DestroyOAuthTokens:
			message = context.getString(StringResourceIds.prop_title_invalidate_tokens);
			break;
		case DestroyOAuthTokensSummary:
			message = context.getString(StringResourceIds.prop_summary_invalidate_tokens);				
			break;
		case MissingFields:
			message = String.format(context.getString(StringResourceIds.missing_fields), formatArg);
			break;		
		}
		return message;
	}
}
