/*
 * Serializable snapshot of the list's scroll position and its checked and selected item ids, kept
 * in the saved instance state.
 */
package dk.ixmerex.android.util.list;

import java.io.Serializable;
import java.util.List;

public class ListState implements Serializable {
	public int firstVisible;
	public int offset;
	public List<String> checkedIds;
	public String selectedId;
}
