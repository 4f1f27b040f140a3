/*
 * Formats byte counts and dates for display.
 */
package dk.ixmerex.android.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

public class Formatter {
	@SuppressLint("DefaultLocale")
	public static String formatSize(long size) {
		
		// Example: 1,500 bytes passes the 1000 check and prints 1500/1024 as 1.5 KB; negative
		// sizes print a bare 0.
		if(size >= 1000000000L) {
			return String.format("%.1f GB", (float) size / (1024 * 1024 * 1024));
		} else if(size >= 1000000L) {
			return String.format("%.1f MB", (float) size / (1024 * 1024));
		} else if(size >= 1000L) {
			return String.format("%.1f KB", (float) size / 1024); 
		} else if(size >= 0) {
			return String.format("%d B", size);
		} else {
			return "0";
		}
	}
	
	public static String formatDateTime(Context context, Date date) {
    	DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
    	DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    	// Date and time follow the user's locale and 12/24-hour setting, joined by one space.
    	return dateFormat.format(date) + " " + timeFormat.format(date);
    }
}
