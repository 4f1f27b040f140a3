/*
 * Row kinds: menu entries, section headers, and storage, DLNA, account and favorite entries.
 */
package dk.ixmerex.android.cloudcaster.adapters;

public enum SidebarItemType {
	Normal,
	Section,
	SdCard,
	Account,
	Dlna,
	Favorite
}
