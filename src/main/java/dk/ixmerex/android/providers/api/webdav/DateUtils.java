/*
 * Parses dates in the HTTP format pattern "EEE, dd MMM yyyy HH:mm:ss zzz" with US month and day
 * names and a GMT default zone. Text that does not match gives null instead of an exception. A new
 * SimpleDateFormat is made on each call, so no formatter instance is shared between threads.
 */
package dk.ixmerex.android.providers.api.webdav;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static Date parseDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
