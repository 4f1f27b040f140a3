/*
 * Charging states BatteryReceiver derives from the status and plugged extras.
 */
package dk.ixmerex.android.util.battery;

public enum ChargingState {	
	UNKNOWN, CHARGING, DISCHARGING, NOT_CHARGING, FULL
}
