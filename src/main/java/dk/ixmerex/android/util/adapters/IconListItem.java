/*
 * Immutable title and drawable resource pair for IconArrayAdapter, whose toString supplies the row
 * text.
 */
package dk.ixmerex.android.util.adapters;

public class IconListItem {

	public final String title;
	public final int iconRes;
	public final int flags;

	/**
	 * The Integer is unboxed here, so a null resource throws; flags defaults to 0.
	 */
	public IconListItem(String title, Integer drawableresource) {
		this.title = title;
		this.iconRes = drawableresource;
		this.flags = 0;
	}

	public IconListItem(String title, Integer drawableresource, int flags) {
		this.title = title;
		this.iconRes = drawableresource;
		this.flags = flags;
	}

	@Override
	public String toString() {
		return title;
	}
}
