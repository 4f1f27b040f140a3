/*
 * Starts the app's BatteryMonitor through AppInstance, sends ACTION_BATTERY_CHANGED broadcasts
 * with chosen extras, and reads the monitor back from the registered BatteryReceiver. broadcast()
 * must finish delivery before the test reads the monitor's level, charging state and health.
 */
package dk.ixmerex.android.util.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import dk.ixmerex.android.cloudcaster.AppInstance;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    /**
     * Sends the battery intent, then returns the monitor of the first registered BatteryReceiver,
     * and fails with an AssertionError if none is registered.
     */
    private static BatteryMonitor broadcast(int level, int plugged, int status, int health) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("plugged", plugged).putExtra("status", status).putExtra("health", health));
        // Delivery is queued on the main looper; idling it makes the receiver handle the intent
        // before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof BatteryReceiver) {
                return ((BatteryReceiver) receiver).monitor;
            }
        }
        throw new AssertionError("no battery receiver registered");
    }

    @Test
    public void theStartedMonitorKeepsLevelChargingStateAndHealth() throws Exception {
        AppInstance.getInstance();
        // Polls every 50 ms for at most 600 rounds, so 30 seconds, until AppInstance reports it is
        // initialized.
        for (int i = 0; i < 600 && !AppInstance.isInitialized(); i++) {
            Thread.sleep(50);
        }
        assertTrue(AppInstance.isInitialized());
        // AppInstance starts once per JVM, Robolectric gives each test a new application: start it here
        Field monitorField = AppInstance.class.getDeclaredField("batteryMonitor");
        monitorField.setAccessible(true);
        // The static field is set to null before startBatteryMonitor is called again.
        monitorField.set(null, null);
        AppInstance.startBatteryMonitor();

        // Level 5, plugged 0 (on battery) and discharging status.
        BatteryMonitor monitor = broadcast(5, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD);
        assertEquals(5, monitor.batteryLevel);
        assertEquals(ChargingState.DISCHARGING, monitor.chargingState);
        assertEquals(BatteryHealth.GOOD, monitor.batteryHealth);

        // The expected CHARGING with status NOT_CHARGING means the plugged extra decides the
        // state. The same monitor object is updated, because its fields are read without another
        // lookup.
        broadcast(6, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        assertEquals(6, monitor.batteryLevel);
        assertEquals("plugged in counts as charging", ChargingState.CHARGING, monitor.chargingState);
        assertEquals(BatteryHealth.OVERHEAT, monitor.batteryHealth);
    }
}
