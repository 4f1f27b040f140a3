/*
 * Checks that the app's media receiver follows external storage state. The test waits for the app
 * to initialize, registers the receiver by reflection on a private method, then sends a mounted
 * and a removed broadcast, each time reading the state AppInstance reports.
 */
package dk.ixmerex.android.cloudcaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageReceiverTest {

    private static void broadcast(String state, String action) {
        // The shadow's storage state is set before sending, so it matches the broadcast's action
        // when the receiver runs; idling afterwards delivers the broadcast before the caller
        // asserts.
        ShadowEnvironment.setExternalStorageState(state);
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaRemovedAndMountedBroadcastsUpdateTheStorageState() throws Exception {
        AppInstance.getInstance();
        // Same poll as elsewhere, at most about 30 seconds, but with no assertion here, so a
        // timeout only shows up as a later failure.
        for (int i = 0; i < 600 && !AppInstance.isInitialized(); i++) {
            Thread.sleep(50);
        }
        // AppInstance starts once per JVM, Robolectric gives each test a new application: register here
        Method register = AppInstance.class.getDeclaredMethod("registerMediaReceiver");
        // setAccessible lets the private method be invoked from the test.
        register.setAccessible(true);
        register.invoke(AppInstance.getInstance());

        // Mounted comes first, so the removed broadcast has to flip the state from true to false.
        broadcast(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
        assertTrue(AppInstance.isStorageMounted());
        broadcast(Environment.MEDIA_REMOVED, Intent.ACTION_MEDIA_REMOVED);
        assertFalse(AppInstance.isStorageMounted());
    }
}
