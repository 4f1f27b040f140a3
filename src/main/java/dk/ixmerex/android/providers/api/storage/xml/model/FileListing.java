/*
 * One page of listed entries with start and end positions and hasMore; items starts empty.
 */
package dk.ixmerex.android.providers.api.storage.xml.model;

import java.util.ArrayList;
import java.util.List;

public class FileListing {
	public int start;
	public int end;
	public boolean hasMore;
	public List<SugarSyncEntry> items = new ArrayList<SugarSyncEntry>();
}
