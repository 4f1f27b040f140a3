package dk.ixmerex.android.cloudcaster;

import android.app.Application;
import android.content.Context;

import dk.ixmerex.android.cloudcaster.cast.CastPlayerManager;

public class CloudCaster extends Application {

    private static CloudCaster instance;

    // The one cast manager; it also holds the playlist
    private static CastPlayerManager castManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Start the app initialization (runs in its own thread)
        AppInstance.getInstance();
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static CloudCaster getInstance() {
        return instance;
    }

    public static synchronized CastPlayerManager getCastManager(Context context) {
        if (castManager == null) {
            castManager = new CastPlayerManager(context);
        } else {
            castManager.reconnect(context);
        }
        return castManager;
    }

    public static synchronized CastPlayerManager getPlaylist() {
        if (castManager == null) {
            castManager = new CastPlayerManager(instance);
        }
        return castManager;
    }
}
