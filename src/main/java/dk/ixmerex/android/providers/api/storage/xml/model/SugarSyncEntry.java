/*
 * Base entry with a display name, its own reference and a content reference, extended by the entry
 * subclasses.
 */
package dk.ixmerex.android.providers.api.storage.xml.model;

public class SugarSyncEntry {
	public String displayName;
	public String ref;
	public String contentRef;
}
