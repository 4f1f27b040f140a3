/*
 * A folder entry with creation time, parent, and collections and files references as strings.
 */
package dk.ixmerex.android.providers.api.storage.xml.model;

import java.util.Date;

public class Folder extends SugarSyncEntry {
	public Date timeCreated;
	public String parent;
	public String collections;
	public String files;
}
