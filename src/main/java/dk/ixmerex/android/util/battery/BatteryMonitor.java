/*
 * Keeps the latest battery level, charging state and health, which BatteryReceiver writes into the
 * package-private fields. Both states start as UNKNOWN until the first broadcast arrives. register
 * attaches the receiver to battery-changed broadcasts.
 */
package dk.ixmerex.android.util.battery;

import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import dk.ixmerex.android.util.listeners.BatteryChangeListener;

public class BatteryMonitor {
	public synchronized void register(Context context)
	{
		// The synchronized check of the flag means repeated calls register the receiver only once;
		// the first context passed is the one kept.
		if(registered)
			return;
		this.context = context;
		IntentFilter iFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		context.registerReceiver(receiver, iFilter);
		registered = true;
	}
	
	List<BatteryChangeListener> listeners = new ArrayList<BatteryChangeListener>();
	int batteryLevel;
	ChargingState chargingState;
	BatteryHealth batteryHealth;
	private boolean registered;
	private BatteryReceiver receiver;
	private Context context;
	
	public BatteryMonitor()
	{		
		chargingState = ChargingState.UNKNOWN;
		batteryHealth = BatteryHealth.UNKNOWN;
		receiver = new BatteryReceiver(this);
	}
}
