/*
 * Named date layouts that DateParser maps to fixed SimpleDateFormat patterns.
 */
package dk.ixmerex.android.providers.util;

public enum DateFormatType 
{
	DDMMYYYY,
	DDMMYYYYHHMM,
	Dropbox,
	ISO8601,
	RFC3339, 
	SimpleDateTime,
	SimpleDateTimePathLegal
	
}
