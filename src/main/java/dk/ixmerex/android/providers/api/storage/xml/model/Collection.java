/*
 * An entry with a type. The four-argument constructor also fills the inherited display name and
 * the two reference fields.
 */
package dk.ixmerex.android.providers.api.storage.xml.model;

public class Collection extends SugarSyncEntry {
	public String type;

	public Collection() {
	}

	public Collection(String displayName, String type, String contentRef, String ref) {
		this.displayName = displayName;
		this.type = type;
		this.contentRef = contentRef;
		this.ref = ref;
	}
}
