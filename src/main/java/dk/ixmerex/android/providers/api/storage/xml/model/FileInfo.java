/*
 * A file entry that adds size, two timestamps, media type, parent and a present-on-server flag.
 */
package dk.ixmerex.android.providers.api.storage.xml.model;

import java.util.Date;

public class FileInfo extends SugarSyncEntry {
	public long size;
	public Date lastModified;
	public Date timeCreated;
	public String mediaType;
	public boolean presentOnServer;
	public String parent;
}
