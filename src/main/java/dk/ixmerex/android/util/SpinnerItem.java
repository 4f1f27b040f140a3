/*
 * Spinner entry holding an id and a tag; toString gives the shown text.
 */
package dk.ixmerex.android.util;

public class SpinnerItem {
	public int id;
	public String value;
	public Object tag;

	public SpinnerItem(int id, String value, Object tag) {
		this.id = id;
		this.value = value;
		this.tag = tag;
	}

	@Override
	public String toString() {
		return value;
	}
}
