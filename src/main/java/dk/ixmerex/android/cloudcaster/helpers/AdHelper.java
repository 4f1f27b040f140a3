package dk.ixmerex.android.cloudcaster.helpers;

import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

/**
 * Ad banners of the free version. No ad SDK is part of this build, so no banner is added
 * and the layouts stay as they are.
 */
public class AdHelper {

	/**
	 * Leaves the container untouched, so callers can call it without checks.
	 */
	public static void addAd(FragmentActivity activity, LinearLayout container) {
		// No ad SDK: nothing to add
	}

	/**
	 * The index is not used.
	 */
	public static void addAdAtIndex(FragmentActivity activity, LinearLayout container, int index) {
		// No ad SDK: nothing to add
	}
}
