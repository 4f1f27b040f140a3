/*
 * Formats byte counts and dates for display.
 */
package dk.ixmerex.android.providers.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils
{
	public static String formatSize(long size)
    {
        String hrSize = "0";

        // Units switch at powers of 1000 but divide by powers of 1024, e.g. 1500 gives 1.5 KB and
        // 1000 gives 1.0 KB; negative sizes give 0.
        if (size >= 1000000000L)
            hrSize = String.format(Locale.US, "%.1f GB", size / 1073741824.0f);
        else if (size >= 1000000L)
            hrSize = String.format(Locale.US, "%.1f MB", size / 1048576.0f);
        else if (size >= 1000L)
            hrSize = String.format(Locale.US, "%.1f KB", size / 1024.0f);
        else if (size >= 0)
            hrSize = String.format(Locale.US, "%d B", size);

        return hrSize;
    }
	
	public static String formatDateTime(Context context, Date dateTime)
	{
		// Uses the device's own date and time formats, joined by a space.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		return dateFormat.format(dateTime) + " " + timeFormat.format(dateTime);
	}
}
