/*
 * Parses a date string with one of seven fixed layouts chosen by DateFormatType, sharing one
 * static SimpleDateFormat per layout across all callers. Each parse locks the chosen instance,
 * because SimpleDateFormat is not thread-safe. For RFC 3339 and ISO 8601 input, a literal Z is
 * first rewritten to +0000. Any failure, including a null value, a null type or unparseable text,
 * gives null rather than an exception.
 */
package dk.ixmerex.android.providers.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateParser {

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dotTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
	
	/**
	 * The Z pattern letter reads numeric offsets such as +0200, not the letter Z, hence the
	 * rewrite in parseDate.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat rfc3339Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	
	/**
	 * The US locale lets English day and month names parse on any device; kk reads hours 1 to 24.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dropboxFormat = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZZZ", Locale.US);
	
	
	/*
	 * Parse String to Date
	 */
	public static Date parseDate(String value, DateFormatType dateFormatType) 
	{
		Date date = null;
		
		try 
		{
			SimpleDateFormat sdf = null;
			
			switch (dateFormatType)
			{
			
			case DDMMYYYY:					sdf = dateFormat;					break;
			case DDMMYYYYHHMM: 				sdf = dateTimeFormat; 				break;
			case Dropbox:					sdf = dropboxFormat;				break;
			case RFC3339:					sdf = rfc3339Format;				break;
			case ISO8601:					sdf = iso8601Format;				break;
			case SimpleDateTime:			sdf = dateTimeSecondsFormat;		break;
			case SimpleDateTimePathLegal:	sdf = dotTimeFormat;				break;
			default:				 
				return null;
			}
			
			// Synchronize on the shared format instance
			synchronized(sdf)
			{
				String fmt = value;
				switch (dateFormatType)
				{	
				case RFC3339:
					// Replace Z with +0000
					sdf.setLenient(true);
					// Every Z becomes +0000, e.g. T10:15:30.123Z is parsed as T10:15:30.123+0000.
					fmt = fmt.replace("Z", "+0000");
					break;
				case ISO8601:
					fmt = fmt.replace("Z", "+0000");
					break;
				}				
				date = sdf.parse(fmt);
			}
			
			
		} 
		catch (Exception e) 
		{
			
		}
		
		// Null when the type has no layout or parsing threw.
		return date;
	}
	
}
