/*
 * Keys for the messages ErrorFormatter.getMessage looks up, one case each.
 */
package dk.ixmerex.android.util;

public enum ErrorType {
	SelectFolderText,
	SelectFileText,
	MissingFields,
	TestConnection,
	TestConnectionSummary,
	GenerateOAuthTokens,
	GenerateOAuthTokensSummary,
	DestroyOAuthTokens,
	DestroyOAuthTokensSummary
}
