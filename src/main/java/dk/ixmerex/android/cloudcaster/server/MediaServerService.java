/*
 * An Android service that runs a MediaServerListener on its own thread from onCreate until
 * onDestroy closes it. The running flag covers that same span for callers of isRunning.
 * START_STICKY asks the system to recreate the service after killing it, and onBind returns null,
 * so the service is started but never bound.
 */
package dk.ixmerex.android.cloudcaster.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import dk.ixmerex.android.cloudcaster.AppInstance;

// The phone's media server: streams the sessions registered by MediaServerHelper over HTTP
// (http://<address>:<media_server_port>/<id>/<name>) to cast devices that cannot reach the file themselves
public class MediaServerService extends Service {

    /**
     * volatile because other threads read it through isRunning.
     */
    private static volatile boolean running = false;

    private MediaServerListener listener;

    public static boolean isRunning() {
        return running;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, MediaServerService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        listener = new MediaServerListener(this, AppInstance.getMediaServerPort());
        new Thread(null, listener, "MediaServer").start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        running = false;
        listener.close();
        super.onDestroy();
    }
}
