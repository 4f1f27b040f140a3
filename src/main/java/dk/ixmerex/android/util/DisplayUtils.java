/*
 * Static helpers that query the display, storage and network of the running device. Most catch
 * their own exceptions and fall back to false, a no-op or an empty string rather than throw.
 */
package dk.ixmerex.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

public class DisplayUtils
{
	private static DeviceType deviceType = DeviceType.UNDEFINED;

	public static boolean isLargeScreenLandscape(Context context)
	{
		Configuration cfg = context.getResources().getConfiguration();
		// Masks out the size bits of screenLayout; only the LARGE class matches, so an extra-large
		// screen in landscape returns false.
		return (( cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE 
				&& cfg.orientation ==  Configuration.ORIENTATION_LANDSCAPE);
	}

	public static boolean isSdCardMounted()
	{
		boolean isMounted = false;
		// Any failure leaves isMounted false, so an error reads as not mounted.
		try
		{
			String extStorageState = android.os.Environment.getExternalStorageState();
			isMounted = extStorageState.equals(Environment.MEDIA_MOUNTED);
		}
		catch(Exception e)
		{
			AppLog.error("AndroidUtils", "Failed to get SD card status", e);
		}
		return isMounted;
	}

	/**
	 * Get pixel value for an integer dp value
	 * @param dp Device independent value used in APP
	 * @param context Context
	 * @return Pixel value based on current device display (screen) metrics
	 */
	public static int dpToPx(int dp, Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// The cast truncates: 3 dp at density 1.5 gives 4.5, returned as 4.
		return (int) (dp * displayMetrics.density);
	}

	/**
	 * Make the device report that it has no permanent menu key
	 * @param context
	 */
	public static void disablePermanentMenuKey(Context context)
	{
		try 
		{
			ViewConfiguration config = ViewConfiguration.get(context);
			// If this platform's ViewConfiguration lacks this private field, the lookup throws and
			// the empty catch turns the whole call into a no-op.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception ex) 
		{
		}
	}
	
	/**
	 * Returns the first non-loopback address of the requested family across all interfaces, in
	 * upper case, or an empty string when none matches or enumeration throws.
	 */
	public static String getIpAddress(boolean useIPv4) {
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    String sAddr = addr.getHostAddress().toUpperCase(Locale.getDefault());
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
	                    if (useIPv4) {
	                        if (isIPv4) 
	                            return sAddr;
	                    } else {
	                        if (!isIPv4) {
	                            int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
	                            // For example FE80::1%WLAN0 becomes FE80::1; an address without a
	                            // zone is returned as is.
	                            return delim<0 ? sAddr : sAddr.substring(0, delim);
	                        }
	                    }
	                }
	            }
	        }
	    } catch (Exception ignored) { } // eat exceptions
	    return "";
	}
}
