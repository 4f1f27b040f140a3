/*
 * Turns each battery-changed broadcast into updates on its BatteryMonitor: the raw level, a
 * ChargingState and a BatteryHealth. It then notifies the monitor's listeners when either of the
 * two states has changed.
 */
package dk.ixmerex.android.util.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.listeners.BatteryChangeListener;

class BatteryReceiver extends BroadcastReceiver {
	final BatteryMonitor monitor;

	BatteryReceiver(BatteryMonitor batteryMonitor) {
		super();
		monitor = batteryMonitor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// These old values are taken before the try, so the finally block can compare against them
		// even if parsing fails partway.
		BatteryHealth oldHealth = monitor.batteryHealth;
		ChargingState oldChargingState = monitor.chargingState;
		try {
			String action = intent.getAction();
			if (action.equals("android.intent.action.BATTERY_CHANGED")) {
				// Stored as the raw extra; if the extra is missing, the level is 0.
				monitor.batteryLevel = intent.getIntExtra("level", 0);
				int plugged = intent.getIntExtra("plugged", 0);
				int status = intent.getIntExtra("status",
						BatteryManager.BATTERY_STATUS_UNKNOWN);
				// Being plugged in takes priority over the reported status; for example, status
				// FULL with plugged 1 still counts as CHARGING, and FULL is reached only when
				// unplugged.
				if (status == BatteryManager.BATTERY_STATUS_CHARGING
						|| plugged > 0) {
					monitor.chargingState = ChargingState.CHARGING;
				} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					monitor.chargingState = ChargingState.DISCHARGING;
				} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
					monitor.chargingState = ChargingState.NOT_CHARGING;
				} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
					monitor.chargingState = ChargingState.FULL;
				} else {
					monitor.chargingState = ChargingState.UNKNOWN;
				}
				// Logs the change only when full logging is on; it does not affect notification.
				if (oldChargingState != monitor.chargingState && AppLog.isLoggingAll()) {
					AppLog.verbose("BatteryListener",
							"Charging state change detected. State = "
									+ monitor.chargingState);
				}
				int batteryHealth = intent.getIntExtra("health",
						BatteryManager.BATTERY_HEALTH_UNKNOWN);
				// Any code not matched here, including a missing extra, maps to UNKNOWN.
				if (batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
					monitor.batteryHealth = BatteryHealth.GOOD;
				} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
					monitor.batteryHealth = BatteryHealth.OVERHEAT;
				} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_DEAD) {
					monitor.batteryHealth = BatteryHealth.DEAD;
				} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
					monitor.batteryHealth = BatteryHealth.OVER_VOLTAGE;
				} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
					monitor.batteryHealth = BatteryHealth.UNSPECIFIED_FAILURE;
				} else {
					monitor.batteryHealth = BatteryHealth.UNKNOWN;
				}
			}
		} catch (Exception e) {
			AppLog.error("BatteryListener", "Error in OnRecieve event", e);
		} finally {
			// Listeners run even after an exception. Each listener gets both callbacks whenever
			// either state changed, and a change in level alone notifies no one.
			if (oldChargingState != monitor.chargingState
					|| oldHealth != monitor.batteryHealth) {
				for (BatteryChangeListener listener : monitor.listeners) {
					listener.onBatteryHealthChanged(monitor.batteryHealth);
					listener.onChargingStateChanged(monitor.chargingState);
				}
			}
		}
	}
}
