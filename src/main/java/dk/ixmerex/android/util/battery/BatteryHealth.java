/*
 * Battery health values that BatteryReceiver maps from BatteryManager codes.
 */
package dk.ixmerex.android.util.battery;

public enum BatteryHealth {
	UNKNOWN, GOOD, OVERHEAT, DEAD, OVER_VOLTAGE, UNSPECIFIED_FAILURE
	
}
