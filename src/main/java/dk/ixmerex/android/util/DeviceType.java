package dk.ixmerex.android.util;

/**
 * DisplayUtils starts its cached deviceType at UNDEFINED.
 */
public enum DeviceType
{
	TABLET,
	PHONE,
	UNDEFINED,
	UNKNOWN
}
