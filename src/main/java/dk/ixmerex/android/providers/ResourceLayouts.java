/*
 * Holds the integer resource id of the authentication activity layout.
 */
package dk.ixmerex.android.providers;

public final class ResourceLayouts {

	public static final int activity_authentication = 2130903040;
}
