package dk.ixmerex.android.cloudcaster.helpers;

/**
 * The account selected in the accounts list, shared between the list and the account editor.
 */
public class AccountSelection {

	// Id of the selected account, -1 for none
	public static int selectedAccountId = -1;

	// The selection changed and the list should show it
	public static boolean selectionChanged = false;

	// A selection is waiting for the list to be loaded
	public static boolean selectionPending = false;

	/**
	 * These fields are static, so one reset clears the selection for every screen in the process.
	 */
	public static void reset() {
		selectedAccountId = -1;
		selectionChanged = false;
		selectionPending = false;
	}

	// Leaving the account editor without saving: the edited account is no longer selected
	public static void logout() {
		reset();
	}
}
