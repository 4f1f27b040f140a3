/*
 * A shared entry with its owner and read and write permission flags.
 */
package dk.ixmerex.android.providers.api.storage.xml.model;

public class ReceivedShare extends SugarSyncEntry {
	public boolean readAllowed;
	public boolean writeAllowed;
	public String owner;
}
