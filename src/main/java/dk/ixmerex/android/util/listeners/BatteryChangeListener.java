/*
 * Callback told separately of battery health changes and of charging state changes.
 */
package dk.ixmerex.android.util.listeners;

import dk.ixmerex.android.util.battery.BatteryHealth;
import dk.ixmerex.android.util.battery.ChargingState;

public interface BatteryChangeListener {
	void onBatteryHealthChanged(BatteryHealth health);
	void onChargingStateChanged(ChargingState state);
}
